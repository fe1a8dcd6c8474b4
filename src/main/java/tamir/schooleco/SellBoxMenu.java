/*
 * Runs a 9x6 chest menu whose top five rows hold items to sell and whose bottom row holds gray
 * filler panes around a lime sell button. Ordinary clicks go to the chest logic, and the button is
 * then rebuilt with the current total. Clicks on the bottom row never reach that logic. Selling
 * empties the storage slots, records priced items through SchoolEco.recordSale and puts unpriced
 * stacks back into the player's inventory. It runs when the button is clicked, when the menu is
 * removed, or when sellOnLeave is called. The finished flag limits the closing sale to one run.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * The large sell box combines chest-sized storage with a single dynamic sell
 * button. The custom handlers keep the bottom control row outside the pickup,
 * shift-click, and drag paths that could otherwise consume the button.
 */
public class SellBoxMenu extends ChestMenu {
    private static final int ROWS = 6;
    private static final int BOX_SLOTS = ROWS * 9;
    /**
     * Slots 0 to 44 are storage; slots 45 to 53 form the control row.
     */
    private static final int STORAGE = 45;
    /**
     * 49 is the middle of the bottom row (45 + 4).
     */
    private static final int SELL_BUTTON = 49;

    private final Container box;
    /**
     * Set by finish, so removed and sellOnLeave together still produce only one closing sale.
     */
    private boolean finished;

    private SellBoxMenu(int id, Inventory inventory, Container box) {
        super(MenuType.GENERIC_9x6, id, inventory, box, ROWS);
        this.box = box;
        ItemStack filler = named(EcoItems.stainedGlassPane("gray"), Component.literal(" "), List.of());
        // Each control slot gets its own copy of the pane, then the button is drawn over slot 49.
        for (int slot = STORAGE; slot < BOX_SLOTS; slot++) box.setItem(slot, filler.copy());
        refreshButton();
    }

    /** Opens the fixed-size sales menu with no page or navigation state to manage. */
    public static boolean open(ServerPlayer player) {
        if (player == null) return false;
        OptionalInt id = MenuOpener.open(player, new SimpleMenuProvider(
                (syncId, playerInventory, unused) -> new SellBoxMenu(syncId, playerInventory, new SimpleContainer(BOX_SLOTS)),
                Component.literal("Sell Box")));
        // True only when MenuOpener returned a menu id, so callers can tell whether the menu
        // actually opened.
        return id.isPresent();
    }

    @Override
    public void clicked(int slot, int button, ContainerInput input, Player player) {
        if (slot == SELL_BUTTON) {
            // Only the server player sells; on the client this branch just resyncs.
            if (player instanceof ServerPlayer serverPlayer) sellContents(serverPlayer, false);
            // Resyncing overwrites any slot or cursor change the client predicted for the button
            // click.
            sendAllDataToRemote();
            return;
        }
        if (slot >= STORAGE && slot < BOX_SLOTS) {
            // Filler panes ignore clicks, so they can never be picked up; the resync restores the
            // client's view.
            sendAllDataToRemote();
            return;
        }
        super.clicked(slot, button, input, player);
        // super.clicked also drives shift-clicks through quickMoveStack, so the total is redrawn
        // after any change to storage.
        refreshButton();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        // Returning EMPTY ends the caller's shift-click loop because nothing more can move.
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack current = slot.getItem();
        ItemStack original = current.copy();
        // Items only move between the box's storage and the player's inventory;
        // the persistent sell button cannot be shifted out or overwritten.
        if (slotIndex < STORAGE) {
            // Storage stacks go to the player's slots (54 onward), filled from the end because the
            // reverse flag is true.
            if (!moveItemStackTo(current, BOX_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else if (slotIndex < BOX_SLOTS) {
            return ItemStack.EMPTY;
        } else if (!moveItemStackTo(current, 0, STORAGE, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared; a partly moved one is marked changed so its new count
        // syncs.
        if (current.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Keeps double-click gathering from collecting the panes or the button.
        return !isControl(slot) && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean canDragTo(Slot slot) {
        return !isControl(slot) && super.canDragTo(slot);
    }

    @Override
    public void removed(Player player) {
        // The sale runs only for server players; finish skips it if it has already run.
        if (player instanceof ServerPlayer serverPlayer) finish(serverPlayer);
        super.removed(player);
    }

    /** Sells whatever is still in the box when the player leaves. */
    public void sellOnLeave(ServerPlayer serverPlayer) {
        finish(serverPlayer);
    }

    private void finish(ServerPlayer serverPlayer) {
        if (finished) return;
        // Set before selling, so any later call from removed or sellOnLeave does nothing.
        finished = true;
        sellContents(serverPlayer, true);
    }

    private boolean isControl(Slot slot) {
        // Only bottom-row slots of this menu's own box count; player inventory slots are never
        // controls.
        return slot.container == box && slot.getContainerSlot() >= STORAGE;
    }

    private void sellContents(ServerPlayer serverPlayer, boolean closing) {
        // total is the money earned and count is the number of priced items, both summed with
        // StackValueCalculator.addNonNegative.
        long total = 0, count = 0;
        String product = "Items";
        List<ItemStack> refund = new ArrayList<>();
        for (int slot = 0; slot < STORAGE; slot++) {
            ItemStack stack = box.getItem(slot);
            if (stack.isEmpty()) continue;
            // Clearing the slot first prevents an item from being both sold
            // and left behind in the box.
            box.setItem(slot, ItemStack.EMPTY);
            long value = SellUtil.stackValue(stack);
            // Items without a sell value are returned to the player instead of being deleted.
            if (value <= 0) {
                refund.add(stack);
                continue;
            }
            total = StackValueCalculator.addNonNegative(total, value);
            count = StackValueCalculator.addNonNegative(count, stack.getCount());
            // Holds the last priced item's name, which is used only when exactly one item was
            // sold; selling one diamond records "Diamond", while selling two items records "Sell
            // Box".
            product = SellUtil.cleanName(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
        // Refunds are handed back after the loop, once every storage slot has been cleared.
        for (ItemStack stack : refund) serverPlayer.getInventory().placeItemBackInInventory(stack);
        if (total > 0) {
            SchoolEco.recordSale(serverPlayer, count == 1 ? product : "Sell Box", count, total);
            serverPlayer.sendSystemMessage(SchoolEco.prefix("Sold " + count + " item(s) for " + MoneyUtil.money(total) + "."));
        } else if (!closing) {
            // When closing with nothing sold, no message is sent, so an empty box closes quietly.
            serverPlayer.sendSystemMessage(SchoolEco.prefix("Put the items you want to sell into the box first."));
        }
        // On close the box is discarded, so the button is not redrawn.
        if (!closing) refreshButton();
    }

    private void refreshButton() {
        long total = 0, items = 0;
        for (int slot = 0; slot < STORAGE; slot++) {
            ItemStack stack = box.getItem(slot);
            if (stack.isEmpty()) continue;
            total = StackValueCalculator.addNonNegative(total, SellUtil.stackValue(stack));
            // Unlike the sale, this counts unpriced items too: 3 priced and 2 unpriced items show
            // "5 item(s)", but selling reports "Sold 3".
            items += stack.getCount();
        }
        // The button is replaced by a fresh stack on every refresh.
        box.setItem(SELL_BUTTON, named(EcoItems.concrete("lime"),
                Component.literal("Sell for " + MoneyUtil.money(total)).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                List.of(Component.literal(items + " item(s) in the box").withStyle(ChatFormatting.GRAY),
                        Component.literal("Click to sell them now.").withStyle(ChatFormatting.GRAY),
                        Component.literal("Closing the box also sells.").withStyle(ChatFormatting.YELLOW))));
    }

    private static ItemStack named(Item item, Component title, List<Component> lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, title);
        // Lore is set only when lines are given, so the filler pane shows just its blank name.
        if (!lore.isEmpty()) stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }
}

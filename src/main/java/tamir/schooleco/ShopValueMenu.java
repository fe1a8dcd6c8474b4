/*
 * Turns an anvil screen into a number prompt for one field of the player's shop draft, either the
 * item amount or the price. The constructor seeds a paper with the draft's current value as its
 * name, so the player edits that number. Taking the result submits once: the slots are emptied and
 * a server task parses the text. The task hands the number to ShopCreationManager.setAmount or
 * setPrice, warns the player if that fails, and always reopens the shop creator details for the
 * saved category. Clicking, pickup, shift-click and close behave the same way as the name prompt.
 */
package tamir.schooleco;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.state.BlockState;

final class ShopValueMenu extends AnvilMenu {
    /**
     * Picks which draft value the prompt edits, and with it the parser, title, lore and error
     * text.
     */
    enum Field { AMOUNT, PRICE }

    private final ServerPlayer owner;
    private final Field field;
    private final String category;
    private boolean submitted;
    private boolean borrowedExperienceLevel;

    private ShopValueMenu(int syncId, Inventory inventory, ServerPlayer player, Field field, String category) {
        super(syncId, inventory, ContainerLevelAccess.NULL);
        this.owner = player;
        this.field = field;
        // A null category becomes "all". The shop creator details screen reopened after submit
        // always gets a non-null category.
        this.category = category == null ? "all" : category;
        // A player who is not in creative and sits at level 0 is lent one level. removed returns
        // it.
        if (!player.hasInfiniteMaterials() && player.experienceLevel < 1) { player.giveExperienceLevels(1); borrowedExperienceLevel = true; }
        ShopCreationManager.Draft draft = ShopCreationManager.draft(player);
        // Sets the starting text. With no draft, amount starts at "1" and price at "0". Otherwise
        // the draft's own value is used, such as "16" for a 16-item listing.
        String current = field == Field.AMOUNT ? Integer.toString(draft == null ? 1 : draft.amount()) : Long.toString(draft == null ? 0L : draft.price());
        ItemStack paper = new ItemStack(Items.PAPER);
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(current));
        paper.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Type an exact " + (field == Field.AMOUNT ? "item amount" : "price") + ", then"), Component.literal("click the result to apply it."))));
        inputSlots.setItem(0, paper);
        createResult();
    }

    static void open(ServerPlayer player, Field field, String category) {
        if (player == null || field == null) return;
        MenuOpener.open(player, new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new ShopValueMenu(containerId, inventory, player, field, category),
                Component.literal(field == Field.AMOUNT ? "Set Listing Amount" : "Set Listing Price")));
    }

    @Override protected boolean isValidBlock(BlockState state) { return true; }
    @Override public boolean stillValid(Player player) { return player != null && player.getUUID().equals(owner.getUUID()); }
    @Override protected boolean mayPickup(Player player, boolean hasStack) {
        // Only the owner may take the result, and only once, while slot 2 holds a stack.
        return !submitted && player != null && player.getUUID().equals(owner.getUUID()) && getSlot(2).hasItem();
    }

    @Override
    public void createResult() {
        super.createResult();
        ItemStack result = resultSlots.getItem(0);
        // A non-empty anvil result gets lore saying no XP is charged.
        if (!result.isEmpty()) result.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Apply exact value"), Component.literal("No XP is charged."))));
    }

    @Override
    protected void onTake(Player player, ItemStack result) {
        if (submitted || !(player instanceof ServerPlayer serverPlayer)) return;
        submitted = true;
        // Surrounding spaces are trimmed so " 64 " parses as 64. Inner spaces or other characters
        // still make the parse fail.
        String text = result.getHoverName().getString().trim();
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
        resultSlots.setItem(0, ItemStack.EMPTY);
        setCarried(ItemStack.EMPTY);
        serverPlayer.level().getServer().execute(() -> {
            boolean applied = false;
            // Text that is not a number, or that is out of the int or long range, throws
            // NumberFormatException. That leaves applied false, the same as when the manager
            // rejects the value. For example, "64" with AMOUNT calls setAmount(player, 64).
            try { applied = field == Field.AMOUNT ? ShopCreationManager.setAmount(serverPlayer, Integer.parseInt(text)) : ShopCreationManager.setPrice(serverPlayer, Long.parseLong(text)); } catch (NumberFormatException ignored) {}
            if (!applied) SchoolEco.msg(serverPlayer, "Enter a valid " + (field == Field.AMOUNT ? "amount" : "price") + " between " + (field == Field.AMOUNT ? "1 and " : "0 and ") + (field == Field.AMOUNT ? "the item's maximum stack size" : "the server payment limit") + ".");
            // The details screen reopens whether or not the value was applied, so the player goes
            // back to the draft either way.
            EcoMenu.openShopCreatorDetails(serverPlayer, category);
        });
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Only clicks on result slot 2 reach the anvil logic.
        if (slotId == 2) super.clicked(slotId, button, clickType, player);
    }

    /**
     * Shift-clicking moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public void removed(Player player) {
        // Slots are cleared before super.removed so no paper is handed back.
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
        resultSlots.setItem(0, ItemStack.EMPTY);
        super.removed(player);
        // The lent level is taken back once, and only if the player still has a level.
        if (borrowedExperienceLevel && owner.experienceLevel > 0) { owner.giveExperienceLevels(-1); borrowedExperienceLevel = false; }
    }
}

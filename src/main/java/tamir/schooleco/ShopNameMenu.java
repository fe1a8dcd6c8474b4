/*
 * Turns an anvil screen into a text prompt for a new shop's name. The constructor puts a name tag
 * in the left input slot, with the prompt message as its custom name, so the rename text starts
 * from that message. Each rename runs createResult, which adds instruction lore to the result.
 * Only the result slot can be clicked. Taking it once makes onTake read the name, empty every slot
 * and queue ShopCreationManager.acceptName on the server. Closing the screen empties the slots
 * again and takes back any level that was lent when the menu was built.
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

final class ShopNameMenu extends AnvilMenu {
    private final ServerPlayer owner;
    private boolean submitted;
    private boolean borrowedExperienceLevel;

    private ShopNameMenu(int syncId, Inventory playerInventory, ServerPlayer owner, String message) {
        // ContainerLevelAccess.NULL ties the menu to no block in the world, which is why
        // isValidBlock below accepts any state.
        super(syncId, playerInventory, ContainerLevelAccess.NULL);
        this.owner = owner;
        // A player who is not in creative and sits at level 0 is given one level.
        // borrowedExperienceLevel records this so removed can take that level back.
        if (!owner.hasInfiniteMaterials() && owner.experienceLevel < 1) { owner.giveExperienceLevels(1); borrowedExperienceLevel = true; }
        ItemStack nameTag = new ItemStack(Items.NAME_TAG);
        nameTag.set(DataComponents.CUSTOM_NAME, Component.literal(message));
        nameTag.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Type a shop name above, then"), Component.literal("click the result to continue."))));
        inputSlots.setItem(0, nameTag);
        createResult();
    }

    static void open(ServerPlayer player, String message) {
        if (player == null) return;
        MenuOpener.open(player, new SimpleMenuProvider(
                (containerId, playerInventory, ignored) -> new ShopNameMenu(containerId, playerInventory, player, message),
                Component.literal("Create Shop")));
    }

    @Override protected boolean isValidBlock(BlockState state) { return true; }
    /**
     * The menu stays open only for the player it was built for, matched by UUID rather than by
     * object.
     */
    @Override public boolean stillValid(Player player) { return player != null && player.getUUID().equals(owner.getUUID()); }
    @Override protected boolean mayPickup(Player player, boolean hasStack) {
        // Pickup needs four things: no earlier submit, the owner as the player, and a stack in
        // result slot 2. After one take, submitted blocks every later one.
        return !submitted && player != null && player.getUUID().equals(owner.getUUID()) && getSlot(2).hasItem();
    }

    @Override
    public void createResult() {
        // The superclass builds the renamed result, or leaves slot 0 empty. Only a non-empty
        // result gets its lore replaced with the create-shop text.
        super.createResult();
        ItemStack result = resultSlots.getItem(0);
        if (!result.isEmpty()) result.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Create Shop"), Component.literal("Click to choose the first listing."))));
    }

    @Override
    protected void onTake(Player player, ItemStack result) {
        if (submitted || !(player instanceof ServerPlayer serverPlayer)) return;
        submitted = true;
        // The name is read before the slots are cleared below. A result without a custom name (the
        // text was cleared) submits a blank name, which acceptName refuses.
        String name = result.get(DataComponents.CUSTOM_NAME) == null ? "" : result.getHoverName().getString();
        // All three slots and the cursor are emptied, so the name tag never reaches the player's
        // inventory or cursor.
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
        resultSlots.setItem(0, ItemStack.EMPTY);
        setCarried(ItemStack.EMPTY);
        // The hand-off runs later as a server task. If this menu is still open by then, the cursor
        // is cleared once more before acceptName runs.
        SchoolEco.getServer(serverPlayer).execute(() -> {
            if (serverPlayer.containerMenu == this) setCarried(ItemStack.EMPTY);
            ShopCreationManager.acceptName(serverPlayer, name);
        });
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // Clicks on every slot other than the result are dropped, including the player's inventory
        // and clicks outside the window. This keeps the prompt items from being moved.
        if (slotId == 2) super.clicked(slotId, button, clickType, player);
    }

    /**
     * Shift-clicking moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public void removed(Player player) {
        // The slots are emptied before super.removed, so the superclass has no prompt items to
        // hand back to the player.
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
        resultSlots.setItem(0, ItemStack.EMPTY);
        super.removed(player);
        // The lent level is only removed while the player still has a level to lose, and only
        // once.
        if (borrowedExperienceLevel && owner.experienceLevel > 0) {
            owner.giveExperienceLevels(-1);
            borrowedExperienceLevel = false;
        }
    }
}

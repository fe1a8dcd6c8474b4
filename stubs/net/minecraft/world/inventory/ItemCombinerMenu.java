// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.ItemCombinerMenu: inputs 0-1, result 2, then the player's 36 slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 2;

    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();

    public ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(type, containerId);
        // Any change to the inputs rebuilds the result, as in the game.
        this.inputSlots = new SimpleContainer(2) {
            @Override
            public void setChanged() {
                super.setChanged();
                slotsChanged(this);
            }
        };
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player player) { return ItemCombinerMenu.this.mayPickup(player, hasItem()); }
            @Override public void onTake(Player player, ItemStack stack) { ItemCombinerMenu.this.onTake(player, stack); }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    protected abstract boolean isValidBlock(BlockState state);

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    /** Called when the result is taken. */
    protected abstract void onTake(Player player, ItemStack stack);

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    /** On close: the carried stack and then the inputs go back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, inputSlots);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click: inputs and result -> player inventory, player inventory -> inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(player, index, RESULT_SLOT + 1, RESULT_SLOT);
    }
}

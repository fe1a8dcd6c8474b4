// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.ChestMenu: container rows, then the player's 27 + 9 slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        if (container.getContainerSize() < rows * 9) throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + rows * 9);
        this.containerRows = rows;
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        addStandardInventorySlots(playerInventory, 8, 18 + rows * 18 + 13);
    }

    /**
     * Always true here; the game asks the container whether the player may still use it.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click: container -> player inventory (from the end), player inventory -> container. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(player, index, containerRows * 9, containerRows * 9);
    }
}

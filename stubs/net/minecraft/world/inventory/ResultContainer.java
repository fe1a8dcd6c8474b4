// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.ResultContainer (the one-slot output of a crafting-like menu).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack result = ItemStack.EMPTY;

    @Override public int getContainerSize() { return 1; }

    /**
     * Slots other than 0 read as empty here, while Minecraft's ResultContainer reads slot 0 for
     * any index.
     */
    @Override public ItemStack getItem(int slot) { return slot == 0 ? result : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) { if (slot == 0) result = stack == null ? ItemStack.EMPTY : stack; }

    /** A result is always taken whole. */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        return removeItemNoUpdate(slot);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override public void setChanged() {}
}

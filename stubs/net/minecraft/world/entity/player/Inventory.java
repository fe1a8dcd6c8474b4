// Stand-in for Minecraft 26.1's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private int selected;

    public Inventory(Player player) {
        super(41);
    }

    /**
     * Adds as much of the stack as fits: first onto matching stacks (selected slot, offhand, then
     * 0-35), then into empty main slots. The argument shrinks by what went in; true if all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack current = getItem(slot);
            if (stack.isEmpty()) break;
            if (current.isEmpty() || !ItemStack.isSameItemSameComponents(current, stack)) continue;
            int moved = Math.min(stack.getCount(), Math.min(current.getMaxStackSize(), getMaxStackSize()) - current.getCount());
            if (moved > 0) {
                current.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (!getItem(slot).isEmpty()) continue;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            setItem(slot, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        setChanged();
        return stack.isEmpty();
    }

    /** Puts the stack back into the inventory; what does not fit is dropped (here: discarded). */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) stack.setCount(0);
    }
}

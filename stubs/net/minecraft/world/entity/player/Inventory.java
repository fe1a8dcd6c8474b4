// Stand-in for Minecraft 26.1's net.minecraft.world.entity.player.Inventory: 36 main slots (0-8 hotbar), 4 armour, 1 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    @Override public void setChanged() { timesChanged++; }

    public int getTimesChanged() { return timesChanged; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { selected = slot; }

    /** The live main-hand stack. */
    public ItemStack getSelectedItem() { return items.get(selected); }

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
            ItemStack current = items.get(slot);
            if (stack.isEmpty()) break;
            if (current.isEmpty() || !ItemStack.isSameItemSameComponents(current, stack)) continue;
            int moved = Math.min(stack.getCount(), Math.min(current.getMaxStackSize(), getMaxStackSize()) - current.getCount());
            if (moved > 0) {
                current.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (!items.get(slot).isEmpty()) continue;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(slot, stack.copyWithCount(moved));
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

    @Override
    public void clearContent() {
        items.clear();
    }
}

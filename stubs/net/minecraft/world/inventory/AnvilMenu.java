// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.AnvilMenu: renaming only (no repair, no XP cost).
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class AnvilMenu extends ItemCombinerMenu {
    public static final int MAX_NAME_LENGTH = 50;

    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access);
    }

    @Override
    protected boolean isValidBlock(BlockState state) {
        return true;
    }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return hasStack;
    }

    /** Taking the result uses up the inputs. */
    @Override
    protected void onTake(Player player, ItemStack stack) {
        inputSlots.setItem(0, ItemStack.EMPTY);
        inputSlots.setItem(1, ItemStack.EMPTY);
    }

    /**
     * The result is input 0 renamed to the typed name. It is empty when input 0 is empty, when
     * nothing (or only blanks) was typed, or when the name would not change.
     */
    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        if (input.isEmpty() || itemName == null || itemName.isBlank() || itemName.equals(input.getHoverName().getString())) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = input.copy();
        result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
        resultSlots.setItem(0, result);
    }

    /** The name typed by the client (the game's rename packet); false if too long. Rebuilds the result. */
    public boolean setItemName(String name) {
        if (name == null || name.length() > MAX_NAME_LENGTH) return false;
        itemName = name;
        createResult();
        return true;
    }
}

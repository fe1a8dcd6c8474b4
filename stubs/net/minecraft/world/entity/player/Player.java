// Stand-in for Minecraft 26.1's net.minecraft.world.entity.player.Player (name, inventory, XP levels and the open menu).
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private Inventory inventory;
    private int containerCounter;
    public int experienceLevel;
    /** The open menu; null when none is open. */
    public AbstractContainerMenu containerMenu;
    /** Title of the open menu (the provider's display name); null when none is open. Host side. */
    public Component menuTitle;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() {
        if (inventory == null) inventory = new Inventory(this);
        return inventory;
    }

    /** The live stack: inventory slot 0 for the main hand. */
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return getInventory().getItem(hand == InteractionHand.MAIN_HAND ? 0 : Inventory.SLOT_OFFHAND);
    }

    public void giveExperienceLevels(int levels) { experienceLevel = Math.max(0, experienceLevel + levels); }

    /** Never creative here. */
    public boolean hasInfiniteMaterials() { return false; }

    /** Closes the open menu first, then builds the new one with a fresh container id. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(menu.containerId);
    }

    /** Runs the open menu's removed(player), then no menu is open. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) return;
        menu.removed(this);
        if (containerMenu == menu) {
            containerMenu = null;
            menuTitle = null;
        }
    }
}

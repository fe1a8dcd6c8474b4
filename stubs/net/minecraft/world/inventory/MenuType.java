// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.MenuType (only a named tag here).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6");
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>("anvil");

    private MenuType(String name) {
    }
}

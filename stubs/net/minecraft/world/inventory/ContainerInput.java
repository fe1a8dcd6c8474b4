// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.ContainerInput (the kind of a menu click; formerly ClickType).
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE
}

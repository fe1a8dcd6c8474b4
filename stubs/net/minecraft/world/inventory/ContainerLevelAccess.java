// Stand-in for Minecraft 26.1's net.minecraft.world.inventory.ContainerLevelAccess (only the NULL access, no block).
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {};
}

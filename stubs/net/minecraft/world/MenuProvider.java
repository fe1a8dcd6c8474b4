// Stand-in for Minecraft 26.1's net.minecraft.world.MenuProvider (what ServerPlayer.openMenu opens).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}

// Stand-in for Minecraft 26.1's net.minecraft.world.item.TooltipFlag (normal or advanced tooltips).
package net.minecraft.world.item;

public interface TooltipFlag {
}

// Stand-in for Minecraft 26.1's net.minecraft.world.item.component.ItemLore (the lore lines of a stack).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public ItemLore {
        lines = List.copyOf(lines);
    }
}

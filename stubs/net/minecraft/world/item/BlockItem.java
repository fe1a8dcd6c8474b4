// Stand-in for Minecraft 26.1's net.minecraft.world.item.BlockItem (an item that places a block).
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class BlockItem extends Item {
    public BlockItem(Identifier id, int maxStackSize) {
        super(id, maxStackSize);
    }
}

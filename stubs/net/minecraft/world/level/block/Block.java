// Stand-in for Minecraft 26.1's net.minecraft.world.level.block.Block (identity objects with one default state).
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Identifier id;
    private final BlockState defaultState;

    public Block(Identifier id) {
        this.id = id;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    Identifier id() { return id; }
}

// Stand-in for Minecraft 26.1's net.minecraft.world.level.Level (a dimension key and a map of placed blocks).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract MinecraftServer getServer();

    /** The block placed at pos, air where nothing was placed. */
    public BlockState getBlockState(BlockPos pos) {
        // Any position gives plain air when unset, while the real Level gives void air outside
        // build height.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places the block (air removes it); always true. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        // Unlike the real Level, this only updates the map, with no neighbour or client updates,
        // and never returns false for an unchanged state.
        if (state == null || state.getBlock() == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    /** No sound is simulated. */
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }
}

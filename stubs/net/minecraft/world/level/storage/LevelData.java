// Stand-in for Minecraft 26.1's net.minecraft.world.level.storage.LevelData (only the nested RespawnData).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    record RespawnData(BlockPos pos, float yaw, float pitch) {
    }
}

// Stand-in for Minecraft 26.1's net.minecraft.server.level.ServerLevel (a level that knows its server and spawn).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /**
     * Fixed at 0, 64, 0 here; Minecraft's spawn can be changed, as by /setworldspawn.
     */
    private LevelData.RespawnData respawnData = new LevelData.RespawnData(new BlockPos(0, 64, 0), 0.0F, 0.0F);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public LevelData.RespawnData getRespawnData() { return respawnData; }
}

// Stand-in for Minecraft 26.1's net.minecraft.server.players.PlayerList (online players and the op list).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    /** The live list of online players. */
    public List<ServerPlayer> getPlayers() { return players; }

    /** Null when offline. */
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    /** Case-insensitive; null when offline. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getName().getString().equalsIgnoreCase(name)) return player;
        return null;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(player -> player.getName().getString()).toArray(String[]::new);
    }

    public boolean isOp(NameAndId entry) { return ops.contains(entry.id()); }

    public void op(NameAndId entry) { ops.add(entry.id()); }

    /** Host side: called by MinecraftServer.join / leave. */
    public void add(ServerPlayer player) { if (!players.contains(player)) players.add(player); }

    public void remove(ServerPlayer player) { players.remove(player); }
}

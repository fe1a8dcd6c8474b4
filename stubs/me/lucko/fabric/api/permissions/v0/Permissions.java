// Stand-in for the Fabric Permissions API's me.lucko.fabric.api.permissions.v0.Permissions (optional mod; check plus a host hook).
package me.lucko.fabric.api.permissions.v0;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

public final class Permissions {
    // "<uuid> <node>" -> explicit grant (true) or denial (false).
    private static final Map<String, Boolean> EXPLICIT = new ConcurrentHashMap<>();

    /** Host hook: grants (true) or denies (false) a node for a player; null clears it. */
    public static void set(UUID player, String node, Boolean value) {
        String key = player + " " + node;
        if (value == null) EXPLICIT.remove(key); else EXPLICIT.put(key, value);
    }

    public static boolean check(CommandSourceStack source, String node, boolean defaultValue) {
        Boolean explicit = explicit(source, node);
        return explicit != null ? explicit : defaultValue;
    }

    /** Without an explicit setting: operators (level 4) and the console pass up to level 4, others only level 0. */
    public static boolean check(CommandSourceStack source, String node, int level) {
        Boolean explicit = explicit(source, node);
        if (explicit != null) return explicit;
        ServerPlayer player = source.getPlayer();
        boolean op = player == null || source.getServer().getPlayerList().isOp(new NameAndId(player.getUUID(), player.getName().getString()));
        return level <= (op ? 4 : 0);
    }

    private static Boolean explicit(CommandSourceStack source, String node) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return null;
        return EXPLICIT.get(player.getUUID() + " " + node);
    }
}

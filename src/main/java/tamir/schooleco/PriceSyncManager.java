/*
 * Sends the full sell price table and tooltip config to clients: each player gets it on joining,
 * and a broadcast sends it again to everyone online. Players whose client cannot receive the
 * channel are skipped. register must run before the join hook or any send can work.
 */
package tamir.schooleco;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PriceSyncManager {
    public static void register() {
        PriceSyncPacket.register();
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendTo(handler.player));
    }

    public static void broadcastToOnlinePlayers() {
        MinecraftServer server = SchoolEco.currentServer();
        // When no current server is available, nothing is sent.
        if (server != null) broadcast(server);
    }

    public static void broadcast(MinecraftServer server) {
        if (server == null || server.getPlayerList() == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendTo(player);
        }
    }

    public static void sendTo(ServerPlayer player) {
        if (player == null || !ServerPlayNetworking.canSend(player, PriceSyncPacket.ID)) return;
        // allPrices may add and save missing entries before the copy it returns is sent.
        ServerPlayNetworking.send(player, new PriceSyncPacket(PriceManager.allPrices(), PriceTooltipManager.config()));
    }
}

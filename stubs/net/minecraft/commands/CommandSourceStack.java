// Stand-in for Minecraft 26.1's net.minecraft.commands.CommandSourceStack: who runs a command (a player, or the console when player is null).
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    /** Null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("Only a player can run this command");
        return player;
    }

    /** To the player's chat, or to the server console. (broadcastToOps is not modelled.) */
    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else if (server != null) server.sendSystemMessage(message);
    }

    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToOps) {
        sendSystemMessage(messageSupplier.get());
    }
}

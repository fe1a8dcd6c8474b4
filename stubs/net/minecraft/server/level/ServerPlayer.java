// Stand-in for Minecraft 26.1's net.minecraft.server.level.ServerPlayer (messages are kept for the host to read).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public void sendSystemMessage(Component message) { messages.add(message); }

    /** overlay = true: the action bar above the hotbar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBar : messages).add(message);
    }

    /** Chat messages in arrival order (the host drains this list). */
    public List<Component> messages() { return messages; }

    /** Action-bar messages in arrival order (the host drains this list). */
    public List<Component> actionBar() { return actionBar; }

    public ServerStatsCounter getStats() { return stats; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this); }
}

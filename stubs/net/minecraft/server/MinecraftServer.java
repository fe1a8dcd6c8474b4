// Stand-in for Minecraft 26.1's net.minecraft.server.MinecraftServer: no world simulation, no sockets; the host drives it.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;

public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, ServerPlayer> knownPlayers = new HashMap<>();
    private final List<String> consoleLog = new ArrayList<>();
    private final Services services = new Services(name -> Optional.ofNullable(knownPlayers.get(name.toLowerCase(Locale.ROOT)))
            .map(player -> new NameAndId(player.getUUID(), player.getName().getString())));
    private volatile Thread serverThread = Thread.currentThread();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    public PlayerList getPlayerList() { return playerList; }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Null for a dimension other than overworld, the_nether and the_end. */
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public boolean isDedicatedServer() { return true; }

    public Services services() { return services; }

    /** Queued; runs on the next tick(). */
    public void execute(Runnable task) { tasks.add(task); }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public void start() {
        serverThread = Thread.currentThread();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Runs the tasks queued before this tick, fires END_SERVER_TICK, adds one tick of play time to each online player. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerPlayer player : playerList.getPlayers()) player.getStats().increment(Stats.CUSTOM, Stats.PLAY_TIME, 1);
    }

    /** A player of that name joins (the same player object and UUID as on an earlier join). */
    public ServerPlayer join(String name) {
        ServerPlayer player = knownPlayers.get(name.toLowerCase(Locale.ROOT));
        if (player != null && !player.isRemoved() && playerList.getPlayers().contains(player)) return player;
        if (player == null) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            player = new ServerPlayer(this, overworld(), uuid, name);
            BlockPos spawn = overworld().getRespawnData().pos();
            player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            knownPlayers.put(name.toLowerCase(Locale.ROOT), player);
        }
        player.setRemoved(false);
        playerList.add(player);
        ServerPlayNetworking.connectClient(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), null, this);
        return player;
    }

    /** DISCONNECT fires while the player is still listed and its menu open; then the menu closes and the player goes. */
    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), this);
        if (player.containerMenu != null) player.closeContainer();
        playerList.remove(player);
        player.setRemoved(true);
        ServerPlayNetworking.disconnectClient(player);
    }

    /** Runs a command line (a leading '/' is ignored); a syntax error is told to the source and gives 0. */
    public int runCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            ServerPlayer player = source.getPlayer();
            if (player != null) player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            else sendSystemMessage(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** A chat line; broadcast as "<name> text" unless ALLOW_CHAT_MESSAGE refuses it. */
    public boolean chat(ServerPlayer sender, String text) {
        boolean allowed = ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new PlayerChatMessage(text), sender, null);
        if (allowed) {
            Component line = Component.literal("<" + sender.getName().getString() + "> " + text);
            for (ServerPlayer player : List.copyOf(playerList.getPlayers())) player.sendSystemMessage(line);
            sendSystemMessage(line);
        }
        return allowed;
    }

    /** Places the block right in front of the player (by its yaw) and right-clicks it with the main hand. */
    public InteractionResult useBlock(ServerPlayer player, Block block) {
        int facing = Math.floorMod(Math.round(player.getYRot() / 90.0F), 4);
        int[][] steps = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};
        BlockPos pos = player.blockPosition().offset(steps[facing][0], 0, steps[facing][1]);
        player.level().setBlock(pos, block.defaultBlockState());
        return UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, new BlockHitResult(pos));
    }

    /** Online players are disconnected, as by leave, between SERVER_STOPPING and SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) leave(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Console output. */
    public void sendSystemMessage(Component message) { consoleLog.add(message.getString()); }

    /** Console lines in order (the host prints and drains this list). */
    public List<String> consoleLog() { return consoleLog; }

    /** The console's command source: no player, op. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null); }
}

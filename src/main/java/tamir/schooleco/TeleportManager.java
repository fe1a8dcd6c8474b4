/*
 * Runs delayed teleports and player-to-player teleport requests on the server, driven by a
 * callback at the end of each server tick. Requests, pending teleports and cooldowns live in
 * static maps keyed by player UUID. Their deadlines are compared against a tick counter that this
 * class advances itself. A request goes from requestToPlayer into requestsByTarget, and accept
 * turns it into a pending teleport through startToPlayer. Home, spawn and direct player teleports
 * create pending entries too. Each tick, tick expires old requests, then checks every pending
 * entry for world change, movement and damage, and moves the player once its execute tick arrives.
 * Nothing advances until register has been called.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class TeleportManager {
    /**
     * Keyed by the teleporting player's UUID. Starting a new teleport replaces the old entry, so
     * each player has at most one pending teleport.
     */
    private static final Map<UUID, PendingTeleport> pendingTeleports = new HashMap<>();
    /**
     * Keyed by the target's UUID, so a target holds at most one incoming request and a second
     * sender overwrites the first. One requester can still have entries under several targets.
     */
    private static final Map<UUID, TpRequest> requestsByTarget = new HashMap<>();
    /**
     * Tick from which each requester may send again. Entries are only dropped by clearServerState;
     * a stale one just reports zero seconds left.
     */
    private static final Map<UUID, Long> cooldownUntil = new HashMap<>();

    /**
     * Server ticks counted since the last clear. Every expiresAt and executeAt value is measured
     * on this clock, at 20 ticks per second as used by secondsToTicks.
     */
    private static long ticks = 0L;
    /**
     * Stops the tick listener from being added twice, which would advance ticks twice per server
     * tick and halve every delay.
     */
    private static boolean registered = false;

    public static void register() {
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(TeleportManager::tick);
    }

    /**
     * Resets the tick counter along with the maps, so no stored deadline outlives its clock. The
     * registration flag is kept because the listener stays attached.
     */
    public static void clearServerState() {
        pendingTeleports.clear();
        requestsByTarget.clear();
        cooldownUntil.clear();
        ticks = 0L;
    }

    /**
     * The checks run in this order: feature switch, self-target, cross-world rule, then cooldown.
     * The cooldown is only started once a request has actually been stored.
     */
    public static void requestToPlayer(ServerPlayer requester, ServerPlayer target) {
        SchoolEco.DATA.fixNulls();

        TeleportConfig cfg = SchoolEco.DATA.teleport;

        if (!cfg.teleportRequestsEnabled) {
            error(requester, "Teleport requests are disabled.");
            return;
        }

        if (requester.getUUID().equals(target.getUUID())) {
            error(requester, "You cannot teleport to yourself.");
            return;
        }

        if (!cfg.allowCrossWorldTeleport && !requester.level().dimension().equals(target.level().dimension())) {
            error(requester, "Cross-world teleport requests are disabled.");
            return;
        }

        long left = cooldownRemainingSeconds(requester);
        if (left > 0L) {
            error(requester, "Wait " + left + "s before sending another teleport request.");
            return;
        }

        // With requestExpireSeconds 60 at tick 1000, expiresAt is 2200. Expiry tests strictly
        // less-than, so the request is still valid at tick 2200.
        requestsByTarget.put(target.getUUID(), new TpRequest(requester.getUUID(), target.getUUID(), ticks + secondsToTicks(cfg.requestExpireSeconds)));
        cooldownUntil.put(requester.getUUID(), ticks + secondsToTicks(cfg.cooldownSeconds));

        success(requester, "Teleport request sent to " + target.getName().getString() + ".");
        sendRequestMessage(requester, target);
    }

    public static void accept(ServerPlayer target) {
        // The request is removed before it is checked, so an expired entry is also consumed when
        // the accept fails.
        TpRequest request = requestsByTarget.remove(target.getUUID());

        if (request == null || request.expiresAt < ticks) {
            error(target, "You do not have a teleport request.");
            return;
        }

        // The requester is resolved by UUID when the accept happens; a requester who has logged
        // off gives null.
        ServerPlayer requester = SchoolEco.getServer(target).getPlayerList().getPlayer(request.requester);

        if (requester == null) {
            error(target, "That player is no longer online.");
            return;
        }

        success(target, "Teleport request accepted.");
        success(requester, target.getName().getString() + " accepted your teleport request.");

        // The pending teleport belongs to the requester, so the warmup, movement and damage checks
        // apply to them, and the cross-world rule is checked again when it executes.
        startToPlayer(requester, target);
    }

    /**
     * Consumes the request the same way accept does. The requester is told only if they are
     * online.
     */
    public static void deny(ServerPlayer target) {
        TpRequest request = requestsByTarget.remove(target.getUUID());

        if (request == null || request.expiresAt < ticks) {
            error(target, "You do not have a teleport request.");
            return;
        }

        ServerPlayer requester = SchoolEco.getServer(target).getPlayerList().getPlayer(request.requester);
        if (requester != null) {
            error(requester, target.getName().getString() + " denied your teleport request.");
        }

        success(target, "Teleport request denied.");
    }

    public static void cancelRequest(ServerPlayer requester) {
        // Removes every request this player sent to any target, plus their own pending teleport,
        // including home or spawn warmups. It reports success if either step removed something.
        boolean changed = requestsByTarget.entrySet().removeIf(entry -> entry.getValue().requester.equals(requester.getUUID()));

        if (pendingTeleports.remove(requester.getUUID()) != null) {
            changed = true;
        }

        if (changed) {
            success(requester, "Teleport cancelled.");
        } else {
            error(requester, "You do not have a pending teleport.");
        }
    }

    /**
     * The list holds at most one view because each target keeps at most one request. It is empty
     * if that request is expired or its sender is offline.
     */
    public static List<TpRequestView> incomingRequests(ServerPlayer target) {
        List<TpRequestView> out = new ArrayList<>();
        TpRequest req = requestsByTarget.get(target.getUUID());

        if (req == null || req.expiresAt < ticks) return out;

        ServerPlayer requester = SchoolEco.getServer(target).getPlayerList().getPlayer(req.requester);
        if (requester == null) return out;

        out.add(new TpRequestView(requester, target, secondsRemaining(req.expiresAt)));
        return out;
    }

    /**
     * Must scan all requests because the map is keyed by target. Expired requests and offline
     * targets are skipped.
     */
    public static List<TpRequestView> sentRequests(ServerPlayer requester) {
        List<TpRequestView> out = new ArrayList<>();

        for (TpRequest req : requestsByTarget.values()) {
            if (!req.requester.equals(requester.getUUID()) || req.expiresAt < ticks) continue;

            ServerPlayer target = SchoolEco.getServer(requester).getPlayerList().getPlayer(req.target);
            if (target == null) continue;

            out.add(new TpRequestView(requester, target, secondsRemaining(req.expiresAt)));
        }

        return out;
    }

    /**
     * With no stored cooldown the deadline is tick 0, which is already past, so the result is 0.
     */
    public static long cooldownRemainingSeconds(ServerPlayer player) {
        long until = cooldownUntil.getOrDefault(player.getUUID(), 0L);
        return secondsRemaining(until);
    }

    /**
     * home.world is parsed as a resource identifier. An unparsable string, or a dimension the
     * server has not loaded, stops here before any pending entry is made.
     */
    public static void startHome(ServerPlayer player, HomePosition home) {
        Identifier worldId = Identifier.tryParse(home.world);

        if (worldId == null) {
            error(player, "Your home world is invalid.");
            return;
        }

        ResourceKey<Level> worldKey = ResourceKey.create(Registries.DIMENSION, worldId);
        ServerLevel world = SchoolEco.getServer(player).getLevel(worldKey);

        if (world == null) {
            error(player, "Your home world no longer exists.");
            return;
        }

        startFixed(player, world.dimension(), home.x, home.y, home.z, home.yaw, home.pitch, "Teleported home.");
    }

    public static void startSpawn(ServerPlayer player) {
        // Always uses the overworld's respawn point. Adding 0.5 to X and Z centres the player on
        // that block.
        ServerLevel level = SchoolEco.getServer(player).overworld();
        LevelData.RespawnData respawnData = level.getRespawnData();
        BlockPos pos = respawnData.pos();

        startFixed(
                player,
                level.dimension(),
                pos.getX() + 0.5D,
                pos.getY(),
                pos.getZ() + 0.5D,
                respawnData.yaw(),
                respawnData.pitch(),
                "Teleported to spawn."
        );
    }

    /**
     * Only the target's UUID is stored. The destination comes from the target's live position when
     * the warmup ends, not from where they stand now.
     */
    public static void startToPlayer(ServerPlayer player, ServerPlayer target) {
        if (player.getUUID().equals(target.getUUID())) {
            error(player, "You cannot teleport to yourself.");
            return;
        }

        startTarget(player, target.getUUID(), "Teleported to " + target.getName().getString() + ".");
    }

    /**
     * Dismounts first so the player is moved rather than a vehicle. The empty flag set makes all
     * coordinates absolute. tick ignores the returned boolean.
     */
    public static boolean teleportInstant(ServerPlayer player, ServerLevel world, double x, double y, double z, float yaw, float pitch) {
        player.stopRiding();
        return player.teleportTo(world, x, y, z, Set.of(), yaw, pitch, true);
    }

    /**
     * Records the start world, position and health that tick compares against every tick while the
     * warmup runs.
     */
    private static void startFixed(
            ServerPlayer player,
            ResourceKey<Level> world,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            String successMessage
    ) {
        SchoolEco.DATA.fixNulls();
        // A negative warmup becomes 0 in secondsToTicks, so executeAt equals the current tick.
        // Since tick increments first, the teleport then runs on the next tick.
        int warmup = SchoolEco.DATA.teleport.teleportWarmupSeconds;

        pendingTeleports.put(
                player.getUUID(),
                new PendingTeleport(
                        player.getUUID(),
                        null,
                        world,
                        x,
                        y,
                        z,
                        yaw,
                        pitch,
                        player.level().dimension(),
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        player.getHealth(),
                        ticks + secondsToTicks(warmup),
                        successMessage
                )
        );

        if (warmup <= 0) {
            msg(player, "Teleporting...");
        } else {
            msg(player, "⏳ Teleporting in " + warmup + " seconds. Do not move.");
        }
    }

    /**
     * Same as startFixed but leaves world and coordinates empty. A non-null targetUuid is what
     * makes tick follow the target instead.
     */
    private static void startTarget(ServerPlayer player, UUID targetUuid, String successMessage) {
        SchoolEco.DATA.fixNulls();
        int warmup = SchoolEco.DATA.teleport.teleportWarmupSeconds;

        pendingTeleports.put(
                player.getUUID(),
                new PendingTeleport(
                        player.getUUID(),
                        targetUuid,
                        null,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.0F,
                        0.0F,
                        player.level().dimension(),
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        player.getHealth(),
                        ticks + secondsToTicks(warmup),
                        successMessage
                )
        );

        if (warmup <= 0) {
            msg(player, "Teleporting...");
        } else {
            msg(player, "⏳ Teleporting in " + warmup + " seconds. Do not move.");
        }
    }

    private static void tick(MinecraftServer server) {
        // The counter is incremented before any deadline is compared, so a deadline equal to the
        // current tick is reached in this same call.
        ticks++;
        SchoolEco.DATA.fixNulls();

        // Expired requests are dropped here and both sides are told if online. accept, deny and
        // the views also check expiresAt, because a request can expire between sweeps.
        requestsByTarget.entrySet().removeIf(entry -> {
            boolean expired = entry.getValue().expiresAt < ticks;

            if (expired) {
                ServerPlayer requester = server.getPlayerList().getPlayer(entry.getValue().requester);
                ServerPlayer target = server.getPlayerList().getPlayer(entry.getValue().target);

                if (requester != null) {
                    error(requester, "Teleport request expired.");
                }

                if (target != null) {
                    error(target, "Teleport request expired.");
                }
            }

            return expired;
        });

        // Iterates over a copy of the keys because cancel and finished teleports remove entries
        // during the loop.
        for (UUID uuid : new ArrayList<>(pendingTeleports.keySet())) {
            PendingTeleport pending = pendingTeleports.get(uuid);
            if (pending == null) continue;

            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            // A player who went offline loses the pending teleport without any message.
            if (player == null) {
                pendingTeleports.remove(uuid);
                continue;
            }

            // Checks run in this order: world change, movement, damage, then the deadline. They
            // are repeated every warmup tick and once more on the execution tick.
            if (!player.level().dimension().equals(pending.startWorld)) {
                cancel(player, "Teleport cancelled because you changed worlds.");
                continue;
            }

            if (SchoolEco.DATA.teleport.cancelOnMove) {
                double dx = player.getX() - pending.startX;
                double dy = player.getY() - pending.startY;
                double dz = player.getZ() - pending.startZ;

                // 0.0009 is a squared distance, so drifting more than 0.03 blocks cancels. For
                // example, moving 0.02 on X and 0.02 on Z gives 0.0008 and is allowed.
                if (dx * dx + dy * dy + dz * dz > 0.0009D) {
                    cancel(player, "Teleport cancelled because you moved.");
                    continue;
                }
            }

            // Compared against health at the start, so healing never cancels but any net loss
            // does, even after healing back partway.
            if (player.getHealth() < pending.startHealth) {
                cancel(player, "Teleport cancelled because you got hit.");
                continue;
            }

            if (ticks < pending.executeAt) continue;

            // Removed before the target and world checks, so a failed attempt is not retried on
            // later ticks.
            pendingTeleports.remove(uuid);

            if (pending.targetUuid != null) {
                ServerPlayer target = server.getPlayerList().getPlayer(pending.targetUuid);

                if (target == null) {
                    error(player, "Teleport failed because the target went offline.");
                    continue;
                }

                // Compares the player's current dimension with the target's at execution. This is
                // separate from the check done when the request was sent.
                if (!SchoolEco.DATA.teleport.allowCrossWorldTeleport &&
                        !player.level().dimension().equals(target.level().dimension())) {
                    error(player, "Teleport failed because cross-world teleport is disabled.");
                    continue;
                }

                teleportInstant(player, target.level(), target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
                success(player, pending.successMessage);
                continue;
            }

            // Fixed destinations are looked up by key only at execution. A world that is no longer
            // loaded makes the teleport fail.
            ServerLevel world = server.getLevel(pending.world);
            if (world == null) {
                error(player, "Teleport failed because the world is missing.");
                continue;
            }

            teleportInstant(player, world, pending.x, pending.y, pending.z, pending.yaw, pending.pitch);
            success(player, pending.successMessage);
        }
    }

    private static void sendRequestMessage(ServerPlayer requester, ServerPlayer target) {
        // Text uses section-sign colour codes. The two clickable parts run their commands as the
        // target when clicked.
        MutableComponent msg = Component.literal("§b" + requester.getName().getString() + " §7wants to teleport to you. ");

        msg.append(click("§a[ACCEPT]", "/tpaccept", ChatFormatting.GREEN));
        msg.append(Component.literal(" "));
        msg.append(click("§c[DENY]", "/tpdeny", ChatFormatting.RED));

        target.sendSystemMessage(msg);
        sound(target, true);
    }

    /**
     * The colour goes in the style, while the text passed in also carries its own colour code.
     */
    private static MutableComponent click(String text, String command, ChatFormatting color) {
        return Component.literal(text).setStyle(
                Style.EMPTY
                        .withColor(color)
                        .withClickEvent(new ClickEvent.RunCommand(command))
        );
    }

    /**
     * Only clears the pending teleport; requests the player sent are left in place.
     */
    private static void cancel(ServerPlayer player, String msg) {
        pendingTeleports.remove(player.getUUID());
        error(player, msg);
    }

    private static void success(ServerPlayer player, String msg) {
        msg(player, "§a✅ " + msg);
        sound(player, true);
    }

    private static void error(ServerPlayer player, String msg) {
        msg(player, "§c❌ " + msg);
        sound(player, false);
    }

    private static void msg(ServerPlayer player, String msg) {
        player.sendSystemMessage(Component.literal("§6[Eco] §f" + msg));
    }

    /**
     * A null player argument excludes no one, so nearby players hear it too. Volume 0.45, with a
     * higher pitch for success than for errors.
     */
    private static void sound(ServerPlayer player, boolean good) {
        player.level().playSound(
                null,
                player.blockPosition(),
                good ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS,
                0.45F,
                good ? 1.2F : 0.65F
        );
    }

    /**
     * Negative seconds become 0; for example, 5 seconds gives 100 ticks.
     */
    private static long secondsToTicks(int seconds) {
        return Math.max(0L, seconds) * 20L;
    }

    private static long secondsRemaining(long deadlineTick) {
        // Rounds up so a partial second counts as a whole one: 21 ticks left gives (21 + 19) / 20
        // = 2. A past deadline gives 0.
        return Math.max(0L, (deadlineTick - ticks + 19L) / 20L);
    }

    public record TpRequestView(ServerPlayer requester, ServerPlayer target, long secondsRemaining) {
    }

    private record TpRequest(UUID requester, UUID target, long expiresAt) {
    }

    private record PendingTeleport(
            UUID playerUuid,
            UUID targetUuid,
            ResourceKey<Level> world,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            ResourceKey<Level> startWorld,
            double startX,
            double startY,
            double startZ,
            float startHealth,
            long executeAt,
            String successMessage
    ) {
    }
}

/*
 * Filters server chat so messages go to friend or team chat instead of public chat. The chat hook
 * checks the sender's private chat target first, then team chat mode. It returns false to cancel
 * the public broadcast whenever it delivers a message itself. Friend profiles live in
 * SchoolEco.DATA.friends and are made on first lookup. Every friendship change keeps both players'
 * lists in step and saves the data.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class SocialManager {

    public static void register() {
        // Returning true lets the message go out as normal public chat. Returning false cancels
        // it.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, player, params) -> {
            if (SchoolEco.DATA == null) return true;
            SchoolEco.DATA.fixNulls();
            String uuid = player.getStringUUID();
            String friend = SchoolEco.DATA.privateChatTargets.get(uuid);
            if (friend != null) {
                ServerPlayer target = findPlayer(SchoolEco.getServer(player), friend);
                if (target != null && areFriends(uuid, friend)) { sendPrivate(player, target, message.signedContent()); return false; }
                // When the target is offline or the friendship is no longer mutual, private mode
                // is cleared and saved. The message is still cancelled, so it is not sent in
                // public either.
                SchoolEco.DATA.privateChatTargets.remove(uuid); SchoolEco.save(); SchoolEco.msg(player, "Private friend chat turned off because the friend is offline or removed."); return false;
            }
            // Team chat is only checked when no private target is set.
            if (SchoolEco.DATA.teamChatMode.getOrDefault(uuid, false)) { sendTeamChat(player, message.signedContent()); return false; }
            return true;
        });
    }

    /**
     * Looking up a profile creates and stores an empty one for an unknown UUID. fix runs on every
     * lookup, so callers always get a repaired profile.
     */
    public static FriendProfile profile(String uuid) { SchoolEco.DATA.fixNulls(); FriendProfile profile = SchoolEco.DATA.friends.computeIfAbsent(uuid, key -> new FriendProfile()); profile.fix(); return profile; }
    /**
     * Both players must list each other. A one-sided entry does not count.
     */
    public static boolean areFriends(String a, String b) { return profile(a).friends.contains(b) && profile(b).friends.contains(a); }
    /**
     * Adding a friendship can be repeated safely, since neither list gets a duplicate. It also
     * clears any pending request between the pair in both directions.
     */
    public static void addFriendship(String a, String b) { FriendProfile pa = profile(a), pb = profile(b); if (!pa.friends.contains(b)) pa.friends.add(b); if (!pb.friends.contains(a)) pb.friends.add(a); pa.requests.remove(b); pb.requests.remove(a); SchoolEco.save(); }
    /**
     * Both players' private chat targets are cleared, even if a target pointed at someone else.
     */
    public static void removeFriendship(String a, String b) { profile(a).friends.remove(b); profile(b).friends.remove(a); SchoolEco.DATA.privateChatTargets.remove(a); SchoolEco.DATA.privateChatTargets.remove(b); SchoolEco.save(); }
    public static List<ServerPlayer> onlineFriends(ServerPlayer player) { List<ServerPlayer> result = new ArrayList<>(); for (String uuid : profile(player.getStringUUID()).friends) { ServerPlayer target = findPlayer(SchoolEco.getServer(player), uuid); if (target != null) result.add(target); } return result; }
    /**
     * A UUID string that does not parse, or a player who is offline, gives null.
     */
    public static ServerPlayer findPlayer(MinecraftServer server, String uuid) { if (server == null || uuid == null) return null; try { return server.getPlayerList().getPlayer(UUID.fromString(uuid)); } catch (Exception e) { return null; } }

    /**
     * The sender always sees the line. The target gets a copy only when it is a different player.
     */
    public static void sendPrivate(ServerPlayer sender, ServerPlayer target, String message) { Component line = Component.literal("[Friend] " + sender.getName().getString() + ": " + message); sender.sendSystemMessage(line); if (!target.getUUID().equals(sender.getUUID())) target.sendSystemMessage(line); }
    /**
     * A sender with no team has team chat mode turned off. Otherwise every online member listed in
     * the team gets the line, and offline members are skipped.
     */
    public static void sendTeamChat(ServerPlayer sender, String message) { TeamData team = teamFor(sender); if (team == null) { SchoolEco.DATA.teamChatMode.remove(sender.getStringUUID()); SchoolEco.save(); SchoolEco.msg(sender, "You are not in a team."); return; } Component line = Component.literal("[Team " + team.name + "] " + sender.getName().getString() + ": " + message); for (String uuid : team.members) { ServerPlayer target = findPlayer(SchoolEco.getServer(sender), uuid); if (target != null) target.sendSystemMessage(line); } }
    public static TeamData teamFor(ServerPlayer player) { SchoolEco.DATA.fixNulls(); String teamId = SchoolEco.DATA.playerTeams.get(player.getStringUUID()); return teamId == null ? null : SchoolEco.DATA.teams.get(teamId); }
}

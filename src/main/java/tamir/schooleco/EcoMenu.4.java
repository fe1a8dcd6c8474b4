package tamir.schooleco;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class EcoMenu extends ChestMenu {
    /**
     * The 28 slots are the inner seven columns of rows two to five, so column 0, column 8 and the
     * top row stay free for the title at slot 4 and the navigation buttons. Every paged list uses
     * this length as its page size.
     */
    private static final int[] CONTENT_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    private final ServerPlayer owner;
    private int contentPage;

    private record ModuleOption(String id, String name, Item icon, String description) {}

    private void fillLeaderboards() {
        List<LeaderboardCache.Entry> entries = LeaderboardCache.entries();
        title(
                4,
                Items.GOLD_BLOCK,
                "Leaderboards",
                ChatFormatting.YELLOW,
                "Tracked players: " + entries.size(),
                "Total money: " + MoneyUtil.money(LeaderboardCache.totalMoney())
        );
        // Shows at most 28 entries with no paging. The rank number follows the order of
        // LeaderboardCache.entries(), not the balance value.
        for (int i = 0; i < Math.min(CONTENT_SLOTS.length, entries.size()); i++) {
            LeaderboardCache.Entry entry = entries.get(i);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, "#" + (i + 1) + " " + entry.name(), ChatFormatting.GOLD, null,
                    "Balance: " + MoneyUtil.money(entry.balance()),
                    "Online: " + (entry.online() ? "Yes" : "No"),
                    "UUID: " + entry.uuid());
        }
        // Slot 22 is content index 10, so this is only drawn when no entry would be placed there.
        if (entries.isEmpty()) title(22, Items.PAPER, "No Balances Yet", ChatFormatting.GRAY);
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillProfile() {
        UUID uuid = owner.getUUID();
        // A player with no homes entry counts as 0 homes rather than causing a null lookup.
        int homes = SchoolEco.DATA.multiHomes.getOrDefault(owner.getStringUUID(), Map.of()).size();
        String teamId = SchoolEco.DATA.playerTeams.get(owner.getStringUUID());
        // The team is resolved in two steps, player to team id to team. An id with no matching
        // team also shows "None".
        TeamData team = teamId == null ? null : SchoolEco.DATA.teams.get(teamId);
        title(4, Items.PLAYER_HEAD, owner.getName().getString(), ChatFormatting.GOLD, "Rank: " + rankText(owner), "Wallet: " + SchoolEco.balanceText(uuid), "Bank: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.bankBalances, uuid)));
        button(19, Items.EXPERIENCE_BOTTLE, "Progress", ChatFormatting.GREEN, null, "Job: " + SchoolEco.stringStat(SchoolEco.DATA.currentJobs, uuid, "None"), "Job XP: " + SchoolEco.stat(SchoolEco.DATA.jobXp, uuid), "Daily streak: " + SchoolEco.stat(SchoolEco.DATA.dailyStreak, uuid));
        button(21, Items.PAPER, "Lifetime Stats", ChatFormatting.WHITE, null, "Earned: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalEarned, uuid)), "Spent: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalSpent, uuid)), "Items sold: " + SchoolEco.stat(SchoolEco.DATA.itemsSold, uuid));
        button(23, Items.EMERALD, "Trading", ChatFormatting.AQUA, null, "Money sent: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.moneySent, uuid)), "Money received: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.moneyReceived, uuid)), "Orders done: " + SchoolEco.stat(SchoolEco.DATA.ordersCompleted, uuid));
        button(25, EcoItems.bed("red"), "Level Progress", ChatFormatting.LIGHT_PURPLE, null, "Homes: " + homes, "Team: " + (team == null ? "None" : team.name), "Last sale: " + SchoolEco.stringStat(SchoolEco.DATA.lastSaleItem, uuid, "None"));
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillHelp() {
        title(4, Items.BOOK, "Simple Eco Help", ChatFormatting.WHITE, "Commands are shortcuts.", "The menu is the main flow.");
        button(10, Items.EMERALD, "Economy", ChatFormatting.GREEN, null, "/eco or /menu", "/bal", "/pay <player> <amount>");
        button(12, Items.CHEST, "Selling", ChatFormatting.GOLD, null, "/sell hand", "/sell all", "/price [item]");
        button(14, EcoItems.bed("red"), "Homes", ChatFormatting.GREEN, null, "/sethome [1-3]", "/home [1-3]", "/delhome [1-3]");
        button(16, Items.ENDER_PEARL, "Teleport", ChatFormatting.AQUA, null, "/tpa <player>", "/tpaccept", "/tpdeny");
        // The Admin shortcut only appears when the permission check passes. Without it, slot 22
        // stays empty.
        if (PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) button(22, Items.COMMAND_BLOCK, "Admin", ChatFormatting.RED, "open:ADMIN", "/eco admin", "/eco set/give/remove", "/eco backup create");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillSettings() {
        title(4, Items.COMPARATOR, "Settings", ChatFormatting.LIGHT_PURPLE, "Currency: " + EcoConfig.current().currencySymbol + " " + EcoConfig.current().currencyName);
        if (SchoolEco.moduleEnabled("hud")) {
            // A player with no stored setting counts as HUD off. The click action is always the
            // opposite of the current state, so the button toggles.
            boolean hud = SchoolEco.DATA.hudEnabled.getOrDefault(owner.getStringUUID(), false);
            button(20, hud ? EcoItems.dye("lime") : EcoItems.dye("gray"), "HUD: " + (hud ? "On" : "Off"), hud ? ChatFormatting.GREEN : ChatFormatting.GRAY, hud ? "hud:off" : "hud:on", "Shows money, rank, and job", "in the actionbar.");
        } else {
            // Drawn as a title with no action, so the setting can't be toggled while the module is
            // off.
            title(20, EcoItems.dye("gray"), "HUD Disabled", ChatFormatting.GRAY, "Enable the hud module in config.");
        }
        button(22, Items.PAPER, "Module Status", ChatFormatting.WHITE, null, "Selling: " + onOff(SchoolEco.moduleEnabled("selling")), "Market: " + onOff(SchoolEco.moduleEnabled("dynamic_market")), "Bank: " + onOff(SchoolEco.moduleEnabled("bank")), "Homes: " + onOff(SchoolEco.moduleEnabled("homes")), "Teleport: " + onOff(SchoolEco.moduleEnabled("teleport")));
        button(24, Items.NAME_TAG, "Placeholders", ChatFormatting.AQUA, "open:PLACEHOLDERS", "Debug current placeholder output.");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillFriends() {
        FriendProfile profile = SocialManager.profile(owner.getStringUUID());
        String activeChat = SchoolEco.DATA.privateChatTargets.get(owner.getStringUUID());
        title(4, Items.PLAYER_HEAD, "Friends", ChatFormatting.AQUA, "Friends: " + profile.friends.size(), "Requests: " + profile.requests.size(), "Private chat: " + (activeChat == null ? "Off" : SchoolEco.nameFor(activeChat)));
        button(10, Items.FEATHER, "Add Online Friend", ChatFormatting.GREEN, "open:FRIEND_ADD", "Send a friend request.");
        button(12, activeChat == null ? EcoItems.dye("gray") : EcoItems.dye("lime"), activeChat == null ? "Friend Chat Off" : "Turn Friend Chat Off", activeChat == null ? ChatFormatting.GRAY : ChatFormatting.GREEN, activeChat == null ? null : "friend:chatoff", activeChat == null ? "Click a friend below to start." : "Return to public chat.");
        // Requests and friends start on the second content row, below the buttons above.
        int slotIndex = 7;
        // Requests are placed before friends, and both share the 21 slots from index 7 onward.
        // Whatever does not fit is dropped, because this page has no paging.
        for (String requestUuid : profile.requests) {
            if (slotIndex >= CONTENT_SLOTS.length) break;
            button(CONTENT_SLOTS[slotIndex++], Items.WRITABLE_BOOK, "Request: " + SchoolEco.nameFor(requestUuid), ChatFormatting.YELLOW, "friend:accept:" + requestUuid, "Click to accept.");
        }
        for (String friendUuid : profile.friends) {
            if (slotIndex >= CONTENT_SLOTS.length) break;
            boolean online = SchoolEco.isOnline(friendUuid);
            button(CONTENT_SLOTS[slotIndex++], Items.PLAYER_HEAD, SchoolEco.nameFor(friendUuid), online ? ChatFormatting.AQUA : ChatFormatting.GRAY, online ? "friend:chat:" + friendUuid : null, "Online: " + (online ? "Yes" : "No"), online ? "Click to start private chat." : "Friend is offline.");
        }
        // Slot 22 is content index 10. This placeholder is only drawn when both lists are empty,
        // so no head ever occupies that slot at the same time.
        if (profile.requests.isEmpty() && profile.friends.isEmpty()) button(22, Items.PAPER, "No Friends Yet", ChatFormatting.GRAY, null, "Use Add Online Friend.");
        backButton(Page.COMMUNITY);
        closeButton();
    }

    private void fillFriendAdd() {
        FriendProfile profile = SocialManager.profile(owner.getStringUUID());
        // The list must be mutable, because removeIf is called on it next. An unmodifiable list
        // would throw UnsupportedOperationException.
        List<ServerPlayer> players = onlineTargets();
        players.removeIf(player -> profile.friends.contains(player.getStringUUID()));
        title(4, Items.FEATHER, "Add Friend", ChatFormatting.GREEN, "Choose an online player.", "Already-friends are hidden.");
        // Page n starts at list index n * 28, and display slot i shows index start + i. The page
        // number is not clamped here, so a page past the end leaves every content slot empty.
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= players.size()) break;
            ServerPlayer target = players.get(index);
            FriendProfile targetProfile = SocialManager.profile(target.getStringUUID());
            // Checks the target's profile, not the owner's, because a sent request is stored on
            // the receiver. Such targets get no action, so a second request can't be sent from the
            // menu.
            boolean requested = targetProfile.requests.contains(owner.getStringUUID());
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, target.getName().getString(), requested ? ChatFormatting.GRAY : ChatFormatting.GREEN, requested ? null : "friend:add:" + target.getStringUUID(), "Level: " + worldName(target), requested ? "Request already sent." : "Click to send request.");
        }
        if (players.isEmpty()) button(22, Items.PLAYER_HEAD, "No Available Players", ChatFormatting.GRAY, null, "No online non-friends are available.");
        pageButtons(Page.FRIEND_ADD, players.size(), "");
        backButton(Page.FRIENDS);
        closeButton();
    }

    private void fillTeams() {
        TeamData team = SocialManager.teamFor(owner);
        title(4, Items.SHIELD, "Teams", ChatFormatting.LIGHT_PURPLE, moduleText("teams"), "Max members: " + SchoolEco.DATA.maxTeamMembers);
        // A player without a team only gets create, invite and leaderboard hints, and the method
        // returns before any field of team is read.
        if (team == null) {
            button(20, Items.WRITABLE_BOOK, "Create Team", ChatFormatting.GREEN, null, "Use /team create <name>", "to make a named team.");
            button(22, Items.PAPER, "Team Invites", ChatFormatting.YELLOW, "open:TEAM_INVITES", "Pending: " + teamInvites().size());
            button(24, Items.PLAYER_HEAD, "Team Leaderboard", ChatFormatting.GOLD, null, "Use /team top", "to view top team banks.");
            backButton(Page.COMMUNITY);
            closeButton();
            return;
        }
        // Runs before role, member count and bank are read, so the buttons below see the team as
        // it is after fix().
        team.fix();
        button(10, Items.SHIELD, team.name, ChatFormatting.LIGHT_PURPLE, null, "Role: " + roleLabel(team.role(owner.getStringUUID())), "Members: " + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers, "Bank: " + MoneyUtil.money(team.bank));
        button(12, Items.PLAYER_HEAD, "Members", ChatFormatting.AQUA, "open:TEAM_MEMBERS", "View names, roles, and balances.");
        // Without invite permission the button keeps its place but has no action, and its text
        // says why.
        button(14, Items.NAME_TAG, "Invite Players", ChatFormatting.GREEN, team.canInvite(owner.getStringUUID()) ? "open:TEAM_INVITE_PLAYERS" : null, team.canInvite(owner.getStringUUID()) ? "Invite online players." : "No invite permission.");
        button(16, Items.WRITABLE_BOOK, "Team Invites", ChatFormatting.YELLOW, "open:TEAM_INVITES", "Pending for you: " + teamInvites().size());
        button(28, Items.OAK_SIGN, "Team Chat", ChatFormatting.WHITE, "team:chat", "Currently: " + onOff(SchoolEco.DATA.teamChatMode.getOrDefault(owner.getStringUUID(), false)), "Click to toggle.");
        button(30, EcoItems.bed("red"), team.home == null ? "No Team Home" : "Team Home", team.home == null ? ChatFormatting.GRAY : ChatFormatting.GREEN, team.home == null ? null : "team:home", team.home == null ? "Use /team home set." : "Teleport to team home.");
        button(32, Items.GOLD_INGOT, "Team Bank", ChatFormatting.GOLD, null, "Banked: " + MoneyUtil.money(team.bank), "Use /team money add <amount>.");
        button(34, Items.BOOK, "Team Commands", ChatFormatting.WHITE, null, "/team invite <player>", "/team home set", "/team leave");
        backButton(Page.COMMUNITY);
        closeButton();
    }

    private void fillTeamInvites() {
        List<TeamData> invites = teamInvites();
        title(4, Items.PAPER, "Team Invites", ChatFormatting.YELLOW, "Pending: " + invites.size());
        for (int i = 0; i < Math.min(CONTENT_SLOTS.length, invites.size()); i++) {
            TeamData team = invites.get(i);
            button(CONTENT_SLOTS[i], Items.SHIELD, team.name, ChatFormatting.YELLOW, "team:accept:" + team.id, "Members: " + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers, "Click to accept.");
        }
        if (invites.isEmpty()) title(22, Items.PAPER, "No Team Invites", ChatFormatting.GRAY);
        backButton(Page.TEAMS);
        closeButton();
    }

    private void fillTeamInvitePlayers() {
        TeamData team = SocialManager.teamFor(owner);
        // Guards against both a missing team and a lack of permission before the list is built.
        // This page can be reached from a stale menu even when the Teams page hides its link.
        if (team == null || !team.canInvite(owner.getStringUUID())) {
            title(22, Items.BARRIER, "No Invite Permission", ChatFormatting.RED);
            backButton(Page.TEAMS);
            closeButton();
            return;
        }
        List<ServerPlayer> players = onlineTargets();
        // Anyone with a playerTeams entry is hidden, so only players without a team can be
        // invited.
        players.removeIf(player -> SchoolEco.DATA.playerTeams.containsKey(player.getStringUUID()));
        title(4, Items.NAME_TAG, "Invite Players", ChatFormatting.GREEN, "Team: " + team.name, "Available players: " + players.size());
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= players.size()) break;
            ServerPlayer target = players.get(index);
            // Players who already have a pending invite are greyed out with no action, so a
            // duplicate invite can't be sent from here.
            boolean invited = team.invites.contains(target.getStringUUID());
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, target.getName().getString(), invited ? ChatFormatting.GRAY : ChatFormatting.GREEN, invited ? null : "team:invite:" + target.getStringUUID(), "Level: " + worldName(target), invited ? "Invite already sent." : "Click to invite.");
        }
        if (players.isEmpty()) button(22, Items.PLAYER_HEAD, "No Available Players", ChatFormatting.GRAY, null, "Everyone online already has a team.");
        pageButtons(Page.TEAM_INVITE_PLAYERS, players.size(), "");
        backButton(Page.TEAMS);
        closeButton();
    }

    private void fillTeamMembers() {
        TeamData team = SocialManager.teamFor(owner);
        if (team == null) {
            title(22, Items.BARRIER, "No Team", ChatFormatting.RED);
            backButton(Page.TEAMS);
            closeButton();
            return;
        }
        title(4, Items.PLAYER_HEAD, "Team Members", ChatFormatting.AQUA, "Team: " + team.name, "Members: " + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers);
        // Shows at most 28 members with no paging. Members past that are not listed, though the
        // title count still includes them.
        for (int i = 0; i < Math.min(CONTENT_SLOTS.length, team.members.size()); i++) {
            String uuid = team.members.get(i);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, SchoolEco.nameFor(uuid), SchoolEco.isOnline(uuid) ? ChatFormatting.GREEN : ChatFormatting.GRAY, null, "Role: " + roleLabel(team.role(uuid)), "Online: " + (SchoolEco.isOnline(uuid) ? "Yes" : "No"), "Balance: " + balance(uuid));
        }
        backButton(Page.TEAMS);
        closeButton();
    }

    private void fillAdmin() {
        title(4, Items.COMMAND_BLOCK, "Admin Panel", ChatFormatting.RED, "Every action logs to admin history.", "Feature changes are saved immediately.");
        button(10, EcoItems.dye("lime"), "Save Data", ChatFormatting.GREEN, "admin:save", "Writes players, prices, config,", "messages, and tooltips.");
        button(11, EcoItems.dye("yellow"), "Reload Config", ChatFormatting.YELLOW, "admin:reload", "Reloads JSON files.");
        // Optional tools only get a button when ready() allows them. Their slots (12, 14, 15, 16,
        // 22) are left empty otherwise, and the other buttons keep their positions.
        if (ready("backups")) button(12, Items.CHEST, "Backups", ChatFormatting.GOLD, "open:BACKUPS", "Create and inspect backups.");
        button(13, Items.EMERALD, "Price Editor", ChatFormatting.AQUA, "open:PRICES", "Click any price item to edit.");
        if (ready("dynamic_market")) button(14, Items.COMPASS, "Market Tools", ChatFormatting.YELLOW, "open:MARKET", "View health and run updates.");
        if (ready("transaction_history")) button(15, Items.PAPER, "Transactions", ChatFormatting.WHITE, "open:TRANSACTIONS", "Recent money activity.");
        if (ready("placeholders")) button(16, Items.COMPARATOR, "Placeholder Debug", ChatFormatting.LIGHT_PURPLE, "open:PLACEHOLDERS:ADMIN", "Live placeholder outputs.");
        if (ready("economy_health")) button(22, Items.REDSTONE, "Economy Health", ChatFormatting.RED, "open:ECONOMY_HEALTH", "Money totals, warnings, and hints.");
        button(20, Items.REPEATER, "Module Control Center", ChatFormatting.LIGHT_PURPLE, "open:ADMIN_MODULES", "Enable or disable major features.", "One click; no JSON editing or restart.");
        button(31, Items.BOOK, "Admin Commands", ChatFormatting.WHITE, "admin:help", "/eco give <player> <amount>", "/eco remove <player> <amount>", "/eco set <player> <amount>");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillAdminModules() {
        // Clamps a stale page to the last one, for example after modules are removed. With
        // contentPage 5 and a maxPage of 1, page 1 is drawn starting at index 28. The title adds 1
        // to both numbers so they read from 1.
        int page = Math.min(contentPage, maxPage(MODULE_OPTIONS.size()));
        int start = page * CONTENT_SLOTS.length;
        title(
                4,
                Items.REPEATER,
                "Module Control Center",
                ChatFormatting.LIGHT_PURPLE,
                "Page " + (page + 1) + " / " + (maxPage(MODULE_OPTIONS.size()) + 1),
                "Click a module to toggle it.",
                "Changes update config.json immediately.",
                "Green = Enabled | Red = Disabled"
        );
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= MODULE_OPTIONS.size()) break;
            ModuleOption option = MODULE_OPTIONS.get(index);
            // State is read from the current config on every redraw. After a toggle the button
            // shows the saved value, not a cached one.
            boolean enabled = EcoConfig.current().modules.isEnabled(option.id());
            ChatFormatting color = enabled ? ChatFormatting.GREEN : ChatFormatting.RED;
            String state = enabled ? "Enabled" : "Disabled";
            button(
                    CONTENT_SLOTS[i],
                    option.icon(),
                    option.name() + ": " + state,
                    color,
                    "admin:module:" + option.id(),
                    option.description(),
                    enabled ? "Click to disable." : "Click to enable.",
                    "Saved immediately; no restart needed."
            );
        }
        pageButtons(Page.ADMIN_MODULES, MODULE_OPTIONS.size(), "");
        backButton(Page.ADMIN);
        closeButton();
    }
}

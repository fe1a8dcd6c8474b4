package tamir.schooleco;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Items;

/**
 * Chest menu that draws one page per fill method and remembers which action string each slot
 * triggers, so a click can be resolved by slot number alone.
 */
public class EcoMenu extends ChestMenu {
    // Inner slots of the chest grid, excluding the border row and columns.
    private static final int[] CONTENT_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31,
            32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
    private final ServerPlayer owner;
    private final Page page;
    private final String payload;
    /**
     * Zero-based page index into paged lists; each page holds CONTENT_SLOTS.length (28) entries.
     */
    private int contentPage;
    /**
     * Slot to action string; a slot with no entry here does nothing when clicked.
     */
    private final Map<Integer, String> actions = new HashMap<>();

    private void fillPlaceholders() {
        // A rank of zero or below is shown as "None".
        int rank = SchoolEco.rank(owner.getUUID());
        LeaderboardCache.Entry top = LeaderboardCache.top(1);
        String[][] rows = {{"%simpleeco_balance%", Long.toString(SchoolEco.balance(owner.getUUID()))},
                {"%simpleeco_balance_formatted%", MoneyUtil.money(SchoolEco.balance(owner.getUUID()))},
                {"%simpleeco_balance_short%", MoneyUtil.shortFormat(SchoolEco.balance(owner.getUUID()))},
                {"%simpleeco_rank%", rank <= 0 ? "None" : Integer.toString(rank)},
                {"%simpleeco_top_1_name%", top == null ? "None" : top.name()},
                {"%simpleeco_top_1_balance%", top == null ? "0" : MoneyUtil.money(top.balance())},
                {"%simpleeco_total_earned%",
                        MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalEarned, owner.getUUID()))},
                {"%simpleeco_total_spent%", MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalSpent, owner.getUUID()))},
                {"%simpleeco_items_sold%", Long.toString(SchoolEco.stat(SchoolEco.DATA.itemsSold, owner.getUUID()))},
                {"%simpleeco_current_job%", SchoolEco.stringStat(SchoolEco.DATA.currentJobs, owner.getUUID(), "None")},
                {"%simpleeco_home_count%",
                        Integer.toString(SchoolEco.DATA.multiHomes.getOrDefault(owner.getStringUUID(), Map.of()).size())},
                {"%simpleeco_team_name%", teamName()},
                {"%simpleeco_auction_listings%",
                        Long.toString(SchoolEco.stat(SchoolEco.DATA.auctionsCompleted, owner.getUUID()))},
                {"%simpleeco_orders_completed%",
                        Long.toString(SchoolEco.stat(SchoolEco.DATA.ordersCompleted, owner.getUUID()))},
                {"%simpleeco_daily_streak%", Long.toString(SchoolEco.stat(SchoolEco.DATA.dailyStreak, owner.getUUID()))},
                {"%simpleeco_market_event%", SchoolEco.moduleEnabled("dynamic_market") ? "Dynamic Market" : "Disabled"},
                {"%simpleeco_market_trend_diamond%", SchoolEco.moduleEnabled("dynamic_market") ? "Stable" : "Disabled"},
                {"%simpleeco_bank_balance%",
                        MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.bankBalances, owner.getUUID()))}};
        title(4, Items.COMPARATOR, "Placeholder Debug", ChatFormatting.LIGHT_PURPLE, "Green entries are producing output.");
        // Caps the rows at the 28 content slots, and any rows past that are not shown. The 18 rows
        // here fit.
        int limit = Math.min(CONTENT_SLOTS.length, rows.length);
        for (int i = 0; i < limit; ++i) {
            // A null action makes these display-only entries.
            button(CONTENT_SLOTS[i], Items.PAPER, rows[i][0], ChatFormatting.GREEN, null, "Output: " + rows[i][1]);
        }
        // equals is called on the literal, so a null payload falls through to SETTINGS.
        backButton("ADMIN".equals(payload) ? Page.ADMIN : Page.SETTINGS);
        closeButton();
    }

    private void fillTransactions() {
        // Runs before recentTransactions is read, because the size and get calls below touch that
        // list directly.
        SchoolEco.DATA.fixNulls();
        title(4, Items.PAPER, "Transaction History", ChatFormatting.WHITE, "Newest entries first.");
        // Index of the first entry on this page. For example, page 2 starts at 2 * 28 = 56 and
        // labels its first button "Transaction 57".
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; ++i) {
            int index = start + i;
            // Stops at the end of the list, so the last page may be only partly filled.
            if (index >= SchoolEco.DATA.recentTransactions.size()) {
                break;
            }
            button(CONTENT_SLOTS[i], Items.PAPER, "Transaction " + (index + 1), ChatFormatting.WHITE, null, SchoolEco.DATA.recentTransactions.get(index));
        }
        if (SchoolEco.DATA.recentTransactions.isEmpty()) {
            title(22, Items.PAPER, "No Transactions Yet", ChatFormatting.GRAY);
        }
        pageButtons(Page.TRANSACTIONS, SchoolEco.DATA.recentTransactions.size(), "");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillBank() {
        long wallet = SchoolEco.balance(owner.getUUID());
        long bank = SchoolEco.stat(SchoolEco.DATA.bankBalances, owner.getUUID());
        title(4, Items.ENDER_CHEST, "Bank", ChatFormatting.BLUE, "Wallet: " + MoneyUtil.money(wallet), "Bank: " + MoneyUtil.money(bank));
        button(19, EcoItems.dye("lime"), "Deposit 1,000", ChatFormatting.GREEN, "bank:deposit:1000");
        button(20, EcoItems.concrete("lime"), "Deposit 10,000", ChatFormatting.GREEN, "bank:deposit:10000");
        button(21, Items.EMERALD_BLOCK, "Deposit All", ChatFormatting.GREEN, "bank:deposit:all");
        button(23, EcoItems.dye("orange"), "Withdraw 1,000", ChatFormatting.GOLD, "bank:withdraw:1000");
        button(24, EcoItems.concrete("orange"), "Withdraw 10,000", ChatFormatting.GOLD, "bank:withdraw:10000");
        button(25, Items.GOLD_BLOCK, "Withdraw All", ChatFormatting.GOLD, "bank:withdraw:all");
        button(31, Items.PAPER, "Bank History", ChatFormatting.WHITE, "open:TRANSACTIONS", "View recent deposits and withdrawals.");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillDaily() {
        long today = today();
        long last = SchoolEco.stat(SchoolEco.DATA.lastDailyClaim, owner.getUUID());
        long streak = SchoolEco.stat(SchoolEco.DATA.dailyStreak, owner.getUUID());
        // Days are compared as whole day numbers from today(), so equality means a claim was
        // already made this day.
        boolean claimed = last == today;
        // Yesterday's claim extends the streak, a claim today keeps it, and any older or absent
        // claim resets it to 1. For example, last = today - 1 with streak 4 gives 5, while last =
        // today - 3 gives 1.
        long nextStreak = last == today - 1L ? streak + 1L : claimed ? streak : 1L;
        long reward = dailyReward(nextStreak);
        title(4, Items.SUNFLOWER, "Daily Rewards", ChatFormatting.GOLD, "Streak: " + streak, claimed ? "Claimed today" : "Next reward: " + MoneyUtil.money(reward));
        // Once claimed the button gets a null action, so clicking it again has no effect until the
        // day changes.
        button(22, claimed ? EcoItems.dye("gray") : EcoItems.dye("lime"), claimed ? "Already Claimed" : "Claim Daily Reward", claimed ? ChatFormatting.GRAY : ChatFormatting.GREEN, claimed ? null : "daily:claim", claimed ? "Come back tomorrow." : "Adds money and updates streak.");
        // The schedule lore is fixed text and is not computed from dailyReward.
        button(31, Items.PAPER, "Reward Schedule", ChatFormatting.WHITE, null, "Day 1: " + MoneyUtil.money(500L), "Day 2: " + MoneyUtil.money(650L), "Day 3: " + MoneyUtil.money(800L), "Day 7: " + MoneyUtil.money(3000L));
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillHomes() {
        title(4, EcoItems.bed("red"), "Homes", ChatFormatting.GREEN, "Three safe home slots.", "Teleport uses warmup settings.");
        homeButton(19, 28, 1);
        homeButton(21, 30, 2);
        homeButton(23, 32, 3);
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * With no saved home, only a "set" button is drawn. With a home, a teleport button is drawn
     * plus a delete button at deleteSlot, one row (9 slots) below.
     */
    private void homeButton(int slot, int deleteSlot, int number) {
        HomePosition home = getHome(number);
        if (home == null) {
            button(slot, EcoItems.bed("gray"), "Set Home " + number, ChatFormatting.GRAY, "home:set:" + number, "Uses your current location.");
        } else {
            button(slot, EcoItems.bed("lime"), "Home " + number, ChatFormatting.GREEN, "home:go:" + number, "Level: " + home.world, "X: " + Math.round(home.x), "Y: " + Math.round(home.y), "Z: " + Math.round(home.z));
            // Deleting goes through a confirmation page that carries the home number as its
            // payload, not straight to home:delete.
            button(deleteSlot, EcoItems.dye("red"), "Delete Home " + number, ChatFormatting.RED, "open:HOME_DELETE:" + number, "Requires confirmation.");
        }
    }

    private void fillHomeDelete() {
        // payload is the home number passed from the delete button. This page has no back or close
        // button, so Cancel is the way back to HOMES.
        title(4, EcoItems.bed("red"), "Delete Home " + this.payload + "?", ChatFormatting.RED, "This cannot be undone.");
        button(21, EcoItems.concrete("lime"), "Confirm", ChatFormatting.GREEN, "home:delete:" + this.payload);
        button(23, EcoItems.concrete("red"), "Cancel", ChatFormatting.RED, "open:HOMES");
    }

    private void fillTeleport() {
        title(4, Items.ENDER_PEARL, "Teleport", ChatFormatting.AQUA, "Cooldown: " + TeleportManager.cooldownRemainingSeconds(owner) + "s");
        button(20, Items.PLAYER_HEAD, "Request Player", ChatFormatting.AQUA, "open:TP_PLAYERS", "Send a TPA request.");
        button(22, Items.WRITABLE_BOOK, "Incoming Requests", ChatFormatting.YELLOW, "open:TP_INCOMING", "Pending: " + TeleportManager.incomingRequests(owner).size());
        button(24, Items.PAPER, "Sent Requests", ChatFormatting.WHITE, "open:TP_SENT", "Pending: " + TeleportManager.sentRequests(owner).size());
        button(31, Items.COMPASS, "Teleport To Spawn", ChatFormatting.GREEN, "tp:spawn", "Uses teleport warmup.");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillTeleportPlayers() {
        List<ServerPlayer> targets = onlineTargets();
        title(4, Items.PLAYER_HEAD, "Teleport To Player", ChatFormatting.AQUA, "Choose an online player.");
        // At most 28 players are listed, and this page has no paging for the rest.
        int count = Math.min(CONTENT_SLOTS.length, targets.size());
        for (int i = 0; i < count; ++i) {
            ServerPlayer target = targets.get(i);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, target.getName().getString(), ChatFormatting.AQUA, "tpa:" + target.getStringUUID(), "Level: " + target.level().dimension().identifier().getPath(), "Distance: " + Math.round(this.owner.distanceTo(target)) + " blocks");
        }
        if (targets.isEmpty()) {
            title(22, Items.PLAYER_HEAD, "No Players Online", ChatFormatting.GRAY);
        }
        backButton(Page.TELEPORT);
        closeButton();
    }

    private void fillIncomingTeleports() {
        List<TeleportManager.TpRequestView> requests = TeleportManager.incomingRequests(owner);
        title(4, Items.WRITABLE_BOOK, "Incoming Requests", ChatFormatting.YELLOW);
        if (requests.isEmpty()) {
            title(22, Items.PAPER, "No Incoming Requests", ChatFormatting.GRAY);
        } else {
            // Only the first incoming request is shown. The Accept and Deny actions carry no
            // requester, so they refer to whichever request the handler picks.
            TeleportManager.TpRequestView request = requests.get(0);
            title(13, Items.PLAYER_HEAD, request.requester().getName().getString(), ChatFormatting.AQUA, "Expires in " + request.secondsRemaining() + "s");
            button(21, EcoItems.concrete("lime"), "Accept", ChatFormatting.GREEN, "tp:accept");
            button(23, EcoItems.concrete("red"), "Deny", ChatFormatting.RED, "tp:deny");
        }
        backButton(Page.TELEPORT);
        closeButton();
    }

    private void fillSentTeleports() {
        List<TeleportManager.TpRequestView> requests = TeleportManager.sentRequests(owner);
        title(4, Items.PAPER, "Sent Requests", ChatFormatting.WHITE);
        if (requests.isEmpty()) {
            title(22, Items.PAPER, "No Sent Requests", ChatFormatting.GRAY);
        } else {
            // Only the first sent request is shown, and tp:cancel carries no target.
            TeleportManager.TpRequestView request = requests.get(0);
            title(13, Items.PLAYER_HEAD, request.target().getName().getString(), ChatFormatting.AQUA, "Expires in " + request.secondsRemaining() + "s");
            button(22, EcoItems.concrete("red"), "Cancel Request", ChatFormatting.RED, "tp:cancel");
        }
        backButton(Page.TELEPORT);
        closeButton();
    }

    private void fillEconomyHealth() {
        // The snapshot is rebuilt from current balances and prices each time this page is filled.
        EconomySnapshot snapshot = EconomyAnalyzer.snapshot(SchoolEco.playerBalances(), PriceManager.allPrices(), EconomyBotManager.config());
        LeaderboardCache.Entry richest = LeaderboardCache.top(1);
        title(4, Items.REDSTONE, "Economy Health", ChatFormatting.RED, "Status: " + snapshot.inflationLevel);
        button(19, Items.GOLD_BLOCK, "Server Money", ChatFormatting.GOLD, null, "Total: " + MoneyUtil.money(snapshot.totalMoney), "Average: " + MoneyUtil.money(snapshot.averageBalance), "Median: " + MoneyUtil.money(snapshot.medianBalance));
        button(21, Items.PLAYER_HEAD, "Richest Player", ChatFormatting.YELLOW, null, richest == null ? "None" : richest.name(), richest == null ? MoneyUtil.money(0L) : MoneyUtil.money(richest.balance()));
        // Sums every entry in todayEarned.
        button(23, Items.EMERALD, "Money Created Today", ChatFormatting.GREEN, null, MoneyUtil.money(EcoMenu.sum(SchoolEco.DATA.todayEarned)));
        button(25, Items.CHEST, "Top Sold Item", ChatFormatting.AQUA, null, this.topLastSaleItem());
        button(31, Items.PAPER, "Suggestion", ChatFormatting.WHITE, null, this.healthSuggestion(snapshot));
        backButton(Page.ADMIN);
        closeButton();
    }

    private void fillBackups() {
        title(4, Items.CHEST, "Data Backup", ChatFormatting.GOLD, "Backups copy JSON data files.");
        button(20, EcoItems.dye("lime"), "Create Backup Now", ChatFormatting.GREEN, "admin:backup", "Saves data first, then copies files.");
        // With no config directory there is nothing to list, and the "No Backups Yet" entry is
        // shown.
        Path root = SchoolEco.configDir() == null ? null : SchoolEco.configDir().resolve("backups");
        List<String> backups = new ArrayList<>();
        if (root != null && Files.isDirectory(root)) {
            // Newest five backup folders, by name in reverse order.
            try (Stream<Path> paths = Files.list(root)) {
                paths.filter(Files::isDirectory).map(path -> path.getFileName().toString()).sorted(Comparator.reverseOrder()).limit(5L).forEach(backups::add);
            } catch (IOException ignored) {
            }
        }
        // This is also empty when listing the folder throws, since the IOException is swallowed.
        if (backups.isEmpty()) {
            title(24, Items.PAPER, "No Backups Yet", ChatFormatting.GRAY);
        } else {
            for (int i = 0; i < backups.size(); ++i) {
                // Starting at CONTENT_SLOTS[7] puts backups on the second content row (slots 19 to
                // 23), and limit(5) keeps the index within that row.
                button(CONTENT_SLOTS[7 + i], Items.PAPER, backups.get(i), ChatFormatting.WHITE, null, "Stored in config/simpleeco/backups.");
            }
        }
        backButton(Page.ADMIN);
        closeButton();
    }

    private void handleClick(int slot, int mouseButton, ServerPlayer clicker) {
        // Only the player the menu was opened for may trigger its actions.
        if (!clicker.getUUID().equals(this.owner.getUUID())) {
            return;
        }
        String action = this.actions.get(slot);
        // Missing or blank actions are ignored, which covers display-only buttons.
        if (action == null || action.isBlank()) {
            return;
        }
        try {
            this.handleAction(action);
        } catch (CommandSyntaxException e) {
            this.owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("players_only")));
            SchoolEco.LOGGER.warn("Menu action {} failed player validation for {}.", new Object[]{action, this.owner.getName().getString(), e});
        } catch (RuntimeException | LinkageError error) {
            this.owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_action_failed")));
            Throwable throwable = error;
            SchoolEco.LOGGER.error("Menu action {} failed for {} on page {}.", new Object[]{action, this.owner.getName().getString(), this.page, throwable});
        }
    }
}

/*
 * Drives the automatic price bot from server ticks and admin commands, using static state: the
 * active config, its file path, the next scheduled update time, a tick counter and the last
 * applied snapshot. load must run first because saveConfig and reload do nothing until configFile
 * is set. runUpdate is the single path for scheduled, forced and simulated updates. It builds an
 * EconomySnapshot from player balances and current prices, asks DynamicPriceCalculator for
 * changes, and, unless simulating, applies them, records statistics in SchoolEco.DATA, saves and
 * appends to history. onWorldDataReady restores smoothing state and runs a one-time repair that
 * raises prices below their original value.
 */
package tamir.schooleco;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class EconomyBotManager {
    /**
     * Until load replaces it, this is a bare default instance that has not been passed through fix
     * and holds no default rules.
     */
    private static EconomyBotConfig config = new EconomyBotConfig();
    private static Path configFile;
    /**
     * Wall-clock milliseconds, compared against System.currentTimeMillis in tick.
     */
    private static long nextUpdateMillis;
    private static int tickCounter;
    private static EconomySnapshot lastSnapshot;

    /**
     * Scheduling from the current time means the first automatic update comes one full interval
     * after load.
     */
    public static void load(Path configDir) {
        configFile = configDir.resolve("economy-bot.json");
        config = EconomyBotConfig.load(configFile);
        PriceHistoryStorage.load(configDir.resolve("economy-history.json"));
        scheduleNext(System.currentTimeMillis());
    }


    /** Restores smoothing state and performs the one-time Smart Balance repair migration. */
    public static void onWorldDataReady(Path dataDir) {
        if (SchoolEco.DATA != null) {
            EconomyAnalyzer.restoreSmoothed(
                    SchoolEco.DATA.smoothedMedianBalance,
                    SchoolEco.DATA.smoothedAverageBalance
            );
        }
        migrateSmartBalance(dataDir);
    }

    /**
     * It runs only with Smart Balance and repair both enabled, and the smartBalanceMigrated flag
     * in world data limits it to once. An empty price map marks it done without taking backups.
     */
    private static void migrateSmartBalance(Path configDir) {
        if (SchoolEco.DATA == null || !config.smartBalance || !config.repairPricesBelowOriginal) return;
        if (SchoolEco.DATA.smartBalanceMigrated) return;

        Map<String, Long> prices = PriceManager.allPrices();
        if (prices.isEmpty()) {
            SchoolEco.DATA.smartBalanceMigrated = true;
            return;
        }

        // Backups are taken before any price is written, so the pre-repair files survive.
        backupEconomyFiles(configDir);

        // Only prices below the original are raised, and the whole map is then applied. For
        // example, current 300 with original 500 becomes 500, while 600 stays.
        Map<String, Long> repaired = new LinkedHashMap<>(prices);
        int repairedCount = 0;
        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            String itemId = entry.getKey();
            if (itemId == null || config.isBlacklisted(itemId) || config.isFrozen(itemId)) continue;
            // A null stored price counts as 0, so it is raised whenever the original is positive.
            long current = entry.getValue() == null ? 0L : entry.getValue();
            long original = DynamicPriceCalculator.originalPrice(itemId, config.rule(itemId));
            if (original > 0L && current < original) {
                repaired.put(itemId, original);
                repairedCount++;
            }
        }

        if (repairedCount > 0) {
            PriceManager.applyPriceChanges(repaired);
        }
        // The flag is set and saved even when nothing was repaired, so the scan never repeats.
        SchoolEco.DATA.smartBalanceMigrated = true;
        SchoolEco.save();
        System.out.println("[SimpleEco Bot] Smart Balance migration complete. Restored " + repairedCount + " price(s) to their original value.");
    }

    /**
     * All copies share one timestamp suffix. A failed copy is logged, and it neither stops the
     * other copies nor the migration.
     */
    private static void backupEconomyFiles(Path configDir) {
        String stamp = String.valueOf(System.currentTimeMillis());
        for (String name : new String[]{"economy.json", "prices.json", "economy-history.json", "economy-bot.json"}) {
            Path source = configDir.resolve(name);
            if (!Files.exists(source)) continue;
            try {
                Path backup = configDir.resolve(name + ".pre-smartbalance-" + stamp + ".bak");
                Files.copy(source, backup, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                System.out.println("[SimpleEco Bot] Could not back up " + name + " before migration: " + e.getMessage());
            }
        }
    }

    public static EconomyBotConfig config() { return config; }

    /**
     * fix runs before every save, so values set directly on config are normalised before they
     * reach disk.
     */
    public static void saveConfig() {
        if (configFile != null) {
            config.fix();
            config.save(configFile);
        }
    }

    public static void reload() {
        if (configFile != null) {
            config = EconomyBotConfig.load(configFile);
            scheduleNext(System.currentTimeMillis());
        }
    }

    /**
     * Resetting the counter and snapshot and rescheduling from now means no stale update fires
     * right after a restart.
     */
    public static void clearServerState() {
        tickCounter = 0;
        lastSnapshot = null;
        scheduleNext(System.currentTimeMillis());
    }

    /**
     * The clock is checked on every 20th call, which is once per second at Minecraft's usual 20
     * ticks per second. The next update is scheduled from this check's time, so a late check
     * shifts the whole schedule.
     */
    public static void tick(MinecraftServer server) {
        if (server == null || !config.enabled) return;
        tickCounter++;
        if (tickCounter < 20) return;
        tickCounter = 0;
        long now = System.currentTimeMillis();
        if (now >= nextUpdateMillis) {
            runUpdate(server, false, false);
            scheduleNext(now);
        }
    }

    /**
     * Forced, so the minimum player count is ignored; simulated, so nothing is written and the
     * schedule is left unchanged.
     */
    public static EconomySnapshot simulate(MinecraftServer server) {
        return runUpdate(server, true, true);
    }

    public static EconomySnapshot runNow(MinecraftServer server) {
        EconomySnapshot snapshot = runUpdate(server, false, true);
        scheduleNext(System.currentTimeMillis());
        return snapshot;
    }

    /**
     * Returns null when world data is not loaded. A skipped update returns the snapshot with no
     * changes and leaves prices untouched.
     */
    private static EconomySnapshot runUpdate(MinecraftServer server, boolean simulate, boolean forced) {
        if (SchoolEco.DATA == null) return null;
        SchoolEco.DATA.fixNulls();

        Map<String, Long> beforePrices = PriceManager.allPrices();
        EconomySnapshot snapshot = EconomyAnalyzer.snapshot(SchoolEco.playerBalances(), beforePrices, config);

        if (!forced && snapshot.playerCount < config.minimumPlayersForUpdate) {
            if (config.logEveryUpdate) System.out.println("[SchoolEco Bot] Skipped economy update. Players in balance data: " + snapshot.playerCount + "/" + config.minimumPlayersForUpdate);
            return snapshot;
        }

        List<PriceChangeResult> changes = DynamicPriceCalculator.calculate(snapshot, beforePrices, config);
        // Starting from the full price map keeps unchanged items, because applyPriceChanges
        // receives every price and not only the changed ones.
        Map<String, Long> newPrices = new LinkedHashMap<>(beforePrices);
        for (PriceChangeResult change : changes) newPrices.put(change.itemId, change.newPrice);

        snapshot.changes.addAll(changes);
        snapshot.changedPrices = changes.size();
        snapshot.pricesAfter.putAll(newPrices);

        // Prices are applied first, then the statistics and smoothed balances are copied into
        // world data and saved, so a restart restores the smoothing that produced these prices.
        if (!simulate) {
            PriceManager.applyPriceChanges(newPrices);
            SchoolEco.DATA.lastAutoPriceAdjustmentMillis = snapshot.timestampMillis;
            SchoolEco.DATA.lastAutoPriceAverageBalance = snapshot.averageBalance;
            SchoolEco.DATA.lastAutoPricePlayerCount = snapshot.playerCount;
            SchoolEco.DATA.smoothedMedianBalance = snapshot.smoothedMedianBalance;
            SchoolEco.DATA.smoothedAverageBalance = snapshot.smoothedAverageBalance;
            SchoolEco.save();
            PriceHistoryStorage.add(snapshot);
            lastSnapshot = snapshot;
            log(snapshot);
        }
        return snapshot;
    }

    public static void setEnabled(boolean enabled) {
        config.enabled = enabled;
        saveConfig();
    }

    public static void setIntervalMinutes(int minutes) {
        config.updateIntervalMinutes = Math.max(1, minutes);
        saveConfig();
        scheduleNext(System.currentTimeMillis());
    }

    public static void setTargetAverageBalance(long amount) {
        config.targetAverageBalance = Math.max(1L, amount);
        saveConfig();
    }

    public static void setMaxChangePercent(double percent) {
        config.maxPriceChangePercentPerCycle = Math.max(0.1D, Math.min(100.0D, percent));
        saveConfig();
    }

    /**
     * Both the frozen set and the rule's dynamic flag are changed, because isFrozen honours either
     * one. saveConfig's fix adds minecraft:elytra back to frozenItems, so unfreezing that item
     * leaves it in the set.
     */
    public static void freeze(String itemId) {
        config.frozenItems.add(itemId);
        EconomyBotConfig.ItemRule rule = config.itemRules.computeIfAbsent(itemId, x -> new EconomyBotConfig.ItemRule());
        rule.dynamic = false;
        saveConfig();
    }

    public static void unfreeze(String itemId) {
        config.frozenItems.remove(itemId);
        EconomyBotConfig.ItemRule rule = config.itemRules.computeIfAbsent(itemId, x -> new EconomyBotConfig.ItemRule());
        rule.dynamic = true;
        saveConfig();
    }

    public static long nextUpdateMillis() { return nextUpdateMillis; }
    public static EconomySnapshot lastSnapshot() { return lastSnapshot; }
    public static List<EconomySnapshot> recentHistory(int limit) { return PriceHistoryStorage.recent(limit); }

    /**
     * The long literal forces long arithmetic, so 60 minutes adds 3,600,000 ms without int
     * overflow.
     */
    private static void scheduleNext(long now) {
        nextUpdateMillis = now + config.updateIntervalMinutes * 60_000L;
    }

    /**
     * Reports the change with the largest absolute delta. On a tie the first one is kept, and
     * "none" is shown when every delta is zero.
     */
    private static void log(EconomySnapshot snapshot) {
        if (!config.logEveryUpdate || snapshot == null) return;
        String largest = "none";
        long largestDelta = 0L;
        for (PriceChangeResult change : snapshot.changes) {
            long delta = Math.abs(change.newPrice - change.oldPrice);
            if (delta > largestDelta) {
                largestDelta = delta;
                largest = change.itemId + " " + change.oldPrice + " -> " + change.newPrice;
            }
        }
        System.out.println("[SimpleEco Bot] Economy update completed.");
        System.out.println("Total money: " + snapshot.totalMoney);
        System.out.println("Average balance: " + snapshot.averageBalance);
        System.out.println("Inflation level: " + snapshot.inflationLevel);
        System.out.println("Changed prices: " + snapshot.changedPrices);
        System.out.println("Largest change: " + largest);
        System.out.println("Next update in: " + config.updateIntervalMinutes + " minutes");
    }

    /**
     * Builds a fresh snapshot on every call instead of reusing lastSnapshot. Remaining time is
     * truncated down and floored at zero, so 90 seconds left shows 1m and an overdue update shows
     * 0m.
     */
    public static void sendStatus(ServerPlayer player) {
        EconomySnapshot snapshot = EconomyAnalyzer.snapshot(SchoolEco.playerBalances(), PriceManager.allPrices(), config);
        long minutes = Math.max(0L, (nextUpdateMillis - System.currentTimeMillis()) / 60_000L);
        player.sendSystemMessage(SchoolEco.prefix("Bot: " + (config.enabled ? "§aON" : "§cOFF") + " §7next update in §e" + minutes + "m"));
        player.sendSystemMessage(SchoolEco.prefix("Total money: §a" + TooltipPriceFormatter.money(snapshot.totalMoney, PriceTooltipManager.config()) + " §7avg §e" + TooltipPriceFormatter.money(snapshot.averageBalance, PriceTooltipManager.config()) + " §7median §e" + TooltipPriceFormatter.money(snapshot.medianBalance, PriceTooltipManager.config())));
        player.sendSystemMessage(SchoolEco.prefix("Target average: §e" + TooltipPriceFormatter.money(config.targetAverageBalance, PriceTooltipManager.config()) + " §7inflation §e" + snapshot.inflationLevel + " §7max change §e" + config.maxPriceChangePercentPerCycle + "%"));
    }
}

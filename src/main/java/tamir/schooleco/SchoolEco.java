/*
 * Holds the mod's economy state in static fields and serves it through static methods: wallet and
 * bank balances, transfers, sale and purchase bookkeeping, player tracking and the transaction and
 * admin logs. At startup it loads the JSON config files and registers commands and event handlers.
 * When a server starts, legacy files are migrated, world data is loaded and unused accounts are
 * pruned. Each server tick drives market, currency and HUD updates and periodic autosave, but only
 * while isReady holds, and stopping saves and then resets everything. Balances are keyed by UUID
 * string, and a missing key reads as the configured starting money.
 */
package tamir.schooleco;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lifecycle handlers registered in onInitialize fire on each server start and stop, so the
 * server-scoped fields below are reset both in initializeServerData and in the stopped handler.
 */
public class SchoolEco implements ModInitializer {
    public static final String MOD_ID = "schooleco";
    public static final String CONFIG_FOLDER = "simpleeco";
    public static final String PLACEHOLDER_ID = "simpleeco";
    public static final long START_MONEY = 1000L;
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Replaced wholesale on server start, reload and stop, so callers should read the field each
     * time rather than keep the reference.
     */
    public static EconomyData DATA = new EconomyData();
    /**
     * Null outside a running world; save() returns false and isReady fails while it is null.
     */
    private static EconomyStorage storage;
    /**
     * Set on server start and on every tick, cleared after stop; nameFor and isOnline use it for
     * online lookups.
     */
    private static MinecraftServer currentServer;
    private static Path configDir;
    /**
     * Counts only ready ticks since the last autosave; compared against the interval derived from
     * autosaveSeconds.
     */
    private static int autosaveTicks;
    /**
     * Counts ticks toward the five-second sidebar refresh, whether or not the hud module is
     * enabled.
     */
    private static int hudTicks;
    /**
     * Maps UUID string to the epoch-millis join time, held in memory only, so it is empty after
     * every restart.
     */
    private static final Map<String, Long> sessionStarts = new HashMap<>();

    @Override
    public void onInitialize() {
        // Computed once here; initializeServerData and migrateLegacyEconomyToWorld rely on it, and
        // reloadConfigs recomputes it if it is null.
        configDir = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FOLDER);
        EcoConfig.load(configDir.resolve("config.json"));
        EcoMessages.load(configDir.resolve("messages.json"));
        PriceManager.load(configDir.resolve("prices.json"));
        PriceTooltipManager.load(configDir.resolve("price-tooltips.json"));
        EconomyBotManager.load(configDir);
        // Packet and sync registration come before the listener below, which rebroadcasts prices
        // to online players on each price change.
        PriceSyncPacket.register();
        PriceSyncManager.register();
        PriceManager.setChangeListener(PriceSyncManager::broadcastToOnlinePlayers);
        EcoCommands.register();
        FeatureCommands.register();
        EcoPlaceholders.register();
        SocialManager.register();
        TeleportManager.register();
        ShopCreationManager.register();

        ServerLifecycleEvents.SERVER_STARTING.register(SchoolEco::initializeServerData);
        ServerLifecycleEvents.SERVER_STARTED.register(server -> LOGGER.info(
            "Simple Eco server initialization complete (mode={}).",
            server.isDedicatedServer() ? "dedicated" : "integrated"));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> recordPlayer(handler.getPlayer()));
        // On disconnect, any open sell box is sold first, while the player's menu is still
        // reachable, then pending shop creation is dropped and last-seen is stored.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            AbstractContainerMenu menu = handler.getPlayer().containerMenu;
            if (menu instanceof SellBoxMenu box) box.sellOnLeave(handler.getPlayer());
            ShopCreationManager.clear(handler.getPlayer().getUUID());
            recordDisconnect(handler.getPlayer());
        });
        // Because currentServer is assigned just before the check, readiness here comes down to
        // storage and DATA being set, which holds only between initializeServerData and shutdown.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            currentServer = server;
            if (!isReady(server)) return;
            autosaveTicks++;
            if (DATA != null) {
                DATA.fixNulls();
            }
            if (moduleEnabled("dynamic_market")) {
                EconomyBotManager.tick(server);
            }
            CurrencyManager.tick(server);
            // At 20 ticks per second, 100 ticks refreshes each online player's sidebar about every
            // five seconds.
            hudTicks++;
            if (hudTicks >= 100) {
                hudTicks = 0;
                if (moduleEnabled("hud") && DATA != null) {
                    for (ServerPlayer player : server.getPlayerList().getPlayers()) SidebarManager.update(player);
                }
            }
            // The interval is read every tick, so config reloads apply at once; autosaveSeconds
            // below 30 is raised to 30, e.g. 10 gives 600 ticks and 120 gives 2400.
            int interval = Math.max(30, EcoConfig.current().autosaveSeconds) * 20;
            if (autosaveTicks >= interval) {
                autosaveTicks = 0;
                save();
            }
        });
        // Saving on stopping happens before the stopped handler clears storage, after which save()
        // could no longer write.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
        // Resets all server-scoped state so a later server start in the same process begins from
        // an empty economy.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            currentServer = null;
            storage = null;
            DATA = new EconomyData();
            sessionStarts.clear();
            autosaveTicks = 0;
            hudTicks = 0;
            CurrencyManager.clearServerState();
            TeleportManager.clearServerState();
            ShopCreationManager.clearAll();
            EconomyBotManager.clearServerState();
            LeaderboardCache.invalidate();
            LOGGER.info("Cleared Simple Eco server-scoped state after shutdown.");
        });
        LOGGER.info("Simple Eco common initialization loaded for environment {}.",
            FabricLoader.getInstance().getEnvironmentType());
    }

    /**
     * Runs on server starting, in an order that matters: reset state, move legacy config data into
     * players.json, copy that into the world file if needed, load and normalize, reset period
     * counters, prune ghost accounts, and only then hand the world data folder to the bot manager.
     */
    private static void initializeServerData(MinecraftServer server) {
        currentServer = server;
        storage = null;
        DATA = new EconomyData();
        sessionStarts.clear();
        autosaveTicks = 0;
        hudTicks = 0;

        // The first migration feeds the second: schooleco/data.json becomes players.json, which
        // can then be copied into the world's data folder.
        Path legacyPlayersFile = configDir.resolve("players.json");
        migrateLegacyData(legacyPlayersFile);

        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        Path worldDataFile = worldRoot.resolve("data").resolve(CONFIG_FOLDER).resolve("economy.json");
        migrateLegacyEconomyToWorld(legacyPlayersFile, worldDataFile);

        storage = new EconomyStorage(worldDataFile);
        // A null load result is replaced with an empty EconomyData so every later method can rely
        // on DATA being set.
        DATA = storage.load();
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        applyModuleCompatibilityFlags();
        ensurePeriodKeys();
        LeaderboardCache.invalidate();
        // Saves only when something was removed, so a clean load writes nothing at startup.
        int ghosts = removeGhostAccounts();
        if (ghosts > 0) {
            LOGGER.info("Removed {} unused account(s) that name lookups had created.", ghosts);
            LeaderboardCache.invalidate();
            save();
        }
        LOGGER.info("Initialized Simple Eco {} world data at {} ({} tracked balances).",
            server.isDedicatedServer() ? "dedicated-server" : "integrated-server",
            worldDataFile.toAbsolutePath(), DATA.balances.size());
        EconomyBotManager.onWorldDataReady(worldRoot.resolve("data").resolve(CONFIG_FOLDER));
    }

    /**
     * Returns false when no world is active; otherwise the period keys are brought up to date
     * before the data is passed to storage.save, whose result is returned.
     */
    public static boolean save() {
        if (storage == null || DATA == null) return false;
        DATA.fixNulls();
        ensurePeriodKeys();
        return storage.save(DATA);
    }
    public static MinecraftServer currentServer() { return currentServer; }
    public static Path configDir() { return configDir; }
    public static Path worldDataFile() { return storage == null ? null : storage.file(); }
    /**
     * Also rejects a server other than the one whose data is loaded.
     */
    public static boolean isReady(MinecraftServer server) { return server != null && server == currentServer && storage != null && DATA != null; }

    /**
     * Replaces DATA with whatever storage.load returns, so in-memory changes made without save()
     * are dropped; with no active world the current DATA is kept. Prices are reloaded before the
     * broadcast so clients receive the new values.
     */
    public static void reloadConfigs() {
        if (configDir == null) configDir = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FOLDER);
        EcoConfig.load(configDir.resolve("config.json"));
        EcoMessages.load(configDir.resolve("messages.json"));
        DATA = storage == null ? DATA : storage.load();
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        applyModuleCompatibilityFlags();
        ensurePeriodKeys();
        PriceManager.load(configDir.resolve("prices.json"));
        PriceTooltipManager.load(configDir.resolve("price-tooltips.json"));
        EconomyBotManager.reload();
        PriceSyncManager.broadcastToOnlinePlayers();
        LeaderboardCache.invalidate();
        LOGGER.info("Reloaded Simple Eco configuration and world economy data from {}.",
            storage == null ? "no active world" : storage.file());
    }

    /**
     * Read from config on each call, so a reload changes the default for every account that has no
     * stored balance; START_MONEY is not used here.
     */
    public static long startingMoney() { return EcoConfig.current().startingMoney; }

    /**
     * An unknown UUID reads as the starting money without storing an entry, and a null UUID reads
     * as zero.
     */
    public static synchronized long balance(UUID uuid) {
        if (uuid == null) return 0L;
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        return DATA.balances.getOrDefault(uuid.toString(), startingMoney());
    }
    public static String balanceText(UUID uuid) { return MoneyUtil.money(balance(uuid)); }
    public static String formatMoney(long amount) { return MoneyUtil.money(amount); }

    /**
     * Unless negative balances are allowed, the amount is clamped at zero, so setting -50 stores
     * 0. Each call saves immediately.
     */
    public static synchronized void setBalance(UUID uuid, long amount) {
        if (uuid == null) return;
        if (DATA == null) DATA = new EconomyData();
        DATA.fixNulls();
        long value = EcoConfig.current().allowNegativeBalances ? amount : Math.max(0L, amount);
        DATA.balances.put(uuid.toString(), value);
        LeaderboardCache.invalidate();
        save();
    }

    /**
     * Non-positive amounts are ignored; addRaw saturates instead of overflowing, and the full
     * requested amount counts toward totalEarned.
     */
    public static synchronized void add(UUID uuid, long amount) {
        if (amount <= 0) return;
        addRaw(uuid, amount);
        bumpStat(DATA.totalEarned, uuid, amount);
        save();
    }

    /**
     * Returns how much was really taken. With 300 held and 500 requested, negatives off gives 0
     * and returns 300; negatives on gives -200 and returns 500.
     */
    public static synchronized long remove(UUID uuid, long amount) {
        if (amount <= 0) return 0L;
        long before = balance(uuid);
        long after = EcoConfig.current().allowNegativeBalances ? before - amount : Math.max(0L, before - amount);
        setBalance(uuid, after);
        return before - after;
    }

    /**
     * All-or-nothing: fails without changing anything when the balance is short. The check and
     * removal share one lock, and the nested synchronized calls reenter it.
     */
    public static synchronized boolean take(UUID uuid, long amount) {
        if (amount <= 0) return false;
        if (balance(uuid) < amount) return false;
        remove(uuid, amount);
        return true;
    }

    /**
     * Self-payments and non-positive amounts are refused; the money move itself is delegated to
     * DATA.transferBalance, and stats, log and save happen only when it reports success.
     */
    public static synchronized boolean transfer(ServerPlayer sender, ServerPlayer target, long amount) {
        if (amount <= 0 || sender == null || target == null || sender.getUUID().equals(target.getUUID())) return false;
        if (!DATA.transferBalance(sender.getUUID(), target.getUUID(), amount, startingMoney())) {
            return false;
        }
        LeaderboardCache.invalidate();
        bumpStat(DATA.totalSpent, sender.getUUID(), amount);
        bumpStat(DATA.moneySent, sender.getUUID(), amount);
        bumpStat(DATA.totalEarned, target.getUUID(), amount);
        bumpStat(DATA.moneyReceived, target.getUUID(), amount);
        recordTransaction(sender.getName().getString() + " paid " + target.getName().getString() + " " + MoneyUtil.money(amount));
        save();
        return true;
    }

    /**
     * Moves min(wallet, requested, room left in the bank) from wallet to bank; e.g. wallet 500,
     * bank 100, request 800 moves 500, leaving wallet 0 and bank 600. A zero or negative wallet
     * moves nothing, and capping by Long.MAX_VALUE - bank keeps bank + amount from overflowing.
     */
    public static synchronized long depositToBank(UUID uuid, long requested) {
        if (uuid == null || requested <= 0) return 0L;
        DATA.fixNulls();
        String key = uuid.toString();
        long wallet = balance(uuid);
        long bank = Math.max(0L, DATA.bankBalances.getOrDefault(key, 0L));
        long capacity = Long.MAX_VALUE - bank;
        long amount = Math.min(Math.min(wallet, requested), capacity);
        if (amount <= 0) return 0L;
        DATA.balances.put(key, wallet - amount);
        DATA.bankBalances.put(key, bank + amount);
        LeaderboardCache.invalidate();
        save();
        return amount;
    }

    /**
     * Mirror of depositToBank: a negative stored bank value is treated as empty, and the capacity
     * keeps wallet + amount within a long; a negative wallet counts as zero when the room is
     * computed.
     */
    public static synchronized long withdrawFromBank(UUID uuid, long requested) {
        if (uuid == null || requested <= 0) return 0L;
        DATA.fixNulls();
        String key = uuid.toString();
        long wallet = balance(uuid);
        long bank = Math.max(0L, DATA.bankBalances.getOrDefault(key, 0L));
        long capacity = Long.MAX_VALUE - Math.max(0L, wallet);
        long amount = Math.min(Math.min(bank, requested), capacity);
        if (amount <= 0) return 0L;
        DATA.bankBalances.put(key, bank - amount);
        DATA.balances.put(key, wallet + amount);
        LeaderboardCache.invalidate();
        save();
        return amount;
    }

    /**
     * Period keys are refreshed first so that a new day or week clears the old counters before
     * this sale is added. An itemCount of zero or less leaves itemsSold unchanged, because
     * bumpStat ignores it.
     */
    public static synchronized void recordSale(ServerPlayer player, String itemName, long itemCount, long value) {
        if (player == null || value <= 0L) return;
        UUID uuid = player.getUUID();
        String key = uuid.toString();
        ensurePeriodKeys();
        addRaw(uuid, value);
        bumpStat(DATA.totalEarned, uuid, value);
        bumpStat(DATA.todayEarned, uuid, value);
        bumpStat(DATA.weeklyEarned, uuid, value);
        bumpStat(DATA.itemsSold, uuid, itemCount);
        DATA.lastSaleValue.put(key, value);
        DATA.lastSaleItem.put(key, itemName == null || itemName.isBlank() ? "Unknown Item" : itemName);
        recordTransaction(player.getName().getString() + " sold " + itemCount + " items for " + MoneyUtil.money(value));
        save();
    }

    /**
     * Moves no money; it only records spending and logs. Zero-value purchases are logged, but only
     * positive purchases in the "money" currency count toward totalSpent.
     */
    public static synchronized void recordPurchase(
        ServerPlayer player,
        String itemName,
        int itemCount,
        long value,
        String currencyId
    ) {
        if (player == null || itemCount <= 0 || value < 0) return;
        DATA.fixNulls();
        if ("money".equals(CurrencyManager.normalize(currencyId)) && value > 0) {
            bumpStat(DATA.totalSpent, player.getUUID(), value);
        }
        recordTransaction(player.getName().getString() + " bought " + itemCount + "x "
            + (itemName == null || itemName.isBlank() ? "Unknown Item" : itemName)
            + " for " + CurrencyManager.format(currencyId, value));
        save();
    }

    /**
     * Returns zero for a null map, null UUID or missing entry.
     */
    public static long stat(Map<String, Long> stats, UUID uuid) {
        if (stats == null || uuid == null) return 0L;
        return stats.getOrDefault(uuid.toString(), 0L);
    }

    /**
     * Blank stored strings fall back just like missing ones.
     */
    public static String stringStat(Map<String, String> stats, UUID uuid, String fallback) {
        if (stats == null || uuid == null) return fallback;
        String value = stats.get(uuid.toString());
        return value == null || value.isBlank() ? fallback : value;
    }

    public static boolean moduleEnabled(String module) {
        return EcoConfig.current().modules.isEnabled(module);
    }

    /**
     * Keeps the legacy public economy booleans consistent with the live
     * module configuration.
     */
    public static void applyModuleCompatibilityFlags() {
        // With no data loaded there is nothing to sync, and the flags are set again by
        // initializeServerData and reloadConfigs.
        if (DATA == null) return;
        DATA.sellingEnabled = moduleEnabled("selling");
        DATA.shopEnabled = moduleEnabled("player_shops");
    }

    /**
     * firstSeen keeps the earliest join while lastSeen and the session start move each time;
     * creating the balance entry, together with firstSeen, exempts the player from ghost-account
     * removal.
     */
    public static void recordPlayer(ServerPlayer player) {
        if (player == null || DATA == null) return;
        DATA.fixNulls();
        long now = System.currentTimeMillis();
        String uuid = player.getStringUUID();
        DATA.playerNames.put(uuid, player.getName().getString());
        DATA.firstSeen.putIfAbsent(uuid, now);
        DATA.lastSeen.put(uuid, now);
        sessionStarts.put(uuid, now);
        DATA.getOrCreateBalance(player.getUUID(), startingMoney());
        LeaderboardCache.invalidate();
        save();
    }

    /**
     * Removing the session start makes sessionStartedAt return 0 for this player until the next
     * join.
     */
    public static void recordDisconnect(ServerPlayer player) {
        if (player == null || DATA == null) return;
        DATA.fixNulls();
        DATA.lastSeen.put(player.getStringUUID(), System.currentTimeMillis());
        sessionStarts.remove(player.getStringUUID());
        save();
    }

    /**
     * Returns 0 for players with no recorded join in the current server run.
     */
    public static long sessionStartedAt(UUID uuid) {
        if (uuid == null) return 0L;
        return sessionStarts.getOrDefault(uuid.toString(), 0L);
    }

    /**
     * add and remove report whether the collection changed, so the leaderboard is invalidated and
     * data saved only on a real change.
     */
    public static synchronized void setSystemAccount(UUID uuid, boolean system) {
        if (uuid == null || DATA == null) return;
        DATA.fixNulls();
        boolean changed = system ? DATA.systemAccounts.add(uuid.toString()) : DATA.systemAccounts.remove(uuid.toString());
        if (changed) {
            LeaderboardCache.invalidate();
            save();
        }
    }

    /**
     * Copies DATA to a local so the field being replaced between the checks cannot change the
     * outcome.
     */
    public static boolean isSystemAccount(String uuid) {
        EconomyData data = DATA;
        return uuid != null && data != null && data.systemAccounts != null && data.systemAccounts.contains(uuid);
    }

    /**
     * Returns a new map, so callers may modify it; system accounts are left out.
     */
    public static Map<String, Long> playerBalances() {
        Map<String, Long> out = new HashMap<>();
        if (DATA == null) return out;
        DATA.fixNulls();
        for (Map.Entry<String, Long> entry : DATA.balances.entrySet()) {
            if (!isSystemAccount(entry.getKey())) out.put(entry.getKey(), entry.getValue());
        }
        return out;
    }

    /**
     * Removes balances that were never seen online, are not system accounts, hold exactly the
     * current starting money, have a zero bank balance and no earned, spent, sold, sent or
     * received stats. It iterates over a copy of the keys so entries can be removed during the
     * loop. If the starting money in config changed, such accounts no longer match and are kept.
     */
    private static int removeGhostAccounts() {
        if (DATA == null) return 0;
        DATA.fixNulls();
        long start = startingMoney();
        int removed = 0;
        for (String key : new ArrayList<>(DATA.balances.keySet())) {
            if (DATA.firstSeen.containsKey(key) || DATA.lastSeen.containsKey(key) || isSystemAccount(key)) continue;
            Long balance = DATA.balances.get(key);
            if (balance == null || balance != start) continue;
            if (DATA.bankBalances.getOrDefault(key, 0L) != 0L) continue;
            if (DATA.totalEarned.containsKey(key) || DATA.totalSpent.containsKey(key) || DATA.itemsSold.containsKey(key)
                || DATA.moneySent.containsKey(key) || DATA.moneyReceived.containsKey(key)) continue;
            DATA.balances.remove(key);
            DATA.playerNames.remove(key);
            removed++;
        }
        return removed;
    }

    /**
     * Looks for an online player first, then the saved name, then uses a fixed fallback; a string
     * that is not a valid UUID skips the online lookup instead of throwing.
     */
    public static String nameFor(String uuidString) {
        if (uuidString == null || uuidString.isBlank()) return "Unknown Player";
        MinecraftServer server = currentServer;
        if (server != null) {
            try {
                ServerPlayer online = server.getPlayerList().getPlayer(UUID.fromString(uuidString));
                if (online != null) return online.getName().getString();
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (DATA != null) {
            DATA.fixNulls();
            String saved = DATA.playerNames.get(uuidString);
            if (saved != null && !saved.isBlank()) return saved;
        }
        return "Unknown Player";
    }

    /**
     * Returns false for a string that does not parse as a UUID.
     */
    public static boolean isOnline(String uuidString) {
        if (uuidString == null || currentServer == null) return false;
        try {
            return currentServer.getPlayerList().getPlayer(UUID.fromString(uuidString)) != null;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    public static int rank(UUID uuid) {
        return LeaderboardCache.rank(uuid);
    }

    /**
     * The prefix is looked up on each call, so reloaded messages take effect immediately.
     */
    public static Component prefix(String message) { return Component.literal(EcoMessages.get("prefix") + message); }
    public static void msg(ServerPlayer player, String message) { if (player != null) player.sendSystemMessage(prefix(message)); }

    /**
     * Newest entries go first and the oldest are trimmed from the end, using the per-player limit
     * for this global list. Nothing is saved here; callers save.
     */
    public static void recordTransaction(String message) {
        if (DATA == null || message == null || message.isBlank()) return;
        DATA.fixNulls();
        DATA.recentTransactions.add(0, Instant.now() + " " + message);
        int limit = EcoConfig.current().performance.maxTransactionsPerPlayer;
        while (DATA.recentTransactions.size() > limit) {
            DATA.recentTransactions.remove(DATA.recentTransactions.size() - 1);
        }
    }

    /**
     * Sources without a player are logged as Console. The entry also goes into the transaction log
     * with an ADMIN prefix and is saved at once.
     */
    public static void recordAdminAction(CommandSourceStack source, String message) {
        if (DATA == null || message == null || message.isBlank()) return;
        DATA.fixNulls();
        String actor = "Console";
        ServerPlayer player = source == null ? null : source.getPlayer();
        if (player != null) actor = player.getName().getString();
        DATA.adminActions.add(0, Instant.now() + " " + actor + ": " + message);
        int limit = EcoConfig.current().performance.maxTransactionsPerPlayer;
        while (DATA.adminActions.size() > limit) {
            DATA.adminActions.remove(DATA.adminActions.size() - 1);
        }
        recordTransaction("ADMIN " + actor + ": " + message);
        save();
    }

    /**
     * Any source without a player, such as the console, counts as an operator.
     */
    public static boolean isOp(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        return player == null || isOp(player);
    }

    public static boolean isOp(ServerPlayer player) {
        NameAndId entry = new NameAndId(player.getUUID(), player.getName().getString());
        return getServer(player).getPlayerList().isOp(entry);
    }

    public static MinecraftServer getServer(ServerPlayer player) { return player.level().getServer(); }

    /**
     * Saturating add: with current Long.MAX_VALUE - 10 and delta 100, the result is Long.MAX_VALUE
     * instead of wrapping negative. It then clamps at zero unless negatives are allowed, and
     * leaves saving to the caller.
     */
    private static void addRaw(UUID uuid, long delta) {
        DATA.fixNulls();
        String key = uuid.toString();
        long current = DATA.balances.getOrDefault(key, startingMoney());
        long next;
        try {
            next = Math.addExact(current, delta);
        } catch (ArithmeticException overflow) {
            next = delta >= 0L ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        if (!EcoConfig.current().allowNegativeBalances) next = Math.max(0L, next);
        DATA.balances.put(key, next);
        LeaderboardCache.invalidate();
    }

    /**
     * Only positive amounts are recorded; a new key takes the amount as is, and an existing value
     * is combined through StackValueCalculator.addNonNegative.
     */
    private static void bumpStat(Map<String, Long> stats, UUID uuid, long amount) {
        if (stats == null || uuid == null || amount <= 0L) return;
        stats.merge(uuid.toString(), amount, StackValueCalculator::addNonNegative);
    }

    /**
     * Day and ISO week keys are computed in the system time zone; the week number is not
     * zero-padded, e.g. week 3 gives "-W3". The counters are cleared only when this runs, so they
     * keep the old period's values until the next save or sale.
     */
    private static void ensurePeriodKeys() {
        if (DATA == null) return;
        DATA.fixNulls();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        String todayKey = today.toString();
        WeekFields weekFields = WeekFields.ISO;
        String weekKey = today.get(weekFields.weekBasedYear()) + "-W" + today.get(weekFields.weekOfWeekBasedYear());
        if (!todayKey.equals(DATA.todayKey)) {
            DATA.todayKey = todayKey;
            DATA.todayEarned.clear();
        }
        if (!weekKey.equals(DATA.weekKey)) {
            DATA.weekKey = weekKey;
            DATA.weeklyEarned.clear();
        }
    }

    /**
     * Copies config/schooleco/data.json to players.json only when players.json does not exist yet;
     * an I/O failure is logged and startup continues.
     */
    private static void migrateLegacyData(Path playersFile) {
        try {
            if (Files.exists(playersFile)) return;
            Path legacyData = FabricLoader.getInstance().getConfigDir().resolve("schooleco").resolve("data.json");
            if (!Files.exists(legacyData)) return;
            Files.createDirectories(playersFile.getParent());
            Files.copy(legacyData, playersFile, StandardCopyOption.COPY_ATTRIBUTES);
            LOGGER.info("Migrated legacy data.json to {}.", playersFile);
        } catch (IOException e) {
            LOGGER.error("Failed to migrate legacy economy data to {}.", playersFile, e);
        }
    }

    /**
     * Copies the legacy config/simpleeco/players.json into the world's data file,
     * once per config directory (tracked by a marker file), keeping a single backup
     * copy next to the legacy file. The legacy file itself is left in place.
     */
    private static void migrateLegacyEconomyToWorld(Path legacyPlayersFile, Path worldDataFile) {
        // Skips when the world already has economy data or there is no legacy file to copy.
        if (Files.exists(worldDataFile) || !Files.exists(legacyPlayersFile)) return;

        // The marker is per config directory, so after the first world is migrated, other worlds
        // start without a copy of the legacy data.
        Path marker = configDir.resolve("world-storage-migration.done");
        if (Files.exists(marker)) return;

        try {
            Files.createDirectories(worldDataFile.getParent());
            Path backup = legacyPlayersFile.resolveSibling("players.json.pre-world-storage.bak");
            // The backup is written only once, so later runs never overwrite the first snapshot.
            if (!Files.exists(backup)) {
                Files.copy(legacyPlayersFile, backup, StandardCopyOption.COPY_ATTRIBUTES);
            }
            Files.copy(legacyPlayersFile, worldDataFile, StandardCopyOption.COPY_ATTRIBUTES);
            // The marker is written only after the copy succeeds, so a failed copy leaves the
            // migration to be retried on the next start.
            Files.writeString(marker,
                "Migrated at " + Instant.now() + System.lineSeparator()
                    + "Source: " + legacyPlayersFile.toAbsolutePath() + System.lineSeparator()
                    + "Destination: " + worldDataFile.toAbsolutePath() + System.lineSeparator()
                    + "Backup: " + backup.toAbsolutePath() + System.lineSeparator(),
                StandardCharsets.UTF_8);
            LOGGER.info("Migrated legacy global economy data from {} to world storage {}. Backup: {}",
                legacyPlayersFile, worldDataFile, backup);
        } catch (IOException e) {
            LOGGER.error("Failed to migrate legacy global economy data from {} to {}. The legacy file was not removed.",
                legacyPlayersFile, worldDataFile, e);
        }
    }
}

package tamir.schooleco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One world's economy state, stored by EconomyStorage as JSON. Every map is keyed by a player's
 * UUID string unless noted. The legacy players.json that SchoolEco copies in raw uses these same
 * field names, and keys it lacks keep the defaults below.
 */
public class EconomyData {
    /** Wallets. A player with no entry has the starting money. */
    public Map<String, Long> balances = new HashMap<>();
    /** A negative value is read as 0. */
    public Map<String, Long> bankBalances = new HashMap<>();
    /** Accounts left out of the leaderboard and never pruned. */
    public Set<String> systemAccounts = new HashSet<>();
    public Map<String, String> playerNames = new HashMap<>();
    /** Epoch milliseconds. */
    public Map<String, Long> firstSeen = new HashMap<>();
    public Map<String, Long> lastSeen = new HashMap<>();

    public Map<String, Long> totalEarned = new HashMap<>();
    public Map<String, Long> totalSpent = new HashMap<>();
    public Map<String, Long> moneySent = new HashMap<>();
    public Map<String, Long> moneyReceived = new HashMap<>();
    public Map<String, Long> itemsSold = new HashMap<>();
    /** Cleared when todayKey ("2025-01-31") or weekKey ("2025-W5") changes. */
    public Map<String, Long> todayEarned = new HashMap<>();
    public Map<String, Long> weeklyEarned = new HashMap<>();
    public String todayKey;
    public String weekKey;
    public Map<String, Long> lastSaleValue = new HashMap<>();
    public Map<String, String> lastSaleItem = new HashMap<>();
    public Map<String, String> currentJobs = new HashMap<>();
    public Map<String, Long> jobXp = new HashMap<>();
    public Map<String, Long> dailyStreak = new HashMap<>();
    /** The epoch day of the last daily claim. */
    public Map<String, Long> lastDailyClaim = new HashMap<>();
    public Map<String, Long> ordersCompleted = new HashMap<>();
    public Map<String, Long> auctionsCompleted = new HashMap<>();

    /** Newest first. */
    public List<String> recentTransactions = new ArrayList<>();
    public List<String> adminActions = new ArrayList<>();

    /** Rewritten from the selling and player_shops modules on every load. */
    public boolean sellingEnabled = true;
    public boolean shopEnabled = true;
    public boolean smartBalanceMigrated = false;
    /** An absent entry means the HUD is off. */
    public Map<String, Boolean> hudEnabled = new HashMap<>();

    public long lastAutoPriceAdjustmentMillis = 0L;
    public long lastAutoPriceAverageBalance = 0L;
    public int lastAutoPricePlayerCount = 0;
    /** 0 means no smoothed value yet. */
    public long smoothedMedianBalance = 0L;
    public long smoothedAverageBalance = 0L;

    /** The older single home, kept equal to home slot 1. */
    public Map<String, HomePosition> homes = new HashMap<>();
    /** Home slots "1" to "3" per player. */
    public Map<String, Map<String, HomePosition>> multiHomes = new HashMap<>();
    public TeleportConfig teleport = new TeleportConfig();

    public Map<String, FriendProfile> friends = new HashMap<>();
    /** Player to the friend they are privately chatting with. */
    public Map<String, String> privateChatTargets = new HashMap<>();
    /** Keyed by team id. */
    public Map<String, TeamData> teams = new HashMap<>();
    /** Player to team id. */
    public Map<String, String> playerTeams = new HashMap<>();
    /** An absent entry means team chat is off. */
    public Map<String, Boolean> teamChatMode = new HashMap<>();
    public int maxTeamMembers = 10;
    public int nextTeamId = 1;
    public int nextCustomShopId = 1;

    /** Keyed by normalised currency id; the built-in "money" is never stored here. */
    public Map<String, CurrencyDefinition> currencies = new HashMap<>();
    /** Player to currency id to amount. */
    public Map<String, Map<String, Long>> currencyBalances = new HashMap<>();
    /** Keyed by normalised shop id. */
    public Map<String, CustomShop> customShops = new HashMap<>();
    public List<Auction> auctions = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public SidebarConfig sidebar = new SidebarConfig();

    /**
     * Replaces null collections and objects, such as those of a file that lacks or nulls a key,
     * and keeps the counters at 1 or more. It runs every tick, so it only checks and assigns;
     * nested teams, shops and profiles are fixed by their users.
     */
    public void fixNulls() {
        balances = map(balances); bankBalances = map(bankBalances); playerNames = map(playerNames);
        firstSeen = map(firstSeen); lastSeen = map(lastSeen);
        if (systemAccounts == null) systemAccounts = new HashSet<>();
        totalEarned = map(totalEarned); totalSpent = map(totalSpent); moneySent = map(moneySent);
        moneyReceived = map(moneyReceived); itemsSold = map(itemsSold);
        todayEarned = map(todayEarned); weeklyEarned = map(weeklyEarned);
        lastSaleValue = map(lastSaleValue); lastSaleItem = map(lastSaleItem); currentJobs = map(currentJobs);
        jobXp = map(jobXp); dailyStreak = map(dailyStreak); lastDailyClaim = map(lastDailyClaim);
        ordersCompleted = map(ordersCompleted); auctionsCompleted = map(auctionsCompleted);
        recentTransactions = list(recentTransactions); adminActions = list(adminActions);
        hudEnabled = map(hudEnabled); homes = map(homes); multiHomes = map(multiHomes);
        friends = map(friends); privateChatTargets = map(privateChatTargets); teams = map(teams);
        playerTeams = map(playerTeams); teamChatMode = map(teamChatMode);
        currencies = map(currencies); currencyBalances = map(currencyBalances); customShops = map(customShops);
        auctions = list(auctions); orders = list(orders);
        if (teleport == null) teleport = new TeleportConfig();
        teleport.fix();
        if (sidebar == null) sidebar = new SidebarConfig();
        maxTeamMembers = Math.max(1, maxTeamMembers);
        nextTeamId = Math.max(1, nextTeamId);
        nextCustomShopId = Math.max(1, nextCustomShopId);
    }

    /**
     * Moves money between wallets, all or nothing. Returns false and changes nothing for a null or
     * identical id, an amount of 0 or less, a sender with too little, or a receiver who would
     * overflow. A missing wallet counts as startingMoney and is created when written.
     */
    public boolean transferBalance(UUID from, UUID to, long amount, long startingMoney) {
        if (from == null || to == null || from.equals(to) || amount <= 0L) return false;
        fixNulls();
        long sender = balances.getOrDefault(from.toString(), startingMoney);
        long receiver = balances.getOrDefault(to.toString(), startingMoney);
        if (sender < amount || receiver > Long.MAX_VALUE - amount) return false;
        balances.put(from.toString(), sender - amount);
        balances.put(to.toString(), receiver + amount);
        return true;
    }

    /** Returns the wallet, first storing startingMoney for a player who has none. Does not save. */
    public long getOrCreateBalance(UUID uuid, long startingMoney) {
        fixNulls();
        return balances.computeIfAbsent(uuid.toString(), key -> startingMoney);
    }

    private static <K, V> Map<K, V> map(Map<K, V> value) {
        return value == null ? new HashMap<>() : value;
    }

    private static <T> List<T> list(List<T> value) {
        return value == null ? new ArrayList<>() : value;
    }
}

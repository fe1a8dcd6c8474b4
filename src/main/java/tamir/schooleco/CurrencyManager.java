/*
 * Reads, writes and formats balances for any currency id, sending the reserved id "money" to
 * SchoolEco's main balance and every other id to per-player maps in
 * SchoolEco.DATA.currencyBalances, keyed by UUID string. Ids pass through normalize first, so
 * "Gold Coin" and "gold_coin" share a balance. set stores a non-negative value and saves at once;
 * add and take are built on balance plus set. tick counts each call as one tick at 20 per second
 * and pays AFK rewards from the per-player state in AFK_STATES, which clearServerState wipes.
 */
package tamir.schooleco;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CurrencyManager {

    /**
     * One entry per player UUID, created on that player's first tick; entries are only removed by
     * clearServerState.
     */
    private static final Map<UUID, AfkState> AFK_STATES = new HashMap<>();

    public static String normalize(String id) {
        if (id == null || id.isBlank()) {
            // Null or blank ids mean the main balance.
            return "money";
        }

        return id.toLowerCase().replace(' ', '_');
    }

    public static boolean exists(String currencyId) {
        String id = normalize(currencyId);

        if (id.equals("money")) {
            return true;
        }

        SchoolEco.DATA.fixNulls();
        return SchoolEco.DATA.currencies.containsKey(id);
    }

    public static long balance(UUID uuid, String currencyId) {
        String id = normalize(currencyId);

        if (id.equals("money")) {
            return SchoolEco.balance(uuid);
        }

        SchoolEco.DATA.fixNulls();

        Map<String, Long> map =
                SchoolEco.DATA.currencyBalances.computeIfAbsent(uuid.toString(), ignored -> new HashMap<>());

        return Math.max(0L, map.getOrDefault(id, 0L));
    }

    public static void set(UUID uuid, String currencyId, long amount) {
        String id = normalize(currencyId);

        if (id.equals("money")) {
            SchoolEco.setBalance(uuid, amount);
            return;
        }

        SchoolEco.DATA.fixNulls();

        // Setting a balance in an unknown currency also registers it, using the id as name and
        // symbol.
        SchoolEco.DATA.currencies.computeIfAbsent(id, ignored -> {
            CurrencyDefinition currency = new CurrencyDefinition();
            currency.id = id;
            currency.name = id;
            currency.symbol = id;
            return currency;
        });

        Map<String, Long> map =
                SchoolEco.DATA.currencyBalances.computeIfAbsent(uuid.toString(), ignored -> new HashMap<>());

        // Negative amounts are stored as 0.
        map.put(id, Math.max(0L, amount));
        SchoolEco.save();
    }

    public static void add(UUID uuid, String currencyId, long amount) {
        if (amount <= 0L) {
            return;
        }

        long before = balance(uuid, currencyId);
        long result;

        // Saturates instead of overflowing: before = Long.MAX_VALUE - 5 and amount 10 give
        // Long.MAX_VALUE.
        if (before > Long.MAX_VALUE - amount) {
            result = Long.MAX_VALUE;
        } else {
            result = before + amount;
        }

        set(uuid, currencyId, result);
    }

    public static boolean take(UUID uuid, String currencyId, long amount) {
        // A non-positive amount returns false and changes nothing, the same result as too little
        // balance.
        if (amount <= 0L) {
            return false;
        }

        long current = balance(uuid, currencyId);

        if (current < amount) {
            return false;
        }

        set(uuid, currencyId, current - amount);
        return true;
    }

    public static String format(String currencyId, long amount) {
        String id = normalize(currencyId);

        if (id.equals("money")) {
            return MoneyUtil.money(amount);
        }

        SchoolEco.DATA.fixNulls();

        CurrencyDefinition currency = SchoolEco.DATA.currencies.get(id);
        // Unregistered currencies show their normalized id as the symbol.
        String symbol = currency == null ? id : currency.symbol;

        return MoneyUtil.format(amount) + " " + symbol;
    }

    public static void tick(MinecraftServer server) {
        if (server == null || SchoolEco.DATA == null) {
            return;
        }

        SchoolEco.DATA.fixNulls();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickPlayer(player);
        }
    }

    public static void clearServerState() {
        AFK_STATES.clear();
    }

    /**
     * stationaryTicks counts ticks spent at the same spot. Once it reaches a currency's interval,
     * awardTicks counts further ticks and pays out each time it reaches the interval. With one
     * enabled currency at 300 s (6000 ticks), the first reward comes after about 12000 still
     * ticks, then one every 6000. awardTicks keeps a counter for each enabled currency, by id.
     */
    private static void tickPlayer(ServerPlayer player) {
        // A new state records the current spot, so this same tick already counts as stationary and
        // stationaryTicks starts at 1.
        AfkState state = AFK_STATES.computeIfAbsent(player.getUUID(), ignored -> new AfkState(player));

        if (state.samePosition(player)) {
            state.stationaryTicks++;

            for (CurrencyDefinition currency : SchoolEco.DATA.currencies.values()) {
                if (currency == null || !currency.afkEarnEnabled) {
                    continue;
                }

                // Seconds become ticks at 20 per second, with the same 10-second floor as
                // CurrencyDefinition.fix: 300 s gives 6000.
                int intervalTicks = Math.max(10, currency.afkEarnSeconds) * 20;

                if (state.stationaryTicks >= intervalTicks) {
                    // merge starts a new id at 1 and adds 1 on later ticks; resetting it to 0 on
                    // payout makes the payouts repeat.
                    int awardTicks = state.awardTicks.merge(currency.id, 1, Integer::sum);

                    if (awardTicks >= intervalTicks) {
                        state.awardTicks.put(currency.id, 0);
                        add(player.getUUID(), currency.id, currency.afkEarnAmount);
                        SchoolEco.msg(player, "AFK reward: " + format(currency.id, currency.afkEarnAmount) + ".");
                    }
                }
            }

            return;
        }

        // Moving 0.01 or more on any axis, or changing dimension, takes the new spot as reference
        // and restarts both counters.
        state.updatePosition(player);
        state.stationaryTicks = 0;
        state.awardTicks.clear();
    }

    private static class AfkState {
        private String world;
        private double x;
        private double y;
        private double z;
        private int stationaryTicks;
        private final Map<String, Integer> awardTicks = new HashMap<>();

        private AfkState(ServerPlayer player) {
            updatePosition(player);
        }

        private boolean samePosition(ServerPlayer player) {
            String currentWorld = player.level().dimension().identifier().toString();

            // Exact equality would fail on tiny float drift, hence the 0.01 tolerance per axis.
            return currentWorld.equals(world)
                    && Math.abs(player.getX() - x) < 0.01
                    && Math.abs(player.getY() - y) < 0.01
                    && Math.abs(player.getZ() - z) < 0.01;
        }

        private void updatePosition(ServerPlayer player) {
            world = player.level().dimension().identifier().toString();
            x = player.getX();
            y = player.getY();
            z = player.getZ();
        }
    }
}

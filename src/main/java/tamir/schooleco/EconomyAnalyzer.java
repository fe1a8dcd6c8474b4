package tamir.schooleco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the player balances into an EconomySnapshot for the economy bot and the market pages.
 */
public final class EconomyAnalyzer {
    private static final long DAY_MILLIS = 86_400_000L;

    // Smoothed median and average of the last applied update; 0 or less means none yet.
    private static long lastMedian;
    private static long lastAverage;

    private EconomyAnalyzer() {
    }

    /**
     * Negative balances count as 0. With ignoreInactivePlayers, accounts last seen more than
     * activePlayerDays (smart balance) or inactivePlayerDays (legacy) ago are left out; accounts
     * with no last-seen time, such as legacy data, are kept. Prices are not part of the reading.
     */
    public static EconomySnapshot snapshot(Map<String, Long> balances, Map<String, Long> prices, EconomyBotConfig config) {
        EconomyBotConfig cfg = config == null ? new EconomyBotConfig() : config;
        EconomySnapshot snapshot = new EconomySnapshot();
        snapshot.timestampMillis = System.currentTimeMillis();
        EconomyData data = SchoolEco.DATA;
        long cutoff = snapshot.timestampMillis - (cfg.smartBalance ? cfg.activePlayerDays : cfg.inactivePlayerDays) * DAY_MILLIS;

        List<Long> counted = new ArrayList<>();
        if (balances != null) {
            for (Map.Entry<String, Long> entry : balances.entrySet()) {
                Long seen = data == null || data.lastSeen == null ? null : data.lastSeen.get(entry.getKey());
                if (cfg.ignoreInactivePlayers && seen != null && seen < cutoff) continue;
                counted.add(entry.getValue() == null ? 0L : Math.max(0L, entry.getValue()));
            }
        }
        Collections.sort(counted);

        int count = counted.size();
        long total = 0L;
        int wealthy = 0;
        for (long balance : counted) {
            // The total saturates at Long.MAX_VALUE instead of overflowing.
            total = total > Long.MAX_VALUE - balance ? Long.MAX_VALUE : total + balance;
            if (balance >= cfg.wealthyBalanceThreshold) wealthy++;
        }
        snapshot.playerCount = count;
        snapshot.totalMoney = total;
        if (count > 0) {
            snapshot.averageBalance = total / count;
            // An even count takes the midpoint of the two middle balances: 10, 20, 30, 40 gives 25.
            long low = counted.get((count - 1) / 2);
            long high = counted.get(count / 2);
            snapshot.medianBalance = low + (high - low) / 2;
            snapshot.wealthyShare = wealthy / (double) count;
        }

        // EconomyBotManager saves each applied snapshot's smoothed values in DATA, so following
        // DATA keeps the state at the last applied update. Market pages, /eco status and
        // simulations read it without moving it.
        if (data != null) restoreSmoothed(data.smoothedMedianBalance, data.smoothedAverageBalance);
        snapshot.smoothedMedianBalance = smooth(lastMedian, snapshot.medianBalance, cfg.statisticsSmoothingFactor);
        snapshot.smoothedAverageBalance = smooth(lastAverage, snapshot.averageBalance, cfg.statisticsSmoothingFactor);

        // Compares the median (or average) with the target: HIGH at 1.5 times or more, LOW at half
        // or less. No counted players reads as NORMAL.
        long measure = cfg.useMedianBalance ? snapshot.medianBalance : snapshot.averageBalance;
        double ratio = measure / (double) Math.max(1L, cfg.targetAverageBalance);
        snapshot.inflationLevel = count == 0 ? "NORMAL" : ratio >= 1.5D ? "HIGH" : ratio <= 0.5D ? "LOW" : "NORMAL";
        return snapshot;
    }

    /**
     * Overwrites the smoothing state; snapshot() calls it with the saved data on every call. A
     * value of 0 or less means there is no previous state, so the next snapshot starts from the
     * raw value.
     */
    public static void restoreSmoothed(long median, long average) {
        lastMedian = median;
        lastAverage = average;
    }

    // Exponential moving average: previous 1000, current 2000 and factor 0.2 give 1200.
    private static long smooth(long previous, long current, double factor) {
        return previous <= 0L ? current : Math.round(previous + (current - previous) * factor);
    }
}

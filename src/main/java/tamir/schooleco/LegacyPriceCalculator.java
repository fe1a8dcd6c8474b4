package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The repricing used when smartBalance is off: every dynamic price moves by the same percentage,
 * set by how far the median (or average) balance sits from targetAverageBalance.
 */
public final class LegacyPriceCalculator {
    private LegacyPriceCalculator() {
    }

    /**
     * The step is (balance / target - 1) × 100 percent, capped at ±maxPriceChangePercentPerCycle.
     * With target 100000, a median of 150000 and a 10% cap, a price of 50 becomes 55. New prices are
     * kept within the item rule's minimum and maximum, and at 1 or more unless allowZeroPrices.
     * Only changed prices are returned; no counted players means no change.
     */
    public static List<PriceChangeResult> calculate(EconomySnapshot snapshot, Map<String, Long> prices, EconomyBotConfig config) {
        List<PriceChangeResult> results = new ArrayList<>();
        if (snapshot == null || prices == null || config == null || snapshot.playerCount <= 0) {
            return results;
        }

        long measure = config.useMedianBalance ? snapshot.medianBalance : snapshot.averageBalance;
        double percent = (measure / (double) Math.max(1L, config.targetAverageBalance) - 1.0D) * 100.0D;
        double cap = config.maxPriceChangePercentPerCycle;
        double factor = 1.0D + Math.max(-cap, Math.min(cap, percent)) / 100.0D;

        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            String itemId = entry.getKey();
            if (itemId == null || config.isBlacklisted(itemId) || config.isFrozen(itemId)) continue;
            EconomyBotConfig.ItemRule rule = config.rule(itemId);
            if (!rule.dynamic) continue;

            long current = Math.max(0L, entry.getValue() == null ? 0L : entry.getValue());
            long next = Math.max(rule.minimumPrice, Math.min(rule.maximumPrice, Math.round(current * factor)));
            if (!config.allowZeroPrices) next = Math.max(1L, next);
            if (next != current) {
                results.add(new PriceChangeResult(itemId, current, next, rule.category));
            }
        }
        return results;
    }
}

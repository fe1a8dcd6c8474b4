/*
 * Proposes one cycle of sell-price changes from an economy snapshot without writing to the price
 * map. calculate returns an empty list when disabled and hands off to LegacyPriceCalculator when
 * smartBalance is off. Otherwise it computes one economy-wide multiplier, stores it on the
 * snapshot, and runs nextPrice for each eligible item. Each item's target is its original price
 * scaled by that multiplier (weighted per item) and a supply factor, and the price takes a
 * smoothed, capped step toward it between the original price and a ceiling. Only changes to a
 * positive price are returned.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicPriceCalculator {

    public static List<PriceChangeResult> calculate(
            EconomySnapshot snapshot,
            Map<String, Long> prices,
            EconomyBotConfig config) {

        List<PriceChangeResult> results = new ArrayList<>();

        if (snapshot == null || prices == null || config == null || !config.allowSellPriceChanges) {
            return results;
        }

        if (!config.smartBalance) {
            return LegacyPriceCalculator.calculate(snapshot, prices, config);
        }

        double inflationMultiplier = economyMultiplier(snapshot, config);
        // Written back so callers can read which multiplier this cycle used.
        snapshot.economyMultiplier = inflationMultiplier;

        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            String itemId = entry.getKey();

            // Skips blacklisted and frozen items, and below also items whose rule is not dynamic
            // or that have no original price.
            if (itemId == null || config.isBlacklisted(itemId) || config.isFrozen(itemId)) {
                continue;
            }

            long currentPrice = Math.max(0L, entry.getValue() == null ? 0L : entry.getValue());
            EconomyBotConfig.ItemRule rule = config.rule(itemId);

            if (!rule.dynamic) {
                continue;
            }

            long originalPrice = originalPrice(itemId, rule);
            if (originalPrice <= 0L) {
                continue;
            }

            long newPrice = nextPrice(
                    currentPrice,
                    originalPrice,
                    inflationMultiplier,
                    rule,
                    config
            );

            if (newPrice != currentPrice && isValid(newPrice)) {
                results.add(new PriceChangeResult(itemId, currentPrice, newPrice, rule.category));
            }
        }

        return results;
    }

    static long nextPrice(
            long currentPrice,
            long originalPrice,
            double inflationMultiplier,
            EconomyBotConfig.ItemRule rule,
            EconomyBotConfig config) {

        // The original price is the floor, so this path never sets a price below it.
        long floor = originalPrice;
        long ceiling = ceiling(originalPrice, rule, config);

        double desired = originalPrice;
        // The weight scales only the part above 1: multiplier 1.5 with weight 2 gives 1 + 0.5 * 2
        // = 2.0, and weight 0 keeps the original.
        desired *= 1.0 + ((inflationMultiplier - 1.0) * safeWeight(rule));
        desired *= supplyMultiplier(config);

        long desiredRounded = clamp(Math.round(desired), floor, ceiling);

        // Repair jumps straight to the original price, skipping smoothing and the per-cycle caps.
        if (config.repairPricesBelowOriginal && currentPrice < originalPrice) {
            return clamp(originalPrice, floor, ceiling);
        }

        long basePrice = Math.max(currentPrice, floor);
        // Example: base 100, target 150, smoothing 0.5 and a 10% up cap give rawChange 25, capped
        // to 10, so 110.
        double rawChange = ((double) desiredRounded - (double) basePrice) * config.priceSmoothingFactor;

        double maxUp = basePrice * config.maximumIncreasePerCycle;
        double maxDown = basePrice * config.maximumDecreasePerCycle;

        rawChange = Math.max(-maxDown, Math.min(maxUp, rawChange));

        long newPrice = basePrice + Math.round(rawChange);

        // Forces at least one unit up when rounding ate the step, e.g. base 10, target 11,
        // smoothing 0.3 gives 0.3, which rounds to 0, so 11; small downward steps get no such
        // push.
        if (newPrice == basePrice && desiredRounded > basePrice) {
            newPrice = basePrice + 1L;
        }

        return clamp(newPrice, floor, ceiling);
    }

    static double economyMultiplier(EconomySnapshot snapshot, EconomyBotConfig config) {
        long median = Math.max(0L, snapshot.smoothedMedianBalance);
        long average = Math.max(0L, snapshot.smoothedAverageBalance);
        // Median weighs 80% and average 20%: median 1000 and average 6000 give 800 + 1200 = 2000.
        double effectiveBalance = median * 0.80D + average * 0.20D;

        double multiplier;
        if (config.wealthCheckpoints.isEmpty()) {
            double inflation = logarithmicMultiplier(effectiveBalance, config);
            double wealthySignal = Math.max(0.0D, Math.min(1.0D, snapshot.wealthyShare));
            // Squaring the wealthy share means a share of 0.5 adds only a quarter of
            // wealthyShareStrength.
            multiplier = inflation * (1.0D + wealthySignal * wealthySignal * config.wealthyShareStrength);
        } else {
            multiplier = checkpointMultiplier(effectiveBalance, config);
        }

        if (Double.isNaN(multiplier) || Double.isInfinite(multiplier)) {
            return 1.0D;
        }

        // Never below 1, so the target never drops under the original price.
        return Math.max(1.0D, Math.min(config.maximumPriceMultiplier, multiplier));
    }

    private static double logarithmicMultiplier(double effectiveBalance, EconomyBotConfig config) {
        double ratio = effectiveBalance / Math.max(1L, config.referenceBalance);
        if (ratio <= 0.0D) {
            return 1.0D;
        }
        // Example: balance 2000 against reference 1000 gives ratio 2, so 1 + log10(3) * strength,
        // about 1.48 at strength 1.
        return 1.0D + Math.log10(1.0D + ratio) * config.inflationStrength;
    }

    /**
     * Reads a non-empty list as sorted by medianBalance: below the first point it ramps from 1 at
     * zero, between neighbours it interpolates, above the last it stays flat; points (1000, 1.5)
     * and (3000, 2.5) give 2.0 at 2000.
     */
    private static double checkpointMultiplier(double effectiveBalance, EconomyBotConfig config) {
        List<EconomyBotConfig.WealthCheckpoint> checkpoints = config.wealthCheckpoints;

        EconomyBotConfig.WealthCheckpoint first = checkpoints.get(0);
        if (effectiveBalance <= first.medianBalance) {
            double progress = Math.max(0.0D, effectiveBalance) / Math.max(1.0D, first.medianBalance);
            return 1.0D + (first.targetMultiplier - 1.0D) * progress;
        }

        EconomyBotConfig.WealthCheckpoint last = checkpoints.get(checkpoints.size() - 1);
        if (effectiveBalance >= last.medianBalance) {
            return last.targetMultiplier;
        }

        for (int i = 0; i < checkpoints.size() - 1; i++) {
            EconomyBotConfig.WealthCheckpoint lower = checkpoints.get(i);
            EconomyBotConfig.WealthCheckpoint upper = checkpoints.get(i + 1);

            if (effectiveBalance >= lower.medianBalance && effectiveBalance <= upper.medianBalance) {
                double span = (double) upper.medianBalance - (double) lower.medianBalance;
                if (span <= 0.0D) {
                    return upper.targetMultiplier;
                }

                double progress = (effectiveBalance - (double) lower.medianBalance) / span;
                return lower.targetMultiplier + (upper.targetMultiplier - lower.targetMultiplier) * progress;
            }
        }

        // Reached only when no neighbouring pair brackets the balance, as with an unsorted list.
        return last.targetMultiplier;
    }

    /**
     * One factor for all items: adjustment 0.2 at strength 0.5 gives 0.1, so prices aim 10% lower.
     */
    private static double supplyMultiplier(EconomyBotConfig config) {
        if (!config.useSupplyDemand) {
            return 1.0D;
        }

        double adjustment = config.maximumSupplyAdjustment * config.supplyDemandStrength;
        adjustment = Math.max(0.0D, Math.min(config.maximumSupplyAdjustment, adjustment));

        return 1.0D - adjustment;
    }

    static long originalPrice(String itemId, EconomyBotConfig.ItemRule rule) {
        // A rule's own base price takes priority over the stored one.
        if (rule != null && rule.basePrice > 0L) {
            return rule.basePrice;
        }

        return Math.max(0L, PriceManager.getBasePrice(itemId));
    }

    private static long ceiling(long originalPrice, EconomyBotConfig.ItemRule rule, EconomyBotConfig config) {
        double global = originalPrice * config.maximumPriceMultiplier;
        // Guards the double-to-long conversion against values beyond the long range.
        long ceiling = global >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.round(global);

        if (rule != null && rule.maximumPrice > 0L) {
            ceiling = Math.min(ceiling, rule.maximumPrice);
        }

        // Example: original 100 at multiplier 3 gives 300, rule maximum 250 lowers it to 250, but
        // a rule maximum of 50 still leaves 100.
        return Math.max(originalPrice, ceiling);
    }

    private static double safeWeight(EconomyBotConfig.ItemRule rule) {
        if (rule == null) {
            return 1.0D;
        }

        double value = rule.changeWeight;
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 1.0D;
        }

        // Weights are held in 0 to 5; NaN or infinite values count as 1.
        return Math.max(0.0D, Math.min(5.0D, value));
    }

    private static boolean isValid(long price) {
        return price > 0L;
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}

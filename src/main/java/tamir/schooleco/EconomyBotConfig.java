/*
 * Holds the tunable settings of the automatic price bot and stores them as pretty-printed JSON
 * through Gson. load reads the file, and when it is absent, unreadable or parses to null, it
 * builds defaults and writes them back. Every config it returns first passes through fix, which
 * clamps numbers into fixed ranges, replaces null collections, and seeds default wealth
 * checkpoints and item rules. ItemRule and WealthCheckpoint each carry their own fix for the same
 * kind of repair. rule, isFrozen and isBlacklisted answer per-item questions, and rule falls back
 * to a base price from PriceManager plus a category and weight inferred from the item id.
 */
package tamir.schooleco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EconomyBotConfig {
    public boolean enabled = true;
    public int updateIntervalMinutes = 60;
    public long targetAverageBalance = 100000L;
    public double maxPriceChangePercentPerCycle = 10.0;

    public int minimumPlayersForUpdate = 3;
    public boolean useMedianBalance = true;
    public boolean ignoreInactivePlayers = true;
    public int inactivePlayerDays = 30;
    public boolean allowSellPriceChanges = true;
    public boolean allowBuyPriceChanges = true;
    public boolean logEveryUpdate = true;
    public boolean announcePriceChanges = true;
    public boolean allowZeroPrices = false;
    public boolean useSupplyDemand = false;
    public double supplyDemandStrength = 0.25;

    public boolean smartBalance = true;
    public long referenceBalance = 100000L;
    public double inflationStrength = 1.35D;
    public double maximumPriceMultiplier = 20.0D;
    public double priceSmoothingFactor = 0.15D;
    public double maximumIncreasePerCycle = 0.05D;
    public double maximumDecreasePerCycle = 0.02D;
    public double maximumSupplyAdjustment = 0.10D;
    public double statisticsSmoothingFactor = 0.20D;
    public int activePlayerDays = 30;
    public long wealthyBalanceThreshold = 1000000L;
    public double wealthyShareStrength = 1.5D;
    public boolean repairPricesBelowOriginal = true;
    /**
     * fix fills four default checkpoints only when this list is empty after null and negative
     * entries are removed, and then sorts it by ascending medianBalance.
     */
    public List<WealthCheckpoint> wealthCheckpoints = new ArrayList<>();

    /**
     * An item also counts as frozen in isFrozen when its rule has dynamic set to false, so both
     * must be cleared to unfreeze it.
     */
    public Set<String> frozenItems = new LinkedHashSet<>();
    public Set<String> blacklistedItems = new LinkedHashSet<>();
    public Map<String, ItemRule> itemRules = new LinkedHashMap<>();

    /**
     * One shared instance serves both load and save, and pretty printing keeps the JSON file
     * readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Per-item price bounds and weighting; the default basePrice of -1 becomes 0 once fix runs.
     */
    public static class ItemRule {
        public long basePrice = -1L;
        public long minimumPrice = 1L;
        public long maximumPrice = 1_000_000_000L;
        public String category = "common";
        public boolean dynamic = true;
        public double changeWeight = 1.0D;

        public ItemRule() {}

        public ItemRule(long basePrice, long minimumPrice, long maximumPrice, String category,
                        boolean dynamic, double changeWeight) {
            this.basePrice = basePrice;
            this.minimumPrice = minimumPrice;
            this.maximumPrice = maximumPrice;
            this.category = category;
            this.dynamic = dynamic;
            this.changeWeight = changeWeight;
            fix();
        }

        /**
         * Order matters: minimumPrice is clamped to zero or more before maximumPrice is raised to
         * at least it, so min 50 and max 10 become max 50. A non-finite changeWeight resets to
         * 1.0, and anything else is clamped into 0 to 5, so 7.2 becomes 5.0.
         */
        public void fix() {
            if (basePrice < 0L) basePrice = 0L;
            minimumPrice = Math.max(0L, minimumPrice);
            maximumPrice = Math.max(minimumPrice, maximumPrice);
            if (category == null || category.isBlank()) category = "common";
            if (Double.isNaN(changeWeight) || Double.isInfinite(changeWeight)) changeWeight = 1.0D;
            changeWeight = Math.max(0.0D, Math.min(5.0D, changeWeight));
        }
    }

    public static class WealthCheckpoint {
        /** Median per-player balance this checkpoint describes. */
        public long medianBalance;
        /** Target price multiplier at that wealth level. */
        public double targetMultiplier = 1.0D;

        public WealthCheckpoint() {}

        public WealthCheckpoint(long medianBalance, double targetMultiplier) {
            this.medianBalance = medianBalance;
            this.targetMultiplier = targetMultiplier;
            fix();
        }

        /**
         * A NaN or infinite multiplier resets to 1.0, and the rest is clamped into 1 to 1000, so
         * 0.5 becomes 1.0.
         */
        public void fix() {
            medianBalance = Math.max(0L, medianBalance);
            if (Double.isNaN(targetMultiplier) || Double.isInfinite(targetMultiplier)) targetMultiplier = 1.0D;
            targetMultiplier = Math.max(1.0D, Math.min(1000.0D, targetMultiplier));
        }
    }

    /**
     * Any exception while reading or parsing falls through to the defaults below. Those defaults
     * are then saved, replacing a file that failed to parse.
     */
    public static EconomyBotConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                EconomyBotConfig config = GSON.fromJson(json, EconomyBotConfig.class);
                if (config != null) {
                    config.fix();
                    return config;
                }
            }
        } catch (Exception e) {
            System.out.println("[SchoolEco Bot] Failed to load config. Using defaults.");
            e.printStackTrace();
        }

        // addDefaultRules also runs inside fix, where putIfAbsent makes the second pass leave
        // these rules untouched.
        EconomyBotConfig config = new EconomyBotConfig();
        config.addDefaultRules();
        config.fix();
        config.save(file);
        return config;
    }

    /**
     * Writes to a sibling .tmp file first and then moves it over the target, so the target is
     * never left half-written. An atomic move is tried first, and a plain replacing move is used
     * if that throws an IOException such as an unsupported atomic move.
     */
    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(this), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.out.println("[SchoolEco Bot] Failed to save config.");
            e.printStackTrace();
        }
    }

    /**
     * clamp returns the field's default for NaN or infinite values and otherwise bounds them, so
     * an inflationStrength of 25 becomes 10 and NaN becomes 1.35.
     */
    public void fix() {
        updateIntervalMinutes = Math.max(1, updateIntervalMinutes);
        targetAverageBalance = Math.max(1L, targetAverageBalance);
        maxPriceChangePercentPerCycle = clamp(maxPriceChangePercentPerCycle, 0.1D, 100.0D, 10.0D);
        minimumPlayersForUpdate = Math.max(0, minimumPlayersForUpdate);
        inactivePlayerDays = Math.max(1, inactivePlayerDays);
        supplyDemandStrength = clamp(supplyDemandStrength, 0.0D, 1.0D, 0.25D);
        referenceBalance = Math.max(1L, referenceBalance);
        inflationStrength = clamp(inflationStrength, 0.0D, 10.0D, 1.35D);
        maximumPriceMultiplier = clamp(maximumPriceMultiplier, 1.0D, 1000.0D, 20.0D);
        priceSmoothingFactor = clamp(priceSmoothingFactor, 0.01D, 1.0D, 0.15D);
        maximumIncreasePerCycle = clamp(maximumIncreasePerCycle, 0.0D, 1.0D, 0.05D);
        maximumDecreasePerCycle = clamp(maximumDecreasePerCycle, 0.0D, 1.0D, 0.02D);
        maximumSupplyAdjustment = clamp(maximumSupplyAdjustment, 0.0D, 0.5D, 0.10D);
        statisticsSmoothingFactor = clamp(statisticsSmoothingFactor, 0.01D, 1.0D, 0.20D);
        wealthyShareStrength = clamp(wealthyShareStrength, 0.0D, 10.0D, 1.5D);
        activePlayerDays = Math.max(1, activePlayerDays);
        wealthyBalanceThreshold = Math.max(1L, wealthyBalanceThreshold);
        if (wealthCheckpoints == null) wealthCheckpoints = new ArrayList<>();
        // This removal runs before each point's own fix, so a checkpoint with a negative balance
        // is dropped rather than clamped to zero.
        wealthCheckpoints.removeIf(point -> point == null || point.medianBalance < 0L);
        for (WealthCheckpoint point : wealthCheckpoints) point.fix();
        addDefaultWealthCheckpoints();
        wealthCheckpoints.sort(Comparator.comparingLong(point -> point.medianBalance));
        if (frozenItems == null) frozenItems = new LinkedHashSet<>();
        if (blacklistedItems == null) blacklistedItems = new LinkedHashSet<>();
        if (itemRules == null) itemRules = new LinkedHashMap<>();
        // The four default rules are restored whenever they are absent, and minecraft:elytra is
        // added to frozenItems again on every call.
        addDefaultRules();
    }

    private void addDefaultWealthCheckpoints() {
        if (!wealthCheckpoints.isEmpty()) return;
        wealthCheckpoints.add(new WealthCheckpoint(100_000L, 1.2D));
        wealthCheckpoints.add(new WealthCheckpoint(1_000_000L, 2.0D));
        wealthCheckpoints.add(new WealthCheckpoint(10_000_000L, 4.0D));
        wealthCheckpoints.add(new WealthCheckpoint(200_000_000L, 6.5D));
    }

    /**
     * The elytra rule pins minimum, maximum and base to 100000 with dynamic off and zero weight.
     */
    private void addDefaultRules() {
        itemRules.putIfAbsent("minecraft:diamond", new ItemRule(500L, 100L, 5000L, "mining", true, 1.0D));
        itemRules.putIfAbsent("minecraft:wheat", new ItemRule(8L, 1L, 25L, "farming", true, 1.5D));
        itemRules.putIfAbsent("minecraft:netherite_ingot", new ItemRule(5000L, 2500L, 20000L, "rare", true, 0.4D));
        itemRules.putIfAbsent("minecraft:elytra", new ItemRule(100000L, 100000L, 100000L, "luxury", false, 0.0D));
        frozenItems.add("minecraft:elytra");
    }

    /**
     * A configured rule is returned as the stored object after fix mutates it in place. For an
     * unconfigured id, a fresh rule is built and not stored, so edits to it are not saved. For
     * example, minecraft:iron_ingot gets category mining from its _ingot suffix and weight 1.0.
     */
    public ItemRule rule(String itemId) {
        ItemRule rule = itemRules.get(itemId);
        if (rule == null) {
            rule = new ItemRule();
            rule.basePrice = PriceManager.getBasePrice(itemId);
            rule.category = categoryFor(itemId);
            rule.changeWeight = defaultWeight(rule.category);
        }
        rule.fix();
        return rule;
    }

    public boolean isFrozen(String itemId) {
        ItemRule rule = itemRules.get(itemId);
        return frozenItems.contains(itemId) || (rule != null && !rule.dynamic);
    }

    public boolean isBlacklisted(String itemId) {
        return blacklistedItems.contains(itemId);
    }

    /**
     * Creates a default rule when none exists. Because fix raises the maximum to the minimum, a
     * rule with max 100 given setMin 200 ends with max 200. Neither setter saves the file.
     */
    public void setMin(String itemId, long minPrice) {
        ItemRule rule = itemRules.computeIfAbsent(itemId, x -> new ItemRule());
        rule.minimumPrice = Math.max(0L, minPrice);
        rule.fix();
    }

    /**
     * A maximum below the current minimum is raised back to it by fix, so min 100 with setMax 50
     * gives max 100.
     */
    public void setMax(String itemId, long maxPrice) {
        ItemRule rule = itemRules.computeIfAbsent(itemId, x -> new ItemRule());
        rule.maximumPrice = Math.max(0L, maxPrice);
        rule.fix();
    }

    /**
     * Strips everything up to the first colon, and an id without a colon gives indexOf -1 + 1 = 0,
     * keeping the whole id. Tests run in order with rare first, so netherite_ingot is rare even
     * though it ends with _ingot. Unmatched names and null ids fall to common.
     */
    public static String categoryFor(String itemId) {
        String name = itemId == null ? "" : itemId.substring(itemId.indexOf(':') + 1);
        if (name.contains("netherite") || name.equals("elytra") || name.equals("dragon_egg") || name.equals("nether_star")) return "rare";
        if (name.equals("diamond") || name.equals("emerald") || name.contains("ore") || name.endsWith("_ingot")) return "mining";
        if (name.equals("wheat") || name.equals("carrot") || name.equals("potato") || name.equals("sugar_cane") || name.equals("pumpkin") || name.equals("melon_slice") || name.equals("bamboo") || name.equals("cactus")) return "farming";
        if (name.equals("gunpowder") || name.equals("bone") || name.equals("string") || name.equals("rotten_flesh") || name.equals("ender_pearl") || name.equals("blaze_rod")) return "mob_drops";
        if (name.equals("dirt") || name.equals("stone") || name.equals("cobblestone") || name.equals("netherrack")) return "common";
        return "common";
    }

    /**
     * A null category is treated as common (1.25), and unknown categories get 1.0.
     */
    public static double defaultWeight(String category) {
        return switch (category == null ? "common" : category) {
            case "common" -> 1.25D;
            case "mining" -> 1.0D;
            case "mob_drops" -> 1.0D;
            case "farming" -> 1.5D;
            case "rare" -> 0.45D;
            case "luxury" -> 0.25D;
            default -> 1.0D;
        };
    }

    /**
     * Non-finite input returns the fallback instead of being clamped.
     */
    private static double clamp(double value, double min, double max, double fallback) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return fallback;
        return Math.max(min, Math.min(max, value));
    }
}

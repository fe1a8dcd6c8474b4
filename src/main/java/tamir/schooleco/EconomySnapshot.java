package tamir.schooleco;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One economy reading and the price changes applied with it. Stored through Gson in
 * economy-history.json, so collections are initialised here and keys missing from the file keep
 * these defaults.
 */
public class EconomySnapshot {
    public int playerCount;
    public long totalMoney;
    public long averageBalance;
    public long medianBalance;
    public long smoothedMedianBalance;
    public long smoothedAverageBalance;
    /** Share of counted players at or above the wealthy threshold, 0..1. */
    public double wealthyShare;
    /** Price multiplier of the smart balance; DynamicPriceCalculator sets it. */
    public double economyMultiplier = 1.0D;
    /** LOW, NORMAL or HIGH. */
    public String inflationLevel = "NORMAL";
    public long timestampMillis;
    public List<PriceChangeResult> changes = new ArrayList<>();
    public int changedPrices;
    // Every price after the update. Not written to the history file: nothing reads it back, and 50
    // copies of the full price list would bloat it.
    public transient Map<String, Long> pricesAfter = new LinkedHashMap<>();

    public EconomySnapshot() {
    }
}

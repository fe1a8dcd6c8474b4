// Stand-in for Minecraft 26.1's net.minecraft.stats.ServerStatsCounter (in-memory counters of one player).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerStatsCounter {
    private final Map<List<Object>, Integer> values = new HashMap<>();

    public <T> int getValue(StatType<T> type, T value) { return values.getOrDefault(List.of(type, value), 0); }

    /** Adds amount to the statistic (the server adds 1 to PLAY_TIME every tick). */
    public <T> void increment(StatType<T> type, T value, int amount) { values.merge(List.of(type, value), amount, Integer::sum); }
}

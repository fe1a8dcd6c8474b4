// Stand-in for Minecraft 26.1's net.minecraft.stats.StatType (a kind of statistic keyed by values of T).
package net.minecraft.stats;

public final class StatType<T> {
    public StatType(String name) { }
}

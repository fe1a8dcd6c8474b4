// Stand-in for Minecraft 26.1's net.minecraft.stats.StatType (a kind of statistic keyed by values of T).
package net.minecraft.stats;

public final class StatType<T> {
    private final String name;

    public StatType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}

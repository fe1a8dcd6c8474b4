// Stand-in for Minecraft 26.1's net.minecraft.stats.Stats (only the custom play-time statistic).
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>("minecraft:custom");
    /** Ticks a player has been online. */
    public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");
}

// Stand-in for Minecraft 26.1's net.minecraft.core.DefaultedRegistry (a registry with a fallback value).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}

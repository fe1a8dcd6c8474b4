// Stand-in for Minecraft 26.1's net.minecraft.core.DefaultedRegistry (a registry with a fallback value).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}

// Stand-in for Minecraft 26.1's net.minecraft.core.Registry (only what the mod and the stand-in call).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Registry<T> extends Iterable<T> {
    /** The id of a registered value (a defaulted registry gives its default id for unknown values). */
    Identifier getKey(T value);

    /** The value for an id (a defaulted registry gives its default value for unknown ids). */
    T getValue(Identifier id);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((DefaultedMappedRegistry<V>) registry).register(id, value);
        return value;
    }
}

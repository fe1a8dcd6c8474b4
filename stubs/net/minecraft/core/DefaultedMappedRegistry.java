// Stand-in for Minecraft 26.1's net.minecraft.core.DefaultedMappedRegistry: registration order, unknown id -> default.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class DefaultedMappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private final List<T> values = new ArrayList<>();
    private final Map<String, T> byId = new HashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public DefaultedMappedRegistry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    /**
     * Nothing ever freezes this registry, so registering works at any time, whereas Minecraft's
     * built-in registries refuse new entries once frozen after bootstrap.
     */
    public void register(Identifier id, T value) {
        if (byId.containsKey(id.toString()) || keys.containsKey(value)) throw new IllegalStateException("Duplicate registration: " + id);
        values.add(value);
        byId.put(id.toString(), value);
        keys.put(value, id);
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = keys.get(value);
        return id == null ? defaultKey : id;
    }

    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id.toString());
        return value == null ? byId.get(defaultKey.toString()) : value;
    }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(values).iterator(); }
}

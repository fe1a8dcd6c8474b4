// Stand-in for Minecraft 26.1's net.minecraft.resources.ResourceKey (a registry name plus an id; value equality).
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Identifier ROOT_REGISTRY = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        // Builds a new key each call, while Minecraft interns keys so equal ones are one object;
        // compare them with equals.
        return new ResourceKey<>(registry.identifier, id);
    }

    /** The key that names a registry itself (e.g. Registries.DIMENSION). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier registryName) {
        return new ResourceKey<>(ROOT_REGISTRY, registryName);
    }

    public Identifier identifier() { return identifier; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registryName.equals(other.registryName) && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() { return 31 * registryName.hashCode() + identifier.hashCode(); }
}

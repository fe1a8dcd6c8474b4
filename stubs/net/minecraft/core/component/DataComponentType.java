// Stand-in for Minecraft 26.1's net.minecraft.core.component.DataComponentType (a typed key of an item component).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    public DataComponentType(String name) {
    }
}

// Stand-in for Minecraft 26.1's net.minecraft.core.registries.BuiltInRegistries (only the item registry).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    /** Every item in registration order, minecraft:air first; an unknown id gives air. */
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>(Identifier.withDefaultNamespace("air"));

    static {
        // Loading Items fills ITEM, whichever of the two classes is touched first.
        Items.bootstrap();
    }
}

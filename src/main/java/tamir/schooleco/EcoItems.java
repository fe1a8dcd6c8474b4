package tamir.schooleco;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Coloured menu items by lowercase dye colour name ("red", "light_blue", ...). The result is never
 * null or air, because callers build item stacks from it without checks.
 */
public final class EcoItems {
    private EcoItems() {
    }

    public static Item stainedGlassPane(String colour) { return coloured(colour, "_stained_glass_pane"); }
    public static Item concrete(String colour) { return coloured(colour, "_concrete"); }
    public static Item dye(String colour) { return coloured(colour, "_dye"); }
    public static Item bed(String colour) { return coloured(colour, "_bed"); }
    public static Item carpet(String colour) { return coloured(colour, "_carpet"); }
    public static Item wool(String colour) { return coloured(colour, "_wool"); }

    // The item registry answers an unknown id with air, so an unknown colour falls back to paper.
    private static Item coloured(String colour, String suffix) {
        Identifier id = Identifier.tryParse("minecraft:" + colour + suffix);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? Items.PAPER : item;
    }
}

// Stand-in for Minecraft 26.1's net.minecraft.world.level.block.Blocks (the few blocks the mod and host use).
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class Blocks {
    private static final Map<Identifier, Block> BY_ID = new LinkedHashMap<>();

    public static final Block AIR = register("air");
    public static final Block BARREL = register("barrel");

    static {
        register("stone");
        register("chest");
        register("anvil");
    }

    private static Block register(String path) {
        Block block = new Block(Identifier.withDefaultNamespace(path));
        BY_ID.put(block.id(), block);
        return block;
    }

    /** "barrel" or "minecraft:barrel"; null when unknown. */
    public static Block byName(String name) {
        Identifier id = Identifier.tryParse(name);
        return id == null ? null : BY_ID.get(id);
    }
}

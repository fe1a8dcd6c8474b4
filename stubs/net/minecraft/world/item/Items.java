// Stand-in for Minecraft 26.1's net.minecraft.world.item.Items: vanilla ids and max stack sizes, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    // Registration order: air, the items the mod names, the 16-colour items, then ordinary items.
    public static final Item AIR = item("air");
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item ANVIL = block("anvil");
    public static final Item ARROW = item("arrow");
    public static final Item BARREL = block("barrel");
    public static final Item BARRIER = block("barrier");
    public static final Item BLUE_ICE = block("blue_ice");
    public static final Item BOOK = item("book");
    public static final Item BRICKS = block("bricks");
    public static final Item CHEST = block("chest");
    public static final Item CLOCK = item("clock");
    public static final Item COMMAND_BLOCK = block("command_block");
    public static final Item COMPARATOR = block("comparator");
    public static final Item COMPASS = item("compass");
    public static final Item CREEPER_SPAWN_EGG = item("creeper_spawn_egg");
    public static final Item DIAMOND = item("diamond");
    /**
     * Here the only tool trait is a stack size of 1; the game's pickaxes and swords also carry
     * durability and combat or mining data.
     */
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item EMERALD = item("emerald");
    public static final Item EMERALD_BLOCK = block("emerald_block");
    public static final Item ENDER_CHEST = block("ender_chest");
    public static final Item ENDER_EYE = item("ender_eye");
    public static final Item ENDER_PEARL = item("ender_pearl", 16);
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item FEATHER = item("feather");
    public static final Item GOLD_BLOCK = block("gold_block");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item IRON_PICKAXE = item("iron_pickaxe", 1);
    public static final Item IRON_SWORD = item("iron_sword", 1);
    public static final Item MAP = item("map");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NETHERRACK = block("netherrack");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item OAK_DOOR = block("oak_door");
    public static final Item OAK_LOG = block("oak_log");
    public static final Item OAK_SIGN = block("oak_sign", 16);
    public static final Item PAPER = item("paper");
    public static final Item PLAYER_HEAD = block("player_head");
    public static final Item REDSTONE = block("redstone");
    public static final Item REDSTONE_BLOCK = block("redstone_block");
    public static final Item REPEATER = block("repeater");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item SHIELD = item("shield", 1);
    public static final Item SPYGLASS = item("spyglass", 1);
    public static final Item STONE = block("stone");
    public static final Item SUGAR = item("sugar");
    public static final Item SUNFLOWER = block("sunflower");
    public static final Item TNT = block("tnt");
    public static final Item WHEAT = item("wheat");
    public static final Item WRITABLE_BOOK = item("writable_book", 1);

    /** The dye colours in vanilla order; coloured items have ids like red_wool (no constants here). */
    public static final String[] COLOURS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    static {
        // The coloured items registered here get no constant field, unlike the game's Items; code
        // reaches them only by id through BuiltInRegistries.ITEM.
        for (String colour : COLOURS) block(colour + "_wool");
        for (String colour : COLOURS) block(colour + "_carpet");
        for (String colour : COLOURS) block(colour + "_concrete");
        for (String colour : COLOURS) block(colour + "_stained_glass_pane");
        for (String colour : COLOURS) block(colour + "_bed", 1);
        for (String colour : COLOURS) item(colour + "_dye");
        block("coal_ore");
        block("iron_ore");
        block("gold_ore");
        block("diamond_ore");
        block("emerald_ore");
    }
    static {
        // These ordinary items also get no constant here, while the game's Items has a field for
        // each.
        block("cobblestone");
        block("dirt");
        block("sand");
        block("gravel");
        block("glass");
        block("obsidian");
        block("oak_planks");
        block("coal_block");
        block("iron_block");
        block("diamond_block");
        block("netherite_block");
        block("bedrock");
        block("crafting_table");
        block("torch");
        block("rail");
        block("hopper");
        block("piston");
        block("lever");
        block("shulker_box", 1);
        block("wheat_seeds");
        block("carrot");
        block("potato");
        block("string");
        item("coal");
        item("raw_iron");
        item("iron_ingot");
        item("copper_ingot");
        item("lapis_lazuli");
        item("quartz");
        item("netherite_scrap");
        item("netherite_ingot");
        item("bread");
        item("apple");
        item("golden_apple");
        item("beef");
        item("cooked_beef");
        item("bone");
        item("gunpowder");
        item("leather");
        item("slime_ball");
        item("spider_eye");
        item("blaze_rod");
        item("ghast_tear");
        item("egg", 16);
        item("snowball", 16);
        item("bucket", 16);
        item("water_bucket", 1);
        item("stone_sword", 1);
        item("stone_pickaxe", 1);
        item("iron_axe", 1);
        item("iron_shovel", 1);
        item("iron_hoe", 1);
        item("diamond_axe", 1);
        item("shears", 1);
        item("fishing_rod", 1);
        item("brush", 1);
        item("flint_and_steel", 1);
        item("bow", 1);
        item("crossbow", 1);
        item("trident", 1);
        item("iron_helmet", 1);
        item("iron_chestplate", 1);
        item("diamond_helmet", 1);
        item("diamond_chestplate", 1);
        item("elytra", 1);
        item("totem_of_undying", 1);
        item("bundle", 1);
        item("zombie_spawn_egg");
        item("debug_stick", 1);
    }

    /** Forces the registrations above (called by BuiltInRegistries). */
    public static void bootstrap() {
    }

    private static Item item(String path) {
        return item(path, 64);
    }

    private static Item item(String path, int maxStackSize) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(id, maxStackSize));
    }

    private static Item block(String path) {
        return block(path, 64);
    }

    /**
     * The BlockItem made here is tied to no block, unlike the game, where each one places its
     * registered block.
     */
    private static Item block(String path, int maxStackSize) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(id, maxStackSize));
    }
}

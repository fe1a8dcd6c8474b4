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
        for (String colour : COLOURS) block(colour + "_wool");
        for (String colour : COLOURS) block(colour + "_carpet");
        for (String colour : COLOURS) block(colour + "_concrete");
        for (String colour : COLOURS) block(colour + "_stained_glass_pane");
        for (String colour : COLOURS) block(colour + "_bed", 1);
        for (String colour : COLOURS) item(colour + "_dye");
    }

    public static final Item COAL_ORE = block("coal_ore");
    public static final Item IRON_ORE = block("iron_ore");
    public static final Item GOLD_ORE = block("gold_ore");
    public static final Item DIAMOND_ORE = block("diamond_ore");
    public static final Item EMERALD_ORE = block("emerald_ore");
    public static final Item COBBLESTONE = block("cobblestone");
    public static final Item DIRT = block("dirt");
    public static final Item SAND = block("sand");
    public static final Item GRAVEL = block("gravel");
    public static final Item GLASS = block("glass");
    public static final Item OBSIDIAN = block("obsidian");
    public static final Item OAK_PLANKS = block("oak_planks");
    public static final Item COAL_BLOCK = block("coal_block");
    public static final Item IRON_BLOCK = block("iron_block");
    public static final Item DIAMOND_BLOCK = block("diamond_block");
    public static final Item NETHERITE_BLOCK = block("netherite_block");
    public static final Item BEDROCK = block("bedrock");
    public static final Item CRAFTING_TABLE = block("crafting_table");
    public static final Item TORCH = block("torch");
    public static final Item RAIL = block("rail");
    public static final Item HOPPER = block("hopper");
    public static final Item PISTON = block("piston");
    public static final Item LEVER = block("lever");
    public static final Item SHULKER_BOX = block("shulker_box", 1);
    public static final Item WHEAT_SEEDS = block("wheat_seeds");
    public static final Item CARROT = block("carrot");
    public static final Item POTATO = block("potato");
    public static final Item STRING = block("string");
    public static final Item COAL = item("coal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item QUARTZ = item("quartz");
    public static final Item NETHERITE_SCRAP = item("netherite_scrap");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item BREAD = item("bread");
    public static final Item APPLE = item("apple");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    public static final Item BEEF = item("beef");
    public static final Item COOKED_BEEF = item("cooked_beef");
    public static final Item BONE = item("bone");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item LEATHER = item("leather");
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item SPIDER_EYE = item("spider_eye");
    public static final Item BLAZE_ROD = item("blaze_rod");
    public static final Item GHAST_TEAR = item("ghast_tear");
    public static final Item EGG = item("egg", 16);
    public static final Item SNOWBALL = item("snowball", 16);
    public static final Item BUCKET = item("bucket", 16);
    public static final Item WATER_BUCKET = item("water_bucket", 1);
    public static final Item IRON_AXE = item("iron_axe", 1);
    public static final Item IRON_SHOVEL = item("iron_shovel", 1);
    public static final Item IRON_HOE = item("iron_hoe", 1);
    public static final Item DIAMOND_AXE = item("diamond_axe", 1);
    public static final Item SHEARS = item("shears", 1);
    public static final Item FISHING_ROD = item("fishing_rod", 1);
    public static final Item BRUSH = item("brush", 1);
    public static final Item FLINT_AND_STEEL = item("flint_and_steel", 1);
    public static final Item BOW = item("bow", 1);
    public static final Item CROSSBOW = item("crossbow", 1);
    public static final Item TRIDENT = item("trident", 1);
    public static final Item IRON_HELMET = item("iron_helmet", 1);
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", 1);
    public static final Item DIAMOND_HELMET = item("diamond_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", 1);
    public static final Item ELYTRA = item("elytra", 1);
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", 1);
    public static final Item BUNDLE = item("bundle", 1);
    public static final Item ZOMBIE_SPAWN_EGG = item("zombie_spawn_egg");
    public static final Item DEBUG_STICK = item("debug_stick", 1);

    private Items() {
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

    private static Item block(String path, int maxStackSize) {
        Identifier id = Identifier.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(id, maxStackSize));
    }
}

/*
 * Keeps a sell price for each item, keyed by its registry id string, and stores the whole table as
 * pretty-printed JSON at the path passed to load. After reading that file, load gives a default
 * price, computed from the id's name, to every registered item that has no entry, and replaces any
 * entry that is zero or negative. Reset, bulk edits and economy adjustment repeat those two passes
 * before saving. Explicit changes rewrite the whole file through a temporary file and then run the
 * optional change listener. Until load has set the path, save does nothing, so changes stay in
 * memory only.
 */
package tamir.schooleco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PriceManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic type, so Gson builds a LinkedHashMap<String, Long> and
     * entries stay in the order they have in the file.
     */
    private static final Type PRICE_MAP_TYPE = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
    /**
     * This one static table is shared by every method. Insertion order decides the order of
     * entries in the saved file and in copies returned by allPrices.
     */
    private static final LinkedHashMap<String, Long> prices = new LinkedHashMap<>();
    /**
     * Null until load runs; save returns at once while it is null.
     */
    private static Path file;
    /**
     * Run after setPrice, resetToDefaults and applied or adjusted changes, but not after getPrice
     * fills in a missing entry.
     */
    private static Runnable changeListener;

    public static void load(Path pricesFile) {
        file = pricesFile;
        prices.clear();
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                // A file whose whole content is the JSON literal null parses to null, which leaves
                // the table empty until the passes below fill it.
                Map<String, Long> loaded = GSON.fromJson(json, PRICE_MAP_TYPE);
                if (loaded != null) prices.putAll(loaded);
            }
            boolean changed = addMissingVanillaItems();
            changed |= priceEveryItem();
            // The file is rewritten only when it is absent or a pass added or repaired an entry,
            // so a complete, valid file is left untouched.
            if (!Files.exists(file) || changed) save();
        } catch (Exception e) {
            // Any failure lands here, including malformed JSON or values that are not numbers. The
            // bad file is copied aside, and the table is rebuilt from defaults only and saved over
            // the original path.
            Path backup = FileRecovery.backupCorrupt(file, "prices");
            SchoolEco.LOGGER.error("Failed to load prices from {}. Rebuilding safe defaults. Backup: {}", file, backup, e);
            prices.clear();
            addMissingVanillaItems();
            priceEveryItem();
            save();
        }
    }

    public static long getPrice(Item item) {
        // Null and air cost 0. Any other item comes back as at least 1, because of the clamp on
        // the return.
        if (item == null || item == Items.AIR) return 0;
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        Long price = prices.get(id);
        // A missing or non-positive entry is replaced by the default and saved at once. The
        // listener is not told of this change.
        if (price == null || price <= 0) {
            price = defaultPrice(id);
            prices.put(id, price);
            save();
        }
        return Math.max(1, price);
    }

    public static long getPrice(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return getPrice(stack.getItem());
    }

    public static boolean setPrice(Item item, long price) {
        if (item == null || item == Items.AIR) return false;
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        // Prices below 1 are stored as 1. The method returns false only for null or air.
        prices.put(id, Math.max(1, price));
        save();
        notifyPricesChanged();
        return true;
    }

    public static boolean setPrice(String itemId, long price) {
        // The id is trimmed, lower-cased and gets the minecraft namespace when it has none, so
        // "Stone" becomes minecraft:stone. Text that cannot be parsed, or an id that resolves to
        // null or air, is rejected.
        Identifier id = Identifier.tryParse(normalizeItemId(itemId));
        if (id == null) return false;
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) return false;
        prices.put(id.toString(), Math.max(1, price));
        save();
        notifyPricesChanged();
        return true;
    }

    public static void resetToDefaults() {
        // All stored prices are dropped, custom ones and those for ids outside the registry alike,
        // and only registered items are priced again.
        prices.clear();
        addMissingVanillaItems();
        priceEveryItem();
        save();
        notifyPricesChanged();
    }

    /**
     * Moves each registered item's price one step toward its default scaled by the average
     * balance, and returns how many prices moved. For example, an average of 4000 gives a
     * multiplier of 2, so diamond (default 1250) targets 2500, and a current 1250 rises by
     * round(312.5) = 313 to 1563.
     */
    public static int adjustPricesForEconomy(Map<String, Long> balances) {
        long averageBalance = averageBalance(balances);
        double multiplier = priceMultiplier(averageBalance);
        boolean changed = addMissingVanillaItems();
        int adjusted = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            long basePrice = defaultPrice(id);
            // Custom prices drift toward the scaled default like any other price. Entries for ids
            // outside the registry are never adjusted here.
            long currentPrice = Math.max(0, prices.getOrDefault(id, basePrice));
            long targetPrice = scaledPrice(basePrice, multiplier);
            long newPrice = moveToward(currentPrice, targetPrice);
            if (newPrice != currentPrice) {
                prices.put(id, newPrice);
                adjusted++;
                changed = true;
            }
        }
        // Moving already fixes registry items stored at 0, so this pass only repairs non-positive
        // entries for ids outside the registry.
        changed |= priceEveryItem();
        if (changed) {
            save();
            notifyPricesChanged();
        }
        return adjusted;
    }

    public static Map<String, Long> allPrices() {
        // The table is completed before the copy is made, so callers see every registered item.
        // The copy protects the shared map from changes by callers.
        boolean changed = addMissingVanillaItems();
        changed |= priceEveryItem();
        if (changed) save();
        return new LinkedHashMap<>(prices);
    }

    public static long getBasePrice(String itemId) {
        itemId = normalizeItemId(itemId);
        // Only a null or blank id fails here, because normalizeItemId adds a namespace to any
        // other id. Stored overrides are ignored.
        if (itemId == null || !itemId.contains(":")) return 0;
        return defaultPrice(itemId);
    }

    public static long getBuyPrice(Item item) {
        long sellPrice = getPrice(item);
        // The buy price is derived from the current sell price, including any override, using the
        // current tooltip config.
        return TooltipPriceFormatter.buyPrice(sellPrice, PriceTooltipManager.config());
    }

    /**
     * Unlike setPrice(String, long), this accepts ids that are not in the registry. A null value
     * resets that id to its default, and an entry equal to the stored price does not cause a save.
     */
    public static void applyPriceChanges(Map<String, Long> newPrices) {
        if (newPrices == null || newPrices.isEmpty()) return;
        boolean changed = addMissingVanillaItems();
        for (Map.Entry<String, Long> entry : newPrices.entrySet()) {
            if (entry.getKey() == null) continue;
            String id = normalizeItemId(entry.getKey());
            if (id == null) continue;
            long newPrice = Math.max(1, entry.getValue() == null ? defaultPrice(id) : entry.getValue());
            // Defaults fill the table for every registered item earlier in this method, so the
            // fallback here matters only for ids that are new to the table.
            long oldPrice = Math.max(0, prices.getOrDefault(id, defaultPrice(id)));
            if (oldPrice != newPrice) {
                prices.put(id, newPrice);
                changed = true;
            }
        }
        changed |= priceEveryItem();
        if (changed) {
            save();
            notifyPricesChanged();
        }
    }

    public static void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    public static List<Item> sortedItems() {
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            items.add(item);
        }
        // Items are sorted by their full id string, so all items of one namespace sit together.
        items.sort((a, b) -> BuiltInRegistries.ITEM.getKey(a).toString()
                .compareTo(BuiltInRegistries.ITEM.getKey(b).toString()));
        return items;
    }

    public static List<Item> searchItems(String query) {
        // A null or empty query matches every item.
        String q = query == null ? "" : query.toLowerCase();
        List<Item> items = new ArrayList<>();
        for (Item item : sortedItems()) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            // The part after the colon, with underscores turned into spaces, lets "golden apple"
            // match minecraft:golden_apple.
            String name = id.substring(id.indexOf(':') + 1).replace('_', ' ');
            if (id.toLowerCase().contains(q) || name.toLowerCase().contains(q)) items.add(item);
        }
        return items;
    }

    public static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            // The JSON is written to a sibling ".tmp" file first and then moved over the target,
            // so a failed write leaves the previous file in place.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(prices), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                // If the filesystem refuses an atomic move, a plain replacing move is tried
                // instead.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Save errors are logged, not thrown, so the in-memory table keeps the change even
            // when the file does not.
            SchoolEco.LOGGER.error("Failed to save prices to {}.", file, e);
        }
    }

    private static void notifyPricesChanged() {
        if (changeListener != null) changeListener.run();
    }

    /**
     * Adds a default entry for each registered item except air. It never removes entries for ids
     * that are not registered.
     */
    private static boolean addMissingVanillaItems() {
        boolean changed = false;
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!prices.containsKey(id)) {
                prices.put(id, defaultPrice(id));
                changed = true;
            }
        }
        return changed;
    }

    private static boolean priceEveryItem() {
        boolean changed = false;
        // Loops over a copy of the keys while it writes into the map.
        for (String id : new ArrayList<>(prices.keySet())) {
            Long price = prices.get(id);
            if (price != null && price > 0) continue;
            prices.put(id, defaultPrice(id));
            changed = true;
        }
        return changed;
    }

    /**
     * Matches tool and armour names by suffix only. For example, "pickaxe" alone does not match,
     * because each suffix needs its underscore.
     */
    private static boolean isGear(String name) {
        return name.endsWith("_sword")
                || name.endsWith("_pickaxe")
                || name.endsWith("_axe")
                || name.endsWith("_shovel")
                || name.endsWith("_hoe")
                || name.endsWith("_spear")
                || name.endsWith("_helmet")
                || name.endsWith("_chestplate")
                || name.endsWith("_leggings")
                || name.endsWith("_boots");
    }

    private static long averageBalance(Map<String, Long> balances) {
        // With no usable balances the average is taken as 1000, which gives a multiplier of
        // exactly 1.
        if (balances == null || balances.isEmpty()) return 1000;
        double total = 0;
        int count = 0;
        for (Map.Entry<String, Long> entry : balances.entrySet()) {
            Long balance = entry.getValue();
            // Null balances and system accounts are skipped, and negative balances count as 0.
            if (balance == null || SchoolEco.isSystemAccount(entry.getKey())) continue;
            total += Math.max(0, balance);
            count++;
        }
        if (count == 0) return 1000;
        return Math.max(0, Math.round(total / count));
    }

    private static double priceMultiplier(long averageBalance) {
        // Square-root scaling, clamped to 0.5 to 8. For example, an average of 250 gives 0.5, 1000
        // gives 1, 4000 gives 2, and 64000 or more gives 8.
        double ratio = averageBalance / 1000.0;
        double multiplier = Math.sqrt(Math.max(0, ratio));
        return Math.max(0.5, Math.min(8.0, multiplier));
    }

    private static long scaledPrice(long basePrice, double multiplier) {
        if (basePrice <= 0) return 0;
        // A positive base never scales below 1.
        return Math.max(1, Math.round(basePrice * multiplier));
    }

    // Steps at most 25% of the current price toward the target.
    private static long moveToward(long currentPrice, long targetPrice) {
        if (currentPrice == targetPrice) return currentPrice;
        if (currentPrice <= 0) return targetPrice;
        // Each call moves at least 1. For example, from 100 toward 40 the step is 25, giving 75,
        // and from 3 the step is round(0.75) = 1.
        long maxMove = Math.max(1, Math.round(currentPrice * 0.25));
        if (targetPrice > currentPrice) {
            return Math.min(targetPrice, currentPrice + maxMove);
        }
        return Math.max(targetPrice, currentPrice - maxMove);
    }

    /**
     * The rules run from top to bottom and the first match wins, so order matters. For example,
     * diamond_ore hits the "diamond_" prefix (4500) before the "_ore" rule, while
     * deepslate_diamond_ore gets 130. A bare name gets the minecraft namespace first.
     */
    private static long defaultPrice(String id) {
        id = normalizeItemId(id);
        if (id == null || !id.contains(":")) return 0;
        String name = id.substring(id.indexOf(':') + 1);

        if (name.contains("spawn_egg")) return 2_500;
        if (name.endsWith("command_block") || name.equals("structure_block") || name.equals("structure_void")
                || name.equals("jigsaw") || name.equals("barrier") || name.equals("light")
                || name.equals("debug_stick") || name.equals("bedrock") || name.equals("knowledge_book")) return 1;

        if (name.equals("dragon_egg")) return 1_000_000;
        if (name.equals("elytra")) return 250_000;
        if (name.equals("nether_star")) return 125_000;
        if (name.equals("beacon")) return 90_000;
        if (name.equals("enchanted_golden_apple")) return 75_000;
        if (name.equals("totem_of_undying")) return 45_000;
        if (name.equals("heart_of_the_sea")) return 30_000;
        if (name.equals("trident")) return 25_000;
        if (name.equals("mace")) return 22_000;
        if (name.equals("end_crystal")) return 8_000;

        if (name.equals("netherite_ingot")) return 35_000;
        if (name.equals("netherite_scrap")) return 8_000;
        if (name.equals("ancient_debris")) return 7_500;
        if (name.equals("netherite_block")) return 315_000;
        // Netherite tools and armour are priced here, before the general netherite rule below
        // catches them.
        if (name.startsWith("netherite_") && isGear(name)) return 40_000;
        if (name.contains("netherite")) return 18_000;

        if (name.equals("diamond")) return 1_250;
        if (name.equals("diamond_block")) return 11_250;
        if (name.startsWith("diamond_")) return 4_500;
        if (name.equals("emerald")) return 850;
        if (name.equals("emerald_block")) return 7_650;
        if (name.equals("gold_ingot")) return 260;
        if (name.equals("gold_block")) return 2_340;
        if (name.equals("raw_gold")) return 210;
        if (name.equals("iron_ingot")) return 120;
        if (name.equals("iron_block")) return 1_080;
        if (name.equals("raw_iron")) return 95;
        if (name.equals("copper_ingot")) return 35;
        if (name.equals("copper_block")) return 315;
        if (name.equals("coal")) return 20;
        if (name.equals("charcoal")) return 12;
        if (name.equals("coal_block")) return 180;
        if (name.equals("redstone")) return 18;
        if (name.equals("redstone_block")) return 162;
        if (name.equals("lapis_lazuli")) return 35;
        if (name.equals("lapis_block")) return 315;
        if (name.equals("quartz")) return 22;
        if (name.equals("amethyst_shard")) return 40;
        if (name.contains("_ore")) return 130;
        if (name.equals("shulker_shell")) return 6_000;
        if (name.endsWith("shulker_box")) return 14_000;

        if (name.equals("ender_pearl")) return 120;
        if (name.equals("blaze_rod")) return 220;
        if (name.equals("ghast_tear")) return 950;
        if (name.equals("phantom_membrane")) return 350;
        if (name.equals("slime_ball")) return 55;
        if (name.equals("magma_cream")) return 90;
        if (name.equals("gunpowder")) return 65;
        if (name.equals("bone")) return 15;
        if (name.equals("string")) return 12;
        if (name.equals("rotten_flesh")) return 4;
        if (name.equals("spider_eye")) return 20;
        if (name.equals("leather")) return 28;
        if (name.equals("rabbit_foot")) return 500;
        if (name.equals("nautilus_shell")) return 1_200;
        if (name.equals("golden_apple")) return 4_500;

        if (name.equals("apple")) return 15;
        if (name.equals("bread")) return 20;
        if (name.equals("wheat")) return 6;
        if (name.equals("carrot")) return 7;
        if (name.equals("potato")) return 7;
        if (name.equals("beetroot")) return 6;
        if (name.equals("sugar_cane")) return 10;
        if (name.equals("pumpkin")) return 35;
        if (name.equals("melon_slice")) return 4;
        if (name.equals("cactus")) return 8;
        if (name.equals("bamboo")) return 3;
        if (name.equals("kelp")) return 2;
        if (name.equals("cooked_beef") || name.equals("cooked_porkchop")) return 35;
        if (name.equals("beef") || name.equals("porkchop")) return 22;
        if (name.equals("cooked_chicken") || name.equals("cooked_mutton") || name.equals("cooked_rabbit")) return 25;
        if (name.equals("chicken") || name.equals("mutton") || name.equals("rabbit")) return 16;
        if (name.contains("fish") || name.equals("cod") || name.equals("salmon")) return 18;

        if (name.endsWith("_log") || name.endsWith("_stem") || name.endsWith("_wood") || name.endsWith("_hyphae")) return 12;
        if (name.endsWith("_planks")) return 4;
        if (name.endsWith("_sapling")) return 18;
        if (name.contains("leaves")) return 2;
        if (name.equals("obsidian")) return 180;
        if (name.equals("crying_obsidian")) return 220;
        if (name.equals("end_stone")) return 25;
        if (name.equals("netherrack")) return 2;
        if (name.equals("dirt") || name.equals("coarse_dirt") || name.equals("rooted_dirt")) return 1;
        if (name.equals("sand") || name.equals("red_sand") || name.equals("gravel")) return 2;
        // The gear check sends stone_sword and stone_pickaxe past this rule to the tool price at
        // 150, while cobblestone stops here at 3.
        if ((name.contains("stone") || name.contains("deepslate") || name.contains("blackstone")) && !isGear(name)) return 3;
        if (name.contains("glass")) return 6;
        if (name.contains("terracotta")) return 10;
        if (name.contains("concrete")) return 8;
        if (name.contains("wool")) return 7;
        if (name.contains("music_disc")) return 2_500;
        if (name.contains("potion")) return 60;

        // Matching by "contains" also catches names such as golden_axe and wooden_hoe that reached
        // this point.
        if (name.contains("sword") || name.contains("axe") || name.contains("pickaxe") || name.contains("shovel") || name.contains("hoe")) return 150;
        if (name.contains("helmet") || name.contains("chestplate") || name.contains("leggings") || name.contains("boots")) return 200;

        // Stable fallback price derived from the item name.
        int hash = Math.abs(name.hashCode());
        // String.hashCode is fixed by the Java spec, so an unlisted name gets the same price on
        // every run. For most names that price is between 3 and 35.
        return 3 + (hash % 33);
    }

    private static String normalizeItemId(String itemId) {
        // Returns null for null or blank input. Other text is only trimmed, lower-cased and given
        // a namespace, and its characters are not checked.
        if (itemId == null || itemId.isBlank()) return null;
        String id = itemId.trim().toLowerCase();
        if (!id.contains(":")) id = "minecraft:" + id;
        return id;
    }
}

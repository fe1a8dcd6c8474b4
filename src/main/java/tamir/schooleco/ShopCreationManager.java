/*
 * Runs a per-player shop wizard. A main-hand click on a barrel, without sneaking, opens a name
 * prompt, and the name goes into an in-memory draft keyed by player UUID. Later menu steps set the
 * item, amount and price through the static setters. save turns a complete draft into a
 * one-listing CustomShop in SchoolEco.DATA. The draft map is shared static state: begin replaces a
 * player's entry, and save, cancel, clear and clearAll remove entries. begin, acceptName and save
 * recheck permission; the setters only need a draft to exist.
 */
package tamir.schooleco;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Temporary state for the multi-step player shop wizard.  Only successful saves
 * publish a shop; unfinished drafts are kept in memory only.
 */
public final class ShopCreationManager {
    private static final String NAME_PROMPT = "Enter shop name";
    /**
     * One draft per player UUID; starting again replaces the old draft.
     */
    private static final Map<UUID, Draft> DRAFTS = new HashMap<>();

    private ShopCreationManager() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Off-hand clicks, other blocks, sneaking or a disabled module fall through to normal
            // block handling.
            if (hand != InteractionHand.MAIN_HAND || world.getBlockState(hit.getBlockPos()).getBlock() != Blocks.BARREL
                    || player.isShiftKeyDown() || !SchoolEco.moduleEnabled("player_shops")) return InteractionResult.PASS;
            // Client-side players get SUCCESS without any wizard work; only the server opens the
            // menu.
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            // Without permission the barrel behaves as a normal barrel.
            if (!canCreate(sp)) return InteractionResult.PASS;
            begin(sp);
            return InteractionResult.SUCCESS_SERVER;
        });
    }

    public static void begin(ServerPlayer player) {
        if (player == null || !canCreate(player)) return;
        DRAFTS.put(player.getUUID(), new Draft());
        ShopNameMenu.open(player, NAME_PROMPT);
    }

    static void acceptName(ServerPlayer player, String submittedName) {
        if (player == null || !canCreate(player)) return;
        String name = cleanName(submittedName);
        // Rejects blank input and the prompt text left unchanged in any letter case, then reopens
        // the prompt.
        if (name.isBlank() || NAME_PROMPT.equalsIgnoreCase(name)) {
            SchoolEco.msg(player, "Enter a shop name before clicking the result slot.");
            ShopNameMenu.open(player, NAME_PROMPT);
            return;
        }
        // computeIfAbsent also covers a name that arrives after the draft was cleared.
        Draft draft = DRAFTS.computeIfAbsent(player.getUUID(), ignored -> new Draft());
        draft.name = name;
        EcoMenu.openShopCreatorCategories(player);
    }

    static Draft draft(ServerPlayer player) { return player == null ? null : DRAFTS.get(player.getUUID()); }

    static boolean selectItem(ServerPlayer player, String rawItemId) {
        Draft draft = draft(player);
        Identifier parsed = Identifier.tryParse(rawItemId);
        Item item = parsed == null ? null : BuiltInRegistries.ITEM.getValue(parsed);
        // An id that can't be parsed, or one that resolves to AIR, fails and leaves the draft
        // unchanged.
        if (draft == null || item == null || item == Items.AIR) return false;
        // Stores the registry key, so "diamond" is saved as "minecraft:diamond".
        draft.itemId = BuiltInRegistries.ITEM.getKey(item).toString();
        // A new item resets the amount to 1 and the price to the item's buy price, at least 1.
        draft.amount = 1;
        draft.price = Math.max(1, PriceManager.getBuyPrice(item));
        return true;
    }

    static void adjustAmount(ServerPlayer player, int delta) {
        Draft draft = draft(player); Item item = draft == null ? null : item(draft.itemId);
        if (draft == null || item == null) return;
        // Clamped between one and the item's default stack size.
        int max = Math.max(1, item.getDefaultMaxStackSize());
        long next = (long) draft.amount + delta;
        // The long sum avoids int overflow; for example, amount 60 with +10 and max 64 gives 64,
        // and amount 3 with -5 gives 1.
        draft.amount = (int) Math.max(1, Math.min(max, next));
    }

    /** Sets the amount to the item's full default stack size. */
    static void setMaximumAmount(ServerPlayer player) {
        Draft draft = draft(player); Item item = draft == null ? null : item(draft.itemId);
        if (draft != null && item != null) draft.amount = Math.max(1, item.getDefaultMaxStackSize());
    }

    static void adjustPrice(ServerPlayer player, long delta) {
        Draft draft = draft(player);
        if (draft == null) return;
        // A configured maximum below 1 is treated as 1.
        long max = Math.max(1, EcoConfig.current().maxPaymentAmount);
        long next;
        // On overflow the price saturates in the delta's direction, then the clamp brings it back
        // into range. For example, with max 1000 and price 900, +500 gives 1000 and -2000 gives 0.
        try { next = Math.addExact(draft.price, delta); }
        catch (ArithmeticException overflow) { next = delta > 0 ? Long.MAX_VALUE : Long.MIN_VALUE; }
        draft.price = Math.max(0, Math.min(max, next));
    }

    /** Accepts only values valid for the item selected for this wizard draft. */
    static boolean setAmount(ServerPlayer player, int value) {
        Draft draft = draft(player); Item item = draft == null ? null : item(draft.itemId);
        if (draft == null || item == null || value < 1) return false;
        int max = Math.max(1, item.getDefaultMaxStackSize());
        // Out-of-range values are rejected rather than clamped.
        if (value > max) return false;
        draft.amount = value;
        return true;
    }

    /** Zero is allowed; the upper bound is the configured maximum payment. */
    static boolean setPrice(ServerPlayer player, long value) {
        Draft draft = draft(player);
        long max = Math.max(1, EcoConfig.current().maxPaymentAmount);
        if (draft == null || value < 0 || value > max) return false;
        draft.price = value;
        return true;
    }

    /** Resets the price to the item's buy price, at least one. */
    static void resetSuggestedPrice(ServerPlayer player) {
        Draft draft = draft(player); Item item = draft == null ? null : item(draft.itemId);
        if (draft != null && item != null) draft.price = Math.max(1, PriceManager.getBuyPrice(item));
    }

    static boolean save(ServerPlayer player) {
        Draft draft = draft(player);
        // canCreate is checked again because the module or the permission may have changed since
        // the wizard began.
        if (draft == null || !draft.complete() || !canCreate(player)) {
            SchoolEco.msg(player, "This shop draft is incomplete or no longer available.");
            return false;
        }
        SchoolEco.DATA.fixNulls();
        CustomShop shop = new CustomShop();
        // The id comes from the name, so "My Shop!" becomes "my_shop", which uniqueShopId then
        // makes unique.
        shop.id = uniqueShopId(normalizeId(draft.name)); shop.name = draft.name;
        shop.currencyId = "money";
        CustomShopItem listing = new CustomShopItem();
        listing.item = new SimpleStack(draft.itemId, draft.amount); listing.price = draft.price;
        listing.fix();
        shop.items.add(listing); shop.fix();
        SchoolEco.DATA.customShops.put(shop.id, shop);
        if (!SchoolEco.save()) {
            // A failed write takes the shop back out of memory, and the draft is kept so the
            // player can retry.
            SchoolEco.DATA.customShops.remove(shop.id);
            SchoolEco.msg(player, "The shop could not be saved. Check the server console and try again.");
            return false;
        }
        // The draft is dropped only after a successful save.
        DRAFTS.remove(player.getUUID());
        String audit = "Created marketplace shop " + shop.name + " with one listing from the barrel wizard";
        // Admins are logged through recordAdminAction; other players through recordTransaction
        // followed by another save.
        if (PermissionUtil.admin(player.createCommandSourceStack(), "simpleeco.admin.shops")) SchoolEco.recordAdminAction(player.createCommandSourceStack(), audit);
        else { SchoolEco.recordTransaction(player.getName().getString() + ": " + audit); SchoolEco.save(); }
        SchoolEco.msg(player, "Created " + shop.name + " and registered its listing in the marketplace.");
        EcoMenu.openShop(player, shop.id);
        return true;
    }

    static void cancel(ServerPlayer player) {
        if (player != null) DRAFTS.remove(player.getUUID());
    }

    /** Drops the draft belonging to the given player id. */
    static void clear(UUID playerId) { if (playerId != null) DRAFTS.remove(playerId); }

    static void clearAll() { DRAFTS.clear(); }

    static String normalizeId(String value) {
        // Strips § formatting codes, trims and lower-cases with Locale.ROOT.
        String stripped = value == null ? "" : value.replaceAll("(?i)§[0-9A-FK-OR]", "").trim().toLowerCase(Locale.ROOT);
        // Spaces become underscores and any character outside a-z, 0-9, _ and - is dropped; an
        // empty result becomes "shop".
        String id = stripped.replace(' ', '_').replaceAll("[^a-z0-9_\\-]", "");
        return id.isBlank() ? "shop" : id;
    }
    private static String uniqueShopId(String base) {
        if (base == null || base.isBlank()) base = "shop";
        // n starts at the stored counter, at least 1, and the counter is post-incremented on every
        // call. For example, with "shop" taken and the counter at 4, the id becomes "shop_4" and
        // the counter ends at 5.
        String candidate = base; int n = Math.max(1, SchoolEco.DATA.nextCustomShopId++);
        while (SchoolEco.DATA.customShops.containsKey(candidate)) candidate = base + "_" + (n++);
        // The counter never moves backwards, even when no suffix was needed.
        SchoolEco.DATA.nextCustomShopId = Math.max(SchoolEco.DATA.nextCustomShopId, n);
        return candidate;
    }
    /**
     * Requires the player_shops module and the simpleeco.command.shop permission.
     */
    private static boolean canCreate(ServerPlayer player) { return player != null && SchoolEco.moduleEnabled("player_shops") && PermissionUtil.player(player.createCommandSourceStack(), "simpleeco.command.shop"); }
    /**
     * Returns null for an id that can't be parsed or for AIR, and callers treat null as no item
     * chosen.
     */
    private static Item item(String id) { Identifier key = Identifier.tryParse(id); if (key == null) return null; Item item = BuiltInRegistries.ITEM.getValue(key); return item == null || item == Items.AIR ? null : item; }
    private static String cleanName(String value) {
        // Strips formatting codes, trims and collapses whitespace runs into single spaces.
        String out = value == null ? "" : value.replaceAll("(?i)§[0-9A-FK-OR]", "").trim().replaceAll("\\s+", " ");
        // Cuts the name to 32 code points, counted so that surrogate pairs are never split, then
        // trims again.
        return out.codePointCount(0, out.length()) > 32 ? out.substring(0, out.offsetByCodePoints(0, 32)).trim() : out;
    }

    static final class Draft {
        /**
         * Name and item start empty, so complete() is false until both are set.
         */
        private String name = "", itemId = ""; private int amount = 1; private long price = 1;
        String name() { return name; } String itemId() { return itemId; }
        int amount() { return amount; } long price() { return price; }
        /**
         * Every bound is checked again here, because the configured maximum may have changed after
         * the price was set.
         */
        boolean complete() { Item item = item(itemId); long max = Math.max(1, EcoConfig.current().maxPaymentAmount); return !name.isBlank() && item != null && amount > 0 && amount <= Math.max(1, item.getDefaultMaxStackSize()) && price >= 0 && price <= max; }
    }
}

package tamir.schooleco;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Chest menu built for one player. Each fill method draws one page. payload carries that page's
 * context (shop id, category id or item id), and contentPage picks which 28-entry slice is drawn.
 */
public class EcoMenu extends ChestMenu {

    /**
     * Inner 7x4 block of a six-row chest: columns 1-7 of rows 1-4, so slot 10 is row 1, column 1.
     * A page holds 28 entries, and page 2 starts at index 56. Row 0 and row 5 stay free for the
     * title and the navigation buttons.
     */
    private static final int[] CONTENT_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31,
            32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    private final ServerPlayer owner;
    private int contentPage = 0;
    private final String payload;

    private record ShopItemCategory(String id, String name, Item icon, String description) {}

    private void fillShopDetail() {
        CustomShop shop = customShop(payload);
        if (shop == null) {
            title(22, Items.BARRIER, "Shop Not Found", ChatFormatting.RED);
            backButton(Page.SHOPS);
            closeButton();
            return;
        }
        title(4, Items.BARREL, shop.name, ChatFormatting.GOLD,
                "ID: " + shop.id,
                "Currency: " + shop.currencyId,
                "Items: " + shop.items.size());

        int start = contentPage * CONTENT_SLOTS.length;
        for (int slot = 0; slot < CONTENT_SLOTS.length; slot++) {
            int index = start + slot;
            if (index >= shop.items.size()) break;
            CustomShopItem item = shop.items.get(index);
            Item registered = registeredItem(item.item.itemId);
            Item displayItem = registered == null ? Items.BARRIER : registered;
            // An entry is clickable only while shops are globally enabled, its price is
            // non-negative and its item id still resolves. Otherwise the action is null and the
            // button only displays.
            boolean available = SchoolEco.DATA.shopEnabled && item.price >= 0 && registered != null;
            // The buy action carries the absolute list index, not the slot, so the first slot of
            // the second page sends "shop:buy:28".
            button(CONTENT_SLOTS[slot], displayItem, SellUtil.cleanName(item.item.itemId), ChatFormatting.WHITE,
                    available ? ("shop:buy:" + index) : null,
                    "Amount: " + item.item.count,
                    "Price: " + CurrencyManager.format(shop.currencyId, item.price),
                    available ? "Click to buy." : "This entry is currently unavailable.");
        }
        if (shop.items.isEmpty()) {
            button(22, Items.PAPER, "No Items In Shop", ChatFormatting.GRAY, null,
                    "This shop has no registered listings.");
        }
        // The shop id is passed along so that paging reopens this same shop.
        pageButtons(Page.SHOP_DETAIL, shop.items.size(), shop.id);
        backButton(Page.SHOPS);
        closeButton();
    }

    private void fillShopCreateCategories() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        if (draft == null) {
            expiredShopDraft();
            return;
        }
        title(4, Items.BARREL, "Create Shop: Choose Category", ChatFormatting.GOLD,
                "Shop: " + draft.name(),
                "Step 2 of 5",
                "Choose a category or browse every item.");
        // There is no paging on this page. Each category takes CONTENT_SLOTS[i], so more than 28
        // categories would index past the array.
        for (int i = 0; i < SHOP_ITEM_CATEGORIES.size(); i++) {
            ShopItemCategory category = SHOP_ITEM_CATEGORIES.get(i);
            button(CONTENT_SLOTS[i], category.icon(), category.name(), ChatFormatting.GREEN,
                    "creator:category:" + category.id(),
                    category.description(),
                    "Click to browse.");
        }
        button(48, Items.BARRIER, "Cancel Draft", ChatFormatting.RED, "creator:cancel", "Discard this unsaved shop.");
        closeButton();
    }

    private void fillShopCreateItems() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        if (draft == null) {
            expiredShopDraft();
            return;
        }
        ShopItemCategory category = shopItemCategory(payload);
        List<Item> items = shopItems(category.id());
        int totalPages = maxPage(items.size());
        // contentPage is clamped to the last page here because it may have been set while another
        // list was shown. Without the clamp, the grid could be empty and the header could show a
        // page past the total.
        int startPage = Math.min(contentPage, totalPages);
        title(4, category.icon(), "Choose Item: " + category.name(), ChatFormatting.GREEN,
                "Shop: " + draft.name(),
                "Step 3 of 5",
                "Items: " + items.size() + " | Page " + (startPage + 1) + "/" + (totalPages + 1));
        int start = startPage * CONTENT_SLOTS.length;
        for (int slot = 0; slot < CONTENT_SLOTS.length; slot++) {
            int index = start + slot;
            if (index >= items.size()) break;
            Item item = items.get(index);
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            // The suggested price is floored at 1, so an item whose buy price is zero still
            // suggests a paid listing.
            long suggested = Math.max(1, PriceManager.getBuyPrice(item));
            button(CONTENT_SLOTS[slot], item, SellUtil.cleanName(id), ChatFormatting.WHITE,
                    "creator:item:" + id,
                    id,
                    "Max stack: " + item.getDefaultMaxStackSize(),
                    "Suggested price: " + MoneyUtil.money(suggested),
                    "Click to select.");
        }
        // The category id is passed along so that paging stays within the same category.
        pageButtons(Page.SHOP_CREATE_ITEMS, items.size(), category.id());
        backButton(Page.SHOP_CREATE_CATEGORIES);
        closeButton();
    }

    private void fillShopCreateDetails() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        Item item = draft == null ? null : registeredItem(draft.itemId());
        // An item id that no longer resolves is treated like a missing draft.
        if (draft == null || item == null) {
            expiredShopDraft();
            return;
        }
        String itemName = SellUtil.cleanName(draft.itemId());
        title(4, item, "Configure Listing", ChatFormatting.GREEN,
                "Shop: " + draft.name(),
                "Step 4 of 5",
                draft.amount() + "x " + itemName + " for " + MoneyUtil.money(draft.price()));

        button(10, EcoItems.concrete("red"), "Amount -16", ChatFormatting.RED, "creator:amount:-16");
        button(11, EcoItems.carpet("red"), "Amount -1", ChatFormatting.RED, "creator:amount:-1");
        button(13, item, draft.amount() + "x " + itemName, ChatFormatting.WHITE, null,
                "Maximum stack: " + item.getDefaultMaxStackSize());
        button(15, EcoItems.carpet("lime"), "Amount +1", ChatFormatting.GREEN, "creator:amount:1");
        button(16, EcoItems.concrete("lime"), "Amount +16", ChatFormatting.GREEN, "creator:amount:16");

        button(19, EcoItems.concrete("red"), "Price -1000", ChatFormatting.RED, "creator:price:-1000");
        button(20, EcoItems.wool("red"), "Price -100", ChatFormatting.RED, "creator:price:-100");
        button(21, EcoItems.carpet("red"), "Price -1", ChatFormatting.RED, "creator:price:-1");
        button(22, Items.EMERALD, MoneyUtil.money(draft.price()), ChatFormatting.GOLD, null,
                "Current listing price.");
        button(23, EcoItems.carpet("lime"), "Price +1", ChatFormatting.GREEN, "creator:price:1");
        button(24, EcoItems.wool("lime"), "Price +100", ChatFormatting.GREEN, "creator:price:100");
        button(25, EcoItems.concrete("lime"), "Price +1000", ChatFormatting.GREEN, "creator:price:1000");

        button(28, Items.NAME_TAG, "Type Exact Amount", ChatFormatting.AQUA, "creator:amount:custom",
                "Enter any amount from 1 to " + item.getDefaultMaxStackSize() + ".");
        button(29, Items.CHEST, "Maximum Amount", ChatFormatting.AQUA, "creator:amount:max",
                "Set amount to " + item.getDefaultMaxStackSize() + ".");
        button(34, Items.WRITABLE_BOOK, "Type Exact Price", ChatFormatting.AQUA, "creator:price:custom",
                "Enter any price from 0 to " + MoneyUtil.money(EcoConfig.current().maxPaymentAmount) + ".");
        button(31, Items.COMPASS, "Suggested Price", ChatFormatting.YELLOW, "creator:price:suggested",
                "Reset to " + MoneyUtil.money(Math.max(1, PriceManager.getBuyPrice(item))) + ".");
        button(33, Items.BARRIER, "Free Listing", ChatFormatting.RED, "creator:price:free",
                "Set price to " + MoneyUtil.money(0L) + ".");
        button(40, Items.WRITABLE_BOOK, "Review Listing", ChatFormatting.GREEN, "creator:review",
                "Continue to the final confirmation.");
        button(48, Items.ARROW, "Choose Another Item", ChatFormatting.YELLOW,
                "open:SHOP_CREATE_ITEMS:" + shopItemCategory(payload).id());
        closeButton();
    }

    private void fillShopCreateReview() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        Item item = draft == null ? null : registeredItem(draft.itemId());
        // The review needs a complete draft whose item still resolves. Anything less leads to the
        // expired screen rather than a partial summary.
        if (draft == null || !draft.complete() || item == null) {
            expiredShopDraft();
            return;
        }
        title(4, Items.WRITABLE_BOOK, "Review Shop Listing", ChatFormatting.GOLD,
                "Step 5 of 5",
                "Nothing is registered until you click Save Listing.");
        button(20, Items.BARREL, draft.name(), ChatFormatting.GOLD, null,
                "New marketplace shop.",
                "Currency: " + EcoConfig.current().currencyName);
        button(22, item, draft.amount() + "x " + SellUtil.cleanName(draft.itemId()), ChatFormatting.WHITE, null,
                draft.itemId(),
                "Price: " + MoneyUtil.money(draft.price()));
        // The total equals the single listing price, because the draft's price covers the whole
        // amount, not each item.
        button(24, Items.EMERALD, "Total Price", ChatFormatting.GREEN, null,
                MoneyUtil.money(draft.price()));
        // payload is passed on unchanged so the details page keeps its category for "Choose
        // Another Item".
        button(30, Items.ARROW, "Edit Listing", ChatFormatting.YELLOW,
                "open:SHOP_CREATE_DETAILS:" + payload,
                "Change the item amount or price.");
        button(32, EcoItems.dye("lime"), "Save Listing", ChatFormatting.GREEN, "creator:save",
                "Create the shop and register this item now.");
        button(48, Items.BARRIER, "Cancel Draft", ChatFormatting.RED, "creator:cancel", "Discard this unsaved shop.");
        closeButton();
    }

    /**
     * Shown when the draft is missing or unusable. It offers only Close, because the flow restarts
     * from a barrel.
     */
    private void expiredShopDraft() {
        title(22, Items.BARRIER, "Shop Draft Expired", ChatFormatting.RED,
                "Interact with a barrel to start again.");
        closeButton();
    }

    private void fillAuctions() {
        // Called before the auction list is read anywhere below.
        SchoolEco.DATA.fixNulls();
        title(4, Items.CLOCK, "Auction House", ChatFormatting.LIGHT_PURPLE,
                "Listings: " + SchoolEco.DATA.auctions.size(),
                moduleText("auction_house"));
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= SchoolEco.DATA.auctions.size()) break;
            Auction auction = SchoolEco.DATA.auctions.get(index);
            // A listing with no stack still renders, as paper labelled Unknown Item with amount 0.
            Item item = auction.stack == null ? Items.PAPER : itemFromId(auction.stack.itemId);
            button(CONTENT_SLOTS[i], item, "#" + auction.id + " " + (auction.stack == null ? "Unknown Item" : SellUtil.cleanName(auction.stack.itemId)),
                    ChatFormatting.LIGHT_PURPLE, null,
                    "Seller: " + safeName(auction.sellerName, auction.sellerUuid),
                    "Amount: " + (auction.stack == null ? 0 : auction.stack.count),
                    "Price: " + MoneyUtil.money(auction.price));
        }
        // The placeholder uses slot 22, a content slot that is free only when the list is empty.
        if (SchoolEco.DATA.auctions.isEmpty()) {
            button(22, Items.PAPER, "No Auction Listings", ChatFormatting.GRAY, null,
                    "Auction storage is ready.", moduleText("auction_house"));
        }
        pageButtons(Page.AUCTIONS, SchoolEco.DATA.auctions.size(), "");
        backButton(Page.COMMERCE);
        closeButton();
    }

    private void fillOrders() {
        // Called before the order list is read anywhere below.
        SchoolEco.DATA.fixNulls();
        title(4, Items.WRITABLE_BOOK, "Buy Orders", ChatFormatting.WHITE,
                "Orders: " + SchoolEco.DATA.orders.size(),
                moduleText("buy_orders"));
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= SchoolEco.DATA.orders.size()) break;
            Order order = SchoolEco.DATA.orders.get(index);
            button(CONTENT_SLOTS[i], itemFromId(order.itemId), "#" + order.id + " " + SellUtil.cleanName(order.itemId),
                    ChatFormatting.WHITE, null,
                    "Owner: " + safeName(order.ownerName, order.ownerUuid),
                    "Remaining: " + order.remaining,
                    "Each: " + MoneyUtil.money(order.priceEach),
                    "Reserved: " + MoneyUtil.money(order.reservedMoney));
        }
        if (SchoolEco.DATA.orders.isEmpty()) {
            button(22, Items.PAPER, "No Buy Orders", ChatFormatting.GRAY, null, "Buy order storage is ready.", moduleText("buy_orders"));
        }
        pageButtons(Page.ORDERS, SchoolEco.DATA.orders.size(), "");
        backButton(Page.COMMERCE);
        closeButton();
    }

    private void fillSell() {
        title(4, Items.CHEST, "Sell Center", ChatFormatting.GREEN,
                "Every item has a price.",
                "Container value: " + MoneyUtil.money(SellUtil.inventoryValue(owner)));
        button(20, Items.DIAMOND, "Sell Hand", ChatFormatting.GREEN, "sell-hand",
                "Value: " + MoneyUtil.money(SellUtil.handValue(owner)),
                "Sells your main-hand stack.");
        button(22, Items.CHEST, "Preview Sell All", ChatFormatting.GOLD, "open:SELL_PREVIEW",
                "Shows every item before selling.",
                "Everything in your inventory sells,",
                "tools and armor you carry too.");
        button(24, Items.SPYGLASS, "Held Item Worth", ChatFormatting.AQUA, "worth-hand",
                "Checks the item in your hand.");
        button(31, Items.EMERALD, "Price Viewer", ChatFormatting.YELLOW, "open:PRICES",
                "Browse all configured sell prices.");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillSellPreview() {
        List<SellUtil.SaleLine> lines = SellUtil.inventorySales(owner);
        // Totals are built over all sale lines before any are drawn, so the header and the Confirm
        // text agree.
        long total = 0;
        long count = 0;
        for (SellUtil.SaleLine line : lines) {
            total = StackValueCalculator.addNonNegative(total, line.total());
            count = StackValueCalculator.addNonNegative(count, line.count());
        }
        title(4, Items.CHEST, "Sell Preview", ChatFormatting.GOLD,
                "Items: " + count,
                "Total: " + MoneyUtil.money(total));
        // Only the first 18 lines are drawn, reaching slot 31, so row 4 stays clear for Confirm at
        // 39 and Cancel at 41. The header count and total still cover every line, including the
        // ones not drawn.
        int rows = Math.min(18, lines.size());
        for (int i = 0; i < rows; i++) {
            SellUtil.SaleLine line = lines.get(i);
            button(CONTENT_SLOTS[i], itemFromId(line.itemId()), line.count() + "x " + line.itemName(),
                    ChatFormatting.WHITE, null, "Value: " + MoneyUtil.money(line.total()));
        }
        if (lines.isEmpty()) {
            // With nothing to sell, the notice replaces the Confirm and Cancel buttons.
            title(22, Items.BARRIER, "No Sellable Items", ChatFormatting.RED, "Your inventory is empty.");
        } else {
            button(39, EcoItems.concrete("lime"), "Confirm Sale", ChatFormatting.GREEN, "sell-confirm",
                    "Sell " + count + " items for " + MoneyUtil.money(total) + ".");
            button(41, EcoItems.concrete("red"), "Cancel", ChatFormatting.RED, "open:SELL", "Return without selling.");
        }
        backButton(Page.SELL);
        closeButton();
    }

    private void fillPrices() {
        List<Item> items = PriceManager.sortedItems();
        // contentPage is not clamped here, so the header shows whatever page is stored.
        int start = contentPage * CONTENT_SLOTS.length;
        int maxPage = maxPage(items.size());
        title(4, Items.EMERALD, "Prices", ChatFormatting.AQUA,
                "Page " + (contentPage + 1) + " / " + (maxPage + 1),
                "Click an item for details.");
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= items.size()) break;
            Item item = items.get(index);
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            long price = PriceManager.getPrice(item);
            // The permission decides the click action for each item: admins get the edit action,
            // everyone else gets the read-only show action.
            String action = PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin.prices")
                    ? "price:item:" + id
                    : "price:show:" + id;
            // The stack value always assumes 64 items, whatever the item's own max stack; a price
            // of 5 shows 320.
            button(CONTENT_SLOTS[i], item, SellUtil.cleanName(id), ChatFormatting.AQUA, action,
                    "ID: " + id,
                    "Each: " + MoneyUtil.money(price),
                    "Stack: " + MoneyUtil.money(StackValueCalculator.multiplyNonNegative(price, 64)));
        }
        pageButtons(Page.PRICES, items.size(), "");
        backButton(Page.MAIN);
        closeButton();
    }

    private void fillPriceEdit() {
        Item item = itemFromId(payload);
        // Barrier and air both count as unknown, so the barrier item itself cannot be opened for
        // editing here.
        if (item == Items.BARRIER || item == Items.AIR) {
            title(22, Items.BARRIER, "Unknown Item", ChatFormatting.RED);
            backButton(Page.PRICES);
            return;
        }
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        long price = PriceManager.getPrice(item);
        title(4, item, "Edit Price", ChatFormatting.LIGHT_PURPLE,
                SellUtil.cleanName(id),
                "Current: " + MoneyUtil.money(price));
        button(19, EcoItems.concrete("red"), "-1000", ChatFormatting.RED, "price:delta:-1000");
        button(20, EcoItems.wool("red"), "-100", ChatFormatting.RED, "price:delta:-100");
        button(21, EcoItems.carpet("red"), "-10", ChatFormatting.RED, "price:delta:-10");
        button(23, EcoItems.carpet("lime"), "+10", ChatFormatting.GREEN, "price:delta:10");
        button(24, EcoItems.wool("lime"), "+100", ChatFormatting.GREEN, "price:delta:100");
        button(25, EcoItems.concrete("lime"), "+1000", ChatFormatting.GREEN, "price:delta:1000");
        // A price of zero is what this page calls disabled selling.
        button(31, Items.BARRIER, "Disable Selling", ChatFormatting.RED, "price:set:0", "Sets this item to zero.");
        button(33, Items.EMERALD, "Reset Base Price", ChatFormatting.GREEN, "price:base", "Uses the generated default price.");
        backButton(Page.PRICES);
        closeButton();
    }

    private void fillMarket() {
        EconomySnapshot snapshot = EconomyBotManager.lastSnapshot();
        if (snapshot == null) {
            // If no snapshot has been recorded yet, one is computed on the spot from current
            // balances and prices, so the page always has figures.
            snapshot = EconomyAnalyzer.snapshot(SchoolEco.playerBalances(), PriceManager.allPrices(), EconomyBotManager.config());
        }
        // Minutes left are floored, and clamped at 0 once the update is overdue; 119,999 ms left
        // shows "1m".
        long nextMinutes = Math.max(0, (EconomyBotManager.nextUpdateMillis() - System.currentTimeMillis()) / 60000L);
        title(4, Items.COMPASS, "Market Trends", ChatFormatting.YELLOW,
                "Status: " + (EconomyBotManager.config().enabled ? "Enabled" : "Paused"),
                "Next update: " + nextMinutes + "m",
                "Inflation: " + snapshot.inflationLevel);
        button(10, Items.GOLD_BLOCK, "Server Money", ChatFormatting.GOLD, null,
                "Total: " + MoneyUtil.money(snapshot.totalMoney),
                "Average: " + MoneyUtil.money(snapshot.averageBalance),
                "Players: " + snapshot.playerCount);
        button(12, Items.CLOCK, "Update Interval", ChatFormatting.AQUA, null,
                EconomyBotManager.config().updateIntervalMinutes + " minutes");
        button(14, Items.REDSTONE, "Last Changes", ChatFormatting.LIGHT_PURPLE, null,
                "Changed prices: " + snapshot.changedPrices);
        // Changes start at CONTENT_SLOTS[7] (slot 19), leaving the first content row for the
        // summary buttons at 10, 12 and 14. At most 21 changes fit (indices 7-27); once the slots
        // are full, every remaining inner loop breaks at once.
        int slot = 7;
        for (EconomySnapshot recent : EconomyBotManager.recentHistory(3)) {
            for (PriceChangeResult change : recent.changes) {
                if (slot >= CONTENT_SLOTS.length) break;
                long delta = change.newPrice - change.oldPrice;
                // An unchanged price (delta 0) counts as rising and shows green.
                ChatFormatting color = delta >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
                button(CONTENT_SLOTS[slot++], itemFromId(change.itemId), SellUtil.cleanName(change.itemId), color, null,
                        "Old: " + MoneyUtil.money(change.oldPrice),
                        "Now: " + MoneyUtil.money(change.newPrice),
                        "Trend: " + change.trend);
            }
        }
        // The manual update button appears only for holders of simpleeco.admin.
        if (PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) {
            button(40, EcoItems.dye("lime"), "Run Market Update", ChatFormatting.GREEN, "market:run",
                    "Applies one dynamic price cycle.");
        }
        backButton(Page.MAIN);
        closeButton();
    }

}

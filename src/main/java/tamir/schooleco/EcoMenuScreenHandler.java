/*
 * Runs a server-side six-row chest menu as a clickable screen for the economy, selling, price
 * browsing and editing, teleport requests, teams, homes, profile, settings and admin toggles. Each
 * instance is fixed to one GuiType together with a page, a free-form query string and an optional
 * item, and its constructor paints all 54 slots through draw. A click on a menu slot goes through
 * clicked and handleMenuClick to a per-screen handler. That handler reads or changes the shared
 * SchoolEco.DATA or a manager, then usually opens a fresh instance for the next screen. Lists that
 * map slots to entries are rebuilt at click time with the same filtering and ordering used when
 * drawing, so a clicked slot resolves against the current data.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class EcoMenuScreenHandler extends ChestMenu {
    private static final int ROWS = 6;
    private static final int MENU_SIZE = ROWS * 9;

    /**
     * The 28 inner slots of rows one to four, columns one to seven, in reading order. Every paged
     * screen uses this array's length as its page size, and indexForContentSlot maps a slot back
     * to its position here. For example, slot 19 is index 7.
     */
    private static final int[] CONTENT_SLOTS = {
            10,11,12,13,14,15,16,
            19,20,21,22,23,24,25,
            28,29,30,31,32,33,34,
            37,38,39,40,41,42,43
    };

    /**
     * The container behind the chest view. draw and its helpers write icon stacks into it, and
     * click handling never moves them.
     */
    private final Container menuInventory;
    /**
     * The player the menu was opened for. Clicks from any other player fall through to the default
     * chest behaviour, and every balance, team and home lookup uses this player.
     */
    private final ServerPlayer player;
    private final GuiType type;
    /**
     * Zero-based page index, clamped at construction so negative pages become 0.
     */
    private final int page;
    /**
     * Holds whatever context the screen needs as text: "all", a category id or a search term for
     * prices, a target UUID for pay amounts, "uuid|amount" for payment confirmation, a member UUID
     * for member options, a home number for delete confirmation, or a key for the legacy screens.
     * It is never null after construction.
     */
    private final String query;
    /**
     * The item being edited on the PRICE_EDIT screen. It is null on every other screen.
     */
    private final Item editItem;

    /**
     * Builds a menu for one screen. All fields are final, so changing page, query or screen always
     * means constructing a new instance through open.
     */
    private EcoMenuScreenHandler(int syncId, Inventory playerInventory, ServerPlayer player, GuiType type, int page, String query, Item editItem, Container inventory) {
        // GENERIC_9x6 and ROWS must agree with MENU_SIZE. The drawing code writes fixed slot
        // numbers up to 53.
        super(MenuType.GENERIC_9x6, syncId, playerInventory, inventory, ROWS);
        this.menuInventory = inventory;
        this.player = player;
        this.type = type;
        this.page = Math.max(0, page);
        this.query = query == null ? "" : query;
        this.editItem = editItem;
        // Drawing happens last because draw and every draw method read the fields assigned above.
        draw();
    }

    // The public entry points hand off to EcoMenu; the chest menu here is only used when no player is given.
    public static void openMain(ServerPlayer player) {
        // With a non-null player this hands off to EcoMenu and returns, so internal buttons that
        // call these static methods leave this chest menu entirely.
        if (player != null) {
            EcoMenu.openMain(player);
            return;
        }
        open(player, GuiType.MAIN, 0, "", null, "§a§lSimple Eco");
    }

    public static void openHomeMenu(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openHomes(player);
            return;
        }
        open(player, GuiType.HOMES, 0, "", null, "§a§lHomes");
    }

    public static void openTpMenu(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openTeleport(player);
            return;
        }
        open(player, GuiType.TP_MAIN, 0, "", null, "§b§lTeleport");
    }

    public static void openPriceList(ServerPlayer player, int page) {
        if (player != null) {
            EcoMenu.openPrices(player);
            return;
        }
        open(player, GuiType.PRICE_CATEGORIES, page, "", null, "§6§lPrices");
    }

    public static void openPriceSearch(ServerPlayer player, String query) {
        if (player != null) {
            EcoMenu.openPrices(player);
            return;
        }
        open(player, GuiType.PRICE_LIST, 0, query, null, "§6§lSearch Prices");
    }

    public static void openPriceEditor(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openPrices(player);
            return;
        }
        open(player, GuiType.PRICE_LIST, 0, "all", null, "§d§lAdmin Price Editor");
    }

    public static void openPriceEdit(ServerPlayer player, Item item) {
        if (player != null) {
            EcoMenu.openPrices(player);
            return;
        }
        open(player, GuiType.PRICE_EDIT, 0, "", item, "§d§lEdit Price");
    }

    public static void openSellMenu(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openSell(player);
            return;
        }
        open(player, GuiType.SELL, 0, "", null, "§6§lSell Items");
    }

    public static void openAh(ServerPlayer player, int page) {
        if (player != null) {
            EcoMenu.openAuctions(player);
            return;
        }
        open(player, GuiType.LEGACY_LIST, page, "ah", null, "§6§lAuction House");
    }

    public static void openOrders(ServerPlayer player, int page) {
        if (player != null) {
            EcoMenu.openOrders(player);
            return;
        }
        open(player, GuiType.LEGACY_LIST, page, "orders", null, "§6§lOrders");
    }

    public static void openFoodShop(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openShops(player);
            return;
        }
        open(player, GuiType.LEGACY_LIST, 0, "food", null, "§a§lFood Shop");
    }

    public static void openMarket(ServerPlayer player, int page) {
        if (player != null) {
            EcoMenu.openShops(player);
            return;
        }
        open(player, GuiType.LEGACY_LIST, page, "market", null, "§6§lMarket");
    }

    public static void openMarketShop(ServerPlayer player, String shopId, int page) {
        if (player != null) {
            EcoMenu.openShop(player, shopId);
            return;
        }
        open(player, GuiType.LEGACY_LIST, page, "market:" + shopId, null, "§6§lMarket Shop");
    }

    public static void openFriends(ServerPlayer player, int page) {
        if (player != null) {
            EcoMenu.openFriends(player);
            return;
        }
        open(player, GuiType.LEGACY_LIST, page, "friends", null, "§b§lFriends");
    }

    public static void openTeam(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openTeam(player);
            return;
        }
        open(player, GuiType.TEAM, 0, "", null, "§b§lTeams");
    }

    public static void openAdmin(ServerPlayer player) {
        if (player != null) {
            EcoMenu.openAdmin(player);
            return;
        }
        open(player, GuiType.ADMIN, 0, "", null, "§d§lAdmin Panel");
    }

    /**
     * Wraps a new handler in a SimpleMenuProvider and gives it a fresh 54-slot SimpleContainer.
     * The lambda passes the captured player rather than the lambda's own player argument, so the
     * handler always belongs to the player named here.
     */
    private static void open(ServerPlayer player, GuiType type, int page, String query, Item editItem, String title) {
        MenuOpener.open(player, new SimpleMenuProvider((syncId, inventory, p) ->
                new EcoMenuScreenHandler(syncId, inventory, player, type, page, query, editItem, new SimpleContainer(MENU_SIZE)),
                Component.literal(title)));
    }

    /**
     * Repaints from scratch. It fills gray, overlays the border, then lets the screen method
     * overwrite the slots it needs. Any enum constant without a case here would show only the
     * empty frame.
     */
    private void draw() {
        clear();
        frame();
        switch (type) {
            case MAIN -> drawMain();
            case ECONOMY -> drawEconomy();
            case PAY_PLAYER -> drawPayPlayers();
            case PAY_AMOUNT -> drawPayAmounts();
            case PAY_CONFIRM -> drawPayConfirm();
            case RICH_LIST -> drawRichList();
            case TRANSACTIONS -> drawTransactions();
            case SELL -> drawSell();
            case SELL_PREVIEW -> drawSellPreview();
            case PRICE_CATEGORIES -> drawPriceCategories();
            case PRICE_LIST -> drawPriceList();
            case PRICE_EDIT -> drawPriceEdit();
            case TP_MAIN -> drawTpMain();
            case TP_PLAYERS -> drawTpPlayers();
            case TP_INCOMING -> drawIncomingRequests();
            case TP_SENT -> drawSentRequests();
            case TP_SETTINGS -> drawTpSettings();
            case TEAM -> drawTeam();
            case TEAM_INVITES -> drawTeamInvites();
            case TEAM_INVITE_PLAYERS -> drawTeamInvitePlayers();
            case TEAM_MEMBERS -> drawTeamMembers();
            case TEAM_MEMBER_OPTIONS -> drawTeamMemberOptions();
            case TEAM_SETTINGS -> drawTeamSettings();
            case HOMES -> drawHomes();
            case HOME_DELETE_CONFIRM -> drawHomeDeleteConfirm();
            case PROFILE -> drawProfile();
            case SETTINGS -> drawSettings();
            case ADMIN -> drawAdmin();
            case ADMIN_SIDEBAR -> drawAdminSidebar();
            case ADMIN_EMERGENCY -> drawEmergency();
            case LEGACY_LIST -> drawLegacyList();
        }
    }

    /**
     * Fills every slot with a gray pane, each one a separate copy. The frame and buttons later
     * overwrite individual slots.
     */
    private void clear() {
        ItemStack filler = icon(EcoItems.stainedGlassPane("gray"), "§8");
        for (int i = 0; i < MENU_SIZE; i++) menuInventory.setItem(i, filler.copy());
    }

    /**
     * Paints the top row, bottom row and both side columns black, then turns the four corners 0,
     * 8, 45 and 53 lime. Page arrows at 45 and 53 and the title at 4 are drawn after this, so they
     * replace frame panes.
     */
    private void frame() {
        ItemStack black = icon(EcoItems.stainedGlassPane("black"), "§8");
        ItemStack green = icon(EcoItems.stainedGlassPane("lime"), "§a");
        for (int i = 0; i < 9; i++) {
            menuInventory.setItem(i, black.copy());
            menuInventory.setItem(45 + i, black.copy());
        }
        // Row 0 and row 5 edge cells are written again here. This is harmless because the corners
        // are overwritten below.
        for (int row = 0; row < ROWS; row++) {
            menuInventory.setItem(row * 9, black.copy());
            menuInventory.setItem(row * 9 + 8, black.copy());
        }
        menuInventory.setItem(0, green.copy());
        menuInventory.setItem(8, green.copy());
        menuInventory.setItem(45, green.copy());
        menuInventory.setItem(53, green.copy());
    }

    /**
     * The main hub. Its slots match clickMain, so moving a button means changing both places.
     */
    private void drawMain() {
        title(4, Items.EMERALD, "§a§lSIMPLE ECO", "§7Balance: §6" + SchoolEco.balanceText(player.getUUID()), "§7Use clean menus for main actions.");
        button(10, Items.EMERALD, "§a💰 Economy", "§7View balance, pay players,", "§7and check richest players.", "§eClick to open.");
        button(12, Items.GOLD_INGOT, "§6📦 Sell Items", "§7Sell hand or inventory", "§7with clear confirmation.", "§aClick to open.");
        button(14, Items.BOOK, "§6📊 Prices", "§7Browse live sell prices", "§7from the real price file.", "§eClick to open.");
        button(16, Items.ENDER_PEARL, "§b📍 Teleport", "§7Send and manage TPA", "§7requests from a menu.", "§eClick to open.");
        button(20, Items.SHIELD, "§b👥 Teams", "§7Create, join, invite,", "§7and manage your team.", "§eClick to open.");
        button(22, EcoItems.bed("red"), "§a🏠 Homes", "§7Set, teleport, and delete", "§7your saved homes.", "§eClick to open.");
        button(24, Items.PLAYER_HEAD, "§b🧍 Player Profile", "§7Balance, rank, team,", "§7playtime, and world.", "§eClick to view.");
        button(30, Items.COMPARATOR, "§7⚙ Settings", "§7Personal Simple Eco status", "§7and useful toggles.", "§eClick to open.");
        // The admin button is only drawn for operators, and clickMain repeats the same operator
        // check before opening the panel.
        if (SchoolEco.isOp(player)) button(32, Items.COMMAND_BLOCK, "§d🛠 Admin Panel", "§7Economy, prices, bot,", "§7sidebar, and emergency tools.", "§eClick to open.");
        closeButton();
    }

    /**
     * Reads the balance once and reuses it for both the title and the balance button.
     */
    private void drawEconomy() {
        long balance = SchoolEco.balance(player.getUUID());
        title(4, Items.EMERALD, "§a💰 Economy", "§7Balance: §6" + MoneyUtil.money(balance), "§7Server Rank: §e" + rank(player), "§7Team: §b" + teamName(player));
        button(20, Items.EMERALD, "§a💰 Your Balance", "§7Balance: §6" + MoneyUtil.money(balance), "§7Server Rank: §e" + rank(player), "§7Team: §b" + teamName(player));
        button(22, Items.PLAYER_HEAD, "§a🤝 Pay Player", "§7Choose an online player,", "§7pick an amount, confirm.", "§eClick to continue.");
        button(24, Items.GOLD_BLOCK, "§e🏆 Richest Players", "§7View the current top", "§7balances on the server.", "§eClick to view.");
        button(31, Items.PAPER, "§b📜 Recent Transactions", "§7Recent pay, sell, and", "§7admin economy changes.", "§eClick to view.");
        backButton();
        closeButton();
    }

    /**
     * Lists every online player except the viewer, one page at a time. clickPayPlayer rebuilds the
     * same sorted list to resolve a clicked head.
     */
    private void drawPayPlayers() {
        List<ServerPlayer> players = onlineTargets();
        title(4, Items.PLAYER_HEAD, "§a🤝 Pay Player", "§7Choose who receives money.", "§7Online players only.");
        drawPagedPlayers(players, "§eClick to pay this player.");
        pageButtons(players.size(), GuiType.PAY_PLAYER, "");
        backButton(GuiType.ECONOMY);
    }

    /**
     * The query is the target's UUID string. If that player has logged off since the head was
     * clicked, only an offline notice and a back button are drawn.
     */
    private void drawPayAmounts() {
        ServerPlayer target = playerFromUuid(query);
        if (target == null) {
            button(22, Items.BARRIER, "§cPlayer offline", "§7That player is no longer online.");
            backButton(GuiType.PAY_PLAYER);
            return;
        }
        title(4, Items.EMERALD, "§aPay " + target.getName().getString(), "§7Your balance: §6" + SchoolEco.balanceText(player.getUUID()), "§7Choose an amount.");
        // Preset amounts on slots 20 to 23. clickPayAmount must use the same slot-to-amount
        // mapping, for example slot 21 pays 1,000.
        amountButton(20, target, 100);
        amountButton(21, target, 1_000);
        amountButton(22, target, 10_000);
        amountButton(23, target, 100_000);
        button(24, Items.NAME_TAG, "§e⌨ Custom Amount", "§7Use command fallback:", "§f/pay " + target.getName().getString() + " <amount>");
        backButton(GuiType.PAY_PLAYER);
        closeButton();
    }

    /**
     * Expects the query as "uuid|amount". For "<uuid>|10000" the amount parses to 10000; a missing
     * or non-numeric amount becomes 0 and shows the unavailable notice.
     */
    private void drawPayConfirm() {
        String[] parts = query.split("\\|");
        ServerPlayer target = parts.length > 0 ? playerFromUuid(parts[0]) : null;
        long amount = parts.length > 1 ? parseLong(parts[1]) : 0;
        if (target == null || amount <= 0) {
            button(22, Items.BARRIER, "§cPayment unavailable", "§7The target is offline or", "§7the amount is invalid.");
            backButton(GuiType.PAY_PLAYER);
            return;
        }
        title(4, Items.GOLD_INGOT, "§ePay " + target.getName().getString() + "?", "§7Amount: §6" + MoneyUtil.money(amount), "§7Your balance: §a" + SchoolEco.balanceText(player.getUUID()));
        button(21, EcoItems.concrete("lime"), "§a✅ Confirm", "§7Pay §6" + MoneyUtil.money(amount), "§7to §b" + target.getName().getString() + "§7.");
        button(23, EcoItems.concrete("red"), "§c❌ Cancel", "§7Return without paying.");
    }

    /**
     * Ranks every saved balance, not just online players.
     */
    private void drawRichList() {
        title(4, Items.GOLD_BLOCK, "§e🏆 Richest Players", "§7Top saved balances.");
        List<Map.Entry<String, Long>> entries = new ArrayList<>(SchoolEco.DATA.balances.entrySet());
        // Sorts by value in descending order with the comparator arguments swapped.
        entries.sort((a,b) -> Long.compare(b.getValue(), a.getValue()));
        int slotIndex = 0;
        // Starts at the first entry of the current page. The label uses the global index, so page
        // 1 begins at #29.
        for (int i = page * CONTENT_SLOTS.length; i < entries.size() && slotIndex < CONTENT_SLOTS.length; i++) {
            Map.Entry<String, Long> entry = entries.get(i);
            // Keys are shown through shortName, so each entry shows at most the first eight
            // characters of its stored key.
            button(CONTENT_SLOTS[slotIndex++], Items.EMERALD, "§e#" + (i + 1) + " §f" + shortName(entry.getKey()), "§7Balance: §a" + MoneyUtil.money(entry.getValue()));
        }
        if (entries.isEmpty()) button(22, Items.PAPER, "§7No balances yet");
        pageButtons(entries.size(), GuiType.RICH_LIST, "");
        backButton(GuiType.ECONOMY);
    }

    /**
     * Transactions are read straight from the shared list in stored order, in pages of 28.
     */
    private void drawTransactions() {
        // Runs fixNulls before the list is read.
        SchoolEco.DATA.fixNulls();
        title(4, Items.PAPER, "§b📜 Recent Transactions", "§7Newest events first.");
        int slotIndex = 0;
        for (int i = page * CONTENT_SLOTS.length; i < SchoolEco.DATA.recentTransactions.size() && slotIndex < CONTENT_SLOTS.length; i++) {
            button(CONTENT_SLOTS[slotIndex++], Items.PAPER, "§f" + SchoolEco.DATA.recentTransactions.get(i));
        }
        if (SchoolEco.DATA.recentTransactions.isEmpty()) button(22, Items.PAPER, "§7No transactions recorded yet");
        pageButtons(SchoolEco.DATA.recentTransactions.size(), GuiType.TRANSACTIONS, "");
        backButton(GuiType.ECONOMY);
    }

    /**
     * Shows whether selling is globally enabled. Each sell action in clickSell checks the same
     * flag again before removing anything.
     */
    private void drawSell() {
        title(4, Items.GOLD_INGOT, "§6📦 Sell Items", "§7Selling: " + (SchoolEco.DATA.sellingEnabled ? "§aEnabled" : "§cDisabled"), "§7Prices match /sell and tooltips.");
        button(19, Items.GOLD_INGOT, "§6✋ Sell InteractionHand", "§7Sell the stack in your", "§7main hand immediately.", "§eClick to sell.");
        button(21, Items.CHEST, "§6🎒 Sell Container", "§7Preview every sellable", "§7inventory item first.", "§eClick to preview.");
        button(23, Items.ENDER_CHEST, "§6📦 Sell All Sellable", "§7Same safe preview before", "§7anything is removed.", "§eClick to preview.");
        button(25, Items.SPYGLASS, "§b🔍 Held Item Value", "§7Check main-hand item", "§7sell and stack value.", "§eClick to check.");
        button(31, Items.BOOK, "§6📊 View Prices", "§7Browse current live", "§7sell prices.", "§eClick to open.");
        backButton();
        closeButton();
    }

    /**
     * Builds the preview from the live inventory. The totals sum every sellable stack, even the
     * ones beyond the 18 icons drawn.
     */
    private void drawSellPreview() {
        List<SellLine> lines = sellPreview();
        long total = lines.stream().mapToLong(SellLine::total).sum();
        int count = lines.stream().mapToInt(SellLine::count).sum();
        title(4, Items.CHEST, "§6📦 Sell Preview", "§7Items found: §f" + count, "§7Total: §a" + MoneyUtil.money(total));
        int slotIndex = 0;
        // Draws at most 18 lines, which fill content slots 10–16, 19–25 and 28–31 and keep them
        // clear of the confirm and cancel buttons on row four.
        for (int i = 0; i < lines.size() && slotIndex < 18; i++) {
            SellLine line = lines.get(i);
            button(CONTENT_SLOTS[slotIndex++], itemFromId(line.itemId), "§f" + line.count + "x " + cleanName(line.itemId), "§7Value: §a" + MoneyUtil.money(line.total));
        }
        if (lines.isEmpty()) {
            button(22, Items.BARRIER, "§cNo sellable items", "§7Nothing in your inventory", "§7has a sell price.");
        } else {
            // The confirm and cancel buttons at 39 and 41 only exist when something is sellable.
            // clickSellPreview acts on those two slots.
            button(39, EcoItems.concrete("lime"), "§a✅ Confirm Sell", "§7Sell §f" + count + "§7 items", "§7for §a" + MoneyUtil.money(total) + "§7.");
            button(41, EcoItems.concrete("red"), "§c❌ Cancel", "§7No items will be sold.");
        }
    }

    /**
     * Draws the category buttons. The slot array's positions must line up one-to-one with
     * PRICE_CATEGORIES, because index i uses slots[i] for drawing and clickPriceCategories maps it
     * back the same way.
     */
    private void drawPriceCategories() {
        title(4, Items.BOOK, "§6📊 Prices", "§7All values come from PriceManager.", "§7No separate fake price list.");
        // Eight slots for the eight categories. A ninth category would overrun this array.
        int[] slots = {10,12,14,16,28,30,32,34};
        for (int i = 0; i < PRICE_CATEGORIES.size(); i++) {
            PriceCategory category = PRICE_CATEGORIES.get(i);
            button(slots[i], category.icon, category.title, "§7Browse live sell prices", "§7for this category.", "§eClick to open.");
        }
        button(22, Items.CHEST, "§e⭐ All Sellable Items", "§7Browse every item with", "§7a current sell price.", "§eClick to open.");
        backButton();
        closeButton();
    }

    /**
     * One page of the item list chosen by priceItems, with each item's sell price, 64-stack value,
     * recent trend and whether the economy bot may still move it.
     */
    private void drawPriceList() {
        List<Item> items = priceItems();
        // A blank query or "all" gets the general title. Otherwise categoryTitle is used, which
        // falls back to a generic prices title for plain search terms.
        String title = query.isBlank() || query.equals("all") ? "§6📊 All Prices" : categoryTitle(query);
        title(4, Items.BOOK, title, "§7Page §f" + (page + 1), "§7Prices update with the economy bot.");
        int start = page * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= items.size()) break;
            Item item = items.get(index);
            // The registry key string, for example "minecraft:oak_log", is the id the price,
            // freeze and blacklist lookups use.
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            long price = PriceManager.getPrice(item);
            // The full-stack value is the unit price times 64 through multiplyNonNegative, for
            // example 5 per item shows 320.
            long stack = StackValueCalculator.multiplyNonNegative(price, 64);
            PriceChangeResult recent = recentChange(id);
            // Counts as dynamic only when the bot config neither freezes nor blacklists the id.
            boolean dynamic = !EconomyBotManager.config().isFrozen(id) && !EconomyBotManager.config().isBlacklisted(id);
            button(CONTENT_SLOTS[i], item,
                    "§f" + cleanName(id),
                    "§7Sell: §a" + MoneyUtil.money(price) + "/ea",
                    "§7Stack: §6" + MoneyUtil.money(stack),
                    "§7Trend: " + trendText(recent),
                    "§7Dynamic: " + (dynamic ? "§aEnabled" : "§cFrozen"));
        }
        pageButtons(items.size(), GuiType.PRICE_LIST, query);
        backButton(GuiType.PRICE_CATEGORIES);
        if (SchoolEco.isOp(player)) button(50, Items.ANVIL, "§dAdmin Price Editor", "§7Click any item to edit.", "§7Use /setprice for exact values.");
    }

    /**
     * Admin screen for one item. Its slots match the switch in clickPriceEdit: 10 to 16 step the
     * price, 22 toggles freezing and 31 explains the command.
     */
    private void drawPriceEdit() {
        // AIR is treated like a missing item, so the editor never shows or edits an empty item.
        if (editItem == null || editItem == Items.AIR) {
            button(22, Items.BARRIER, "§cNo item selected");
            backButton(GuiType.PRICE_LIST, "all");
            return;
        }
        String id = BuiltInRegistries.ITEM.getKey(editItem).toString();
        long price = PriceManager.getPrice(editItem);
        title(4, editItem, "§dEditing §f" + cleanName(id), "§7Current: §a" + MoneyUtil.money(price), "§7Exact values: §f/setprice hand <amount>");
        button(10, EcoItems.concrete("red"), "§c-1000");
        button(11, EcoItems.wool("red"), "§c-100");
        button(12, EcoItems.carpet("red"), "§c-10");
        button(14, EcoItems.carpet("lime"), "§a+10");
        button(15, EcoItems.wool("lime"), "§a+100");
        button(16, EcoItems.concrete("lime"), "§a+1000");
        button(22, Items.BLUE_ICE, EconomyBotManager.config().isFrozen(id) ? "§aUnfreeze Item" : "§cFreeze Item", "§7Toggle dynamic price changes.");
        button(31, Items.NAME_TAG, "§eCustom Price", "§7Hold this item and use:", "§f/setprice hand <amount>");
        backButton(GuiType.PRICE_LIST, "all");
    }

    /**
     * Fetches both request lists only to show their sizes on the buttons.
     */
    private void drawTpMain() {
        List<TeleportManager.TpRequestView> incoming = TeleportManager.incomingRequests(player);
        List<TeleportManager.TpRequestView> sent = TeleportManager.sentRequests(player);
        title(4, Items.ENDER_PEARL, "§b📍 Teleport", "§7Requests: " + (SchoolEco.DATA.teleport.teleportRequestsEnabled ? "§aEnabled" : "§cDisabled"), "§7Cooldown: §e" + TeleportManager.cooldownRemainingSeconds(player) + "s");
        button(20, Items.PLAYER_HEAD, "§b🧍 Teleport To Player", "§7Choose an online player", "§7and send a TPA request.", "§eClick to open.");
        button(22, Items.WRITABLE_BOOK, "§e📨 Incoming Requests", "§7Pending: §f" + incoming.size(), "§eClick to view.");
        button(24, Items.PAPER, "§b📤 Sent Requests", "§7Pending: §f" + sent.size(), "§eClick to view.");
        button(31, Items.COMPARATOR, "§7⚙ TP Settings", "§7Warmup, cooldown,", "§7timeout, movement.", "§eClick to view.");
        backButton();
        closeButton();
    }

    /**
     * Same player list and paging as the pay screen. A click sends a TPA request instead of
     * opening an amount screen.
     */
    private void drawTpPlayers() {
        List<ServerPlayer> players = onlineTargets();
        title(4, Items.ENDER_PEARL, "§b🧍 Teleport To Player", "§7Choose a target.", "§7Cooldown: §e" + TeleportManager.cooldownRemainingSeconds(player) + "s");
        drawPagedPlayers(players, "§eClick to send TPA request.");
        pageButtons(players.size(), GuiType.TP_PLAYERS, "");
        backButton(GuiType.TP_MAIN);
    }

    /**
     * Lists pending requests where this player is the target. Left and right click are told apart
     * later in clickIncoming.
     */
    private void drawIncomingRequests() {
        List<TeleportManager.TpRequestView> requests = TeleportManager.incomingRequests(player);
        title(4, Items.WRITABLE_BOOK, "§e📨 Incoming Requests", "§7Left click accept.", "§7Right click deny.");
        int i = 0;
        // Requests fill content slots in list order with no paging.
        for (TeleportManager.TpRequestView request : requests) {
            button(CONTENT_SLOTS[i++], Items.PLAYER_HEAD,
                    "§eRequest from " + request.requester().getName().getString(),
                    "§7Expires in: §c" + request.secondsRemaining() + " seconds",
                    "§aLeft Click: Accept",
                    "§cRight Click: Deny");
        }
        // The placeholder sits at slot 22, a content slot, only when the list is empty, so it
        // never collides with a request icon.
        if (requests.isEmpty()) button(22, Items.PAPER, "§7No incoming requests");
        backButton(GuiType.TP_MAIN);
    }

    /**
     * Lists requests this player has sent. One cancel button at slot 40 withdraws through
     * TeleportManager.cancelRequest.
     */
    private void drawSentRequests() {
        List<TeleportManager.TpRequestView> requests = TeleportManager.sentRequests(player);
        title(4, Items.PAPER, "§b📤 Sent Requests", "§7Click cancel to withdraw.");
        int i = 0;
        for (TeleportManager.TpRequestView request : requests) {
            button(CONTENT_SLOTS[i++], Items.PLAYER_HEAD,
                    "§bRequest to " + request.target().getName().getString(),
                    "§7Expires in: §c" + request.secondsRemaining() + " seconds");
        }
        if (requests.isEmpty()) button(22, Items.PAPER, "§7No sent requests");
        else button(40, EcoItems.concrete("red"), "§cCancel Sent Request", "§7Withdraw your pending", "§7teleport request.");
        backButton(GuiType.TP_MAIN);
    }

    /**
     * Reads the live shared teleport config. Only the three ON/OFF rows are clickable, and
     * clickTpSettings lets only operators toggle them.
     */
    private void drawTpSettings() {
        TeleportConfig config = SchoolEco.DATA.teleport;
        title(4, Items.COMPARATOR, "§7⚙ TP Settings", "§7Current server teleport behavior.");
        button(19, Items.ENDER_PEARL, "§bRequests: " + onOff(config.teleportRequestsEnabled), "§7Click to toggle.");
        // Timeout and warmup are display-only here. Their values are changed elsewhere.
        button(21, Items.CLOCK, "§eTimeout: §f" + config.requestExpireSeconds + "s", "§7Admin command fallback:", "§f/simpleeco admin");
        button(23, Items.REPEATER, "§dWarmup: §f" + config.teleportWarmupSeconds + "s");
        button(25, Items.SUGAR, "§cCancel On Move: " + onOff(config.cancelOnMove), "§7Click to toggle.");
        button(31, Items.COMPASS, "§9Cross Level: " + onOff(config.allowCrossWorldTeleport), "§7Click to toggle.");
        backButton(GuiType.TP_MAIN);
    }

    /**
     * Draws one of two layouts: a create/invites choice for players with no team, or the full team
     * dashboard. clickTeam makes the same team lookup to decide which slot meanings apply.
     */
    private void drawTeam() {
        TeamData team = SocialManager.teamFor(player);
        // A player with no entry in teamChatMode counts as OFF.
        title(4, Items.SHIELD, "§b👥 Teams", "§7Team chat: " + onOff(SchoolEco.DATA.teamChatMode.getOrDefault(player.getStringUUID(), false)));
        if (team == null) {
            button(20, Items.WRITABLE_BOOK, "§b👥 Create Team", "§7Use command fallback:", "§f/team create <name>", "§eClick for hint.");
            button(24, Items.PAPER, "§e📨 View Invites", "§7Accept or deny pending", "§7team invites.", "§eClick to view.");
            backButton();
            closeButton();
            return;
        }
        // team.fix() runs before any team field is read below.
        team.fix();
        button(10, Items.SHIELD, team.color + "👥 Team " + team.name,
                "§7Owner: §f" + shortName(team.leaderUuid),
                "§7Members: §f" + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers,
                "§7Team Balance: §6" + MoneyUtil.money(team.bank));
        button(12, Items.PLAYER_HEAD, "§b🧍 Members", "§7View members and roles.", "§eClick to open.");
        button(14, Items.PAPER, "§e📨 Invite Players", "§7Invite online players.", team.canInvite(player.getStringUUID()) ? "§eClick to open." : "§cNo invite permission.");
        button(16, Items.COMPARATOR, "§7⚙ Team Settings", "§7Color, prefix, home,", "§7friendly fire status.", "§eClick to view.");
        button(28, Items.WRITABLE_BOOK, "§b💬 Team Chat Toggle", "§7Currently: " + onOff(SchoolEco.DATA.teamChatMode.getOrDefault(player.getStringUUID(), false)), "§eClick to toggle.");
        button(30, EcoItems.bed("red"), team.home == null ? "§cNo Team Home" : "§aTeam Home", team.home == null ? "§7Owner/admin can set one with /team home set." : "§eClick to teleport.");
        button(32, Items.OAK_DOOR, "§c🚪 Leave Team", "§7Leave " + team.name + ".");
        if (team.leaderUuid.equals(player.getStringUUID())) button(34, Items.TNT, "§c🗑 Disband Team", "§7Deletes the team.", "§cClick carefully.");
        backButton();
        closeButton();
    }

    /**
     * Lists every team whose invite list contains this player, in the order teamInvites returns
     * them.
     */
    private void drawTeamInvites() {
        title(4, Items.PAPER, "§e📨 Team Invites", "§7Left click accept.", "§7Right click deny.");
        List<TeamData> invites = teamInvites();
        int i = 0;
        for (TeamData team : invites) {
            button(CONTENT_SLOTS[i++], Items.SHIELD, team.color + "Invite: " + team.name,
                    "§7Members: §f" + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers,
                    "§aLeft Click: Accept",
                    "§cRight Click: Deny");
        }
        if (invites.isEmpty()) button(22, Items.PAPER, "§7No pending invites");
        backButton(GuiType.TEAM);
    }

    /**
     * Only drawn for players whose team grants them invite rights. Others see a barrier and a back
     * button.
     */
    private void drawTeamInvitePlayers() {
        TeamData team = SocialManager.teamFor(player);
        if (team == null || !team.canInvite(player.getStringUUID())) {
            button(22, Items.BARRIER, "§cNo invite permission");
            backButton(GuiType.TEAM);
            return;
        }
        List<ServerPlayer> players = onlineTargets();
        // Drops anyone already in a team. clickTeamInvitePlayers and clickPaged apply the same
        // filter so slot indexes match.
        players.removeIf(target -> SchoolEco.DATA.playerTeams.containsKey(target.getStringUUID()));
        title(4, Items.PLAYER_HEAD, "§e📨 Invite Players", "§7Click a head to invite.");
        drawPagedPlayers(players, "§eClick to send team invite.");
        pageButtons(players.size(), GuiType.TEAM_INVITE_PLAYERS, "");
        backButton(GuiType.TEAM);
    }

    /**
     * Shows each member's role, online state and balance. Offline members are labelled with a
     * shortened UUID.
     */
    private void drawTeamMembers() {
        TeamData team = SocialManager.teamFor(player);
        if (team == null) { openTeam(player); return; }
        title(4, Items.PLAYER_HEAD, "§b🧍 Team Members", "§7Click a member for owner/admin options.");
        int i = 0;
        for (String memberUuid : team.members) {
            ServerPlayer online = playerFromUuid(memberUuid);
            String name = online == null ? shortName(memberUuid) : online.getName().getString();
            button(CONTENT_SLOTS[i++], Items.PLAYER_HEAD,
                    "§a" + name,
                    "§7Role: §f" + roleLabel(team.role(memberUuid)),
                    "§7Online: " + (online == null ? "§cNo" : "§aYes"),
                    "§7Balance: §6" + balance(memberUuid));
            // Stops once all 28 content slots are used. This check comes after the increment, so
            // the 28th member is still drawn.
            if (i >= CONTENT_SLOTS.length) break;
        }
        backButton(GuiType.TEAM);
    }

    /**
     * The query holds the selected member's UUID. If that member has since left, only an
     * unavailable notice is shown.
     */
    private void drawTeamMemberOptions() {
        TeamData team = SocialManager.teamFor(player);
        String memberUuid = query;
        if (team == null || !team.members.contains(memberUuid)) {
            button(22, Items.BARRIER, "§cMember unavailable");
            backButton(GuiType.TEAM_MEMBERS);
            return;
        }
        String name = playerFromUuid(memberUuid) == null ? shortName(memberUuid) : playerFromUuid(memberUuid).getName().getString();
        title(4, Items.PLAYER_HEAD, "§b" + name, "§7Role: §f" + roleLabel(team.role(memberUuid)));
        button(20, EcoItems.dye("lime"), "§aPromote Member", "§7Member -> Admin");
        button(22, EcoItems.dye("orange"), "§6Demote Member", "§7Admin -> Member");
        button(24, EcoItems.concrete("red"), "§cKick Member", "§7Remove from team.");
        button(31, Items.NETHER_STAR, "§eTransfer Ownership", "§7Make this player owner.");
        backButton(GuiType.TEAM_MEMBERS);
    }

    /**
     * Displays team options. Only friendly fire (23) and admin invite rights (31) are toggled by
     * clickTeamSettings, and only for the owner.
     */
    private void drawTeamSettings() {
        TeamData team = SocialManager.teamFor(player);
        if (team == null) { openTeam(player); return; }
        title(4, Items.COMPARATOR, "§7⚙ Team Settings", "§7Team: " + team.color + team.name);
        button(19, EcoItems.dye("light_blue"), "§bTeam Color", "§7Current: " + team.color + "Color", "§7Use /team settings later for exact color.");
        button(21, Items.NAME_TAG, "§eTeam Prefix", "§7Current: §f" + (team.prefix.isBlank() ? "None" : team.prefix));
        button(23, Items.IRON_SWORD, "§cFriendly Fire: " + onOff(team.friendlyFire), "§7Click to toggle.");
        button(25, EcoItems.bed("red"), team.home == null ? "§cTeam Home: Not Set" : "§aTeam Home Set", "§7Use /team home set", "§7to update location.");
        button(31, Items.PAPER, "§eInvite Permissions", "§7Admins can invite: " + onOff(team.adminsCanInvite), "§7Click to toggle.");
        button(33, Items.WRITABLE_BOOK, "§bTeam Chat", "§7Toggle from team menu.");
        backButton(GuiType.TEAM);
    }

    /**
     * Three fixed home slots plus a quick "set home 1" button. clickHomes decodes 20, 22 and 24 as
     * homes 1, 2 and 3.
     */
    private void drawHomes() {
        title(4, EcoItems.bed("red"), "§a🏠 Homes", "§7Left click: teleport/set.", "§7Right click: delete.");
        drawHomeSlot(20, 1);
        drawHomeSlot(22, 2);
        drawHomeSlot(24, 3);
        button(31, EcoItems.bed("lime"), "§a➕ Set Home 1", "§7Sets your primary home", "§7to your current location.");
        backButton();
        closeButton();
    }

    /**
     * A missing home shows a gray bed offering to set it. A saved one shows its world id and
     * rounded coordinates with teleport and delete hints.
     */
    private void drawHomeSlot(int slot, int homeNumber) {
        HomePosition home = getHome(homeNumber);
        if (home == null) {
            button(slot, EcoItems.bed("gray"), "§7🏠 Home " + homeNumber, "§7Not set.", "§aClick to set here.");
        } else {
            button(slot, EcoItems.bed("lime"), "§a🏠 Home " + homeNumber,
                    "§7World: §f" + home.world,
                    "§7X: §e" + Math.round(home.x),
                    "§7Y: §e" + Math.round(home.y),
                    "§7Z: §e" + Math.round(home.z),
                    "§aLeft Click: Teleport",
                    "§cRight Click: Delete");
        }
    }

    /**
     * The query is the home number as text, for example "2", and is shown as is in the title.
     */
    private void drawHomeDeleteConfirm() {
        title(4, EcoItems.bed("red"), "§cDelete home \"" + query + "\"?", "§7This cannot be undone.");
        button(21, EcoItems.concrete("lime"), "§a✅ Confirm");
        button(23, EcoItems.concrete("red"), "§c❌ Cancel");
    }

    /**
     * Rank, team, playtime and world come from the helper methods near the end of the class.
     */
    private void drawProfile() {
        title(4, Items.PLAYER_HEAD, "§b🧍 Player Profile", "§7" + player.getName().getString());
        button(20, Items.EMERALD, "§aBalance", "§6" + SchoolEco.balanceText(player.getUUID()));
        button(21, Items.GOLD_BLOCK, "§eRank", "§f" + rank(player));
        button(22, Items.SHIELD, "§bTeam", "§f" + teamName(player));
        button(23, Items.CLOCK, "§dPlaytime", "§f" + playtime());
        button(24, Items.COMPASS, "§9World", "§f" + worldName(player));
        backButton();
        closeButton();
    }

    /**
     * Mostly informational. Sidebar shows ON only when both the enabled flag and the styled-bar
     * flag are set.
     */
    private void drawSettings() {
        title(4, Items.COMPARATOR, "§7⚙ Settings", "§7Personal status and quick info.");
        button(20, Items.BOOK, "§bPrice Tooltips", "§7Configured globally.", "§7Use /simpleeco tooltip on/off.");
        // Both sidebar flags must be true for ON.
        button(22, Items.MAP, "§aSidebar", "§7Server setting: " + onOff(SchoolEco.DATA.sidebar.enabled && SchoolEco.DATA.sidebar.styledBarEnabled));
        button(24, Items.WRITABLE_BOOK, "§bTeam Chat", "§7Currently: " + onOff(SchoolEco.DATA.teamChatMode.getOrDefault(player.getStringUUID(), false)), "§eClick to toggle if in a team.");
        backButton();
        closeButton();
    }

    /**
     * Operator tools. clickAdmin rejects non-operators before reading the slot.
     */
    private void drawAdmin() {
        title(4, Items.COMMAND_BLOCK, "§d🛠 Admin Panel", "§7Important controls only.");
        button(10, Items.EMERALD_BLOCK, "§a💰 Economy Controls", "§7Use /eco set/add/take", "§7for exact values.");
        button(12, Items.ANVIL, "§d🏷 Price Editor", "§7Click to edit prices.");
        button(14, Items.REDSTONE, "§d🤖 Economy Bot", "§7Currently: " + onOff(EconomyBotManager.config().enabled), "§eClick to toggle.");
        button(16, Items.SHIELD, "§b👥 Team Management", "§7Open team panel.");
        button(28, Items.ENDER_PEARL, "§b📍 TP Settings", "§7Open teleport settings.");
        button(30, Items.MAP, "§a🎨 Sidebar Settings", "§7Enable, disable, preview.", "§eClick to open.");
        button(32, Items.PAPER, "§e📁 Reload Config", "§7Reload data, prices,", "§7tooltips, and bot config.", "§eClick to reload.");
        button(34, Items.BARRIER, "§c🛑 Emergency Disable", "§7Toggle selling, shops,", "§7sidebar, and bot.", "§cClick to open.");
        backButton();
        closeButton();
    }

    /**
     * Each row mirrors a boolean of the shared sidebar config. clickAdminSidebar flips the
     * matching field for the same slot.
     */
    private void drawAdminSidebar() {
        SidebarConfig config = SchoolEco.DATA.sidebar;
        title(4, Items.MAP, "§a🎨 Sidebar Settings", "§7Title: " + config.title);
        button(20, EcoItems.dye("lime"), "§aSidebar Enabled: " + onOff(config.enabled), "§7Click to toggle.");
        button(21, EcoItems.dye("light_blue"), "§bShow Balance: " + onOff(config.showBalance), "§7Click to toggle.");
        button(22, Items.SHIELD, "§bShow Team: " + onOff(config.showTeam), "§7Click to toggle.");
        button(23, Items.GOLD_INGOT, "§eShow Rank: " + onOff(config.showRank), "§7Click to toggle.");
        button(24, Items.CLOCK, "§dShow Playtime: " + onOff(config.showPlaytime), "§7Click to toggle.");
        button(30, Items.COMPASS, "§9Show Level: " + onOff(config.showWorld), "§7Click to toggle.");
        button(31, Items.PLAYER_HEAD, "§7Show Online: " + onOff(config.showOnlinePlayers), "§7Click to toggle.");
        button(32, Items.ENDER_EYE, "§aPreview Sidebar", "§7Refresh your current sidebar.");
        backButton(GuiType.ADMIN);
    }

    /**
     * Global switches for selling, shops, sidebar and the economy bot, plus a reload, all on slots
     * handled by clickEmergency.
     */
    private void drawEmergency() {
        title(4, Items.BARRIER, "§c🛑 Emergency Disable", "§7Fast server safety toggles.");
        button(20, Items.GOLD_INGOT, "§6Selling: " + onOff(SchoolEco.DATA.sellingEnabled), "§7Click to toggle.");
        button(22, Items.CHEST, "§6Shop: " + onOff(SchoolEco.DATA.shopEnabled), "§7Click to toggle.");
        button(24, Items.MAP, "§aSidebar: " + onOff(SchoolEco.DATA.sidebar.enabled), "§7Click to toggle.");
        button(31, Items.REDSTONE, "§dEconomy Bot: " + onOff(EconomyBotManager.config().enabled), "§7Click to toggle.");
        button(40, Items.PAPER, "§eReload Configs", "§7Click to reload.");
        backButton(GuiType.ADMIN);
    }

    /**
     * Placeholder for features only reachable by command. The query picks the heading through
     * cleanLegacyTitle.
     */
    private void drawLegacyList() {
        title(4, Items.CHEST, "§6" + cleanLegacyTitle(), "§7This feature is still command-backed.", "§7Main systems now use polished menus.");
        button(22, Items.PAPER, "§eCommand Fallback", "§7Use the existing command", "§7for advanced actions.");
        backButton();
        closeButton();
    }

    /**
     * Intercepts every click in the 54 menu slots for the owning player. Those clicks never reach
     * the default chest logic, so the icon stacks cannot be picked up or moved.
     */
    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, Player clicker) {
        // Clicks from anyone other than the menu's player keep vanilla behaviour.
        if (!(clicker instanceof ServerPlayer clickedPlayer) || !clickedPlayer.getUUID().equals(player.getUUID())) {
            super.clicked(slotIndex, button, actionType, clicker);
            return;
        }
        // Negative indexes, such as clicks outside the window, go to the default handling.
        if (slotIndex < 0) {
            super.clicked(slotIndex, button, actionType, clicker);
            return;
        }
        // Indexes of 54 and above are the player's own inventory slots below the chest, so they
        // keep normal behaviour.
        if (slotIndex >= MENU_SIZE) {
            super.clicked(slotIndex, button, actionType, clicker);
            return;
        }
        handleMenuClick(slotIndex, button);
    }

    /**
     * Plays the click sound first, then routes by screen. Slot 49 closes the menu on every screen,
     * even ones that draw no close button there.
     */
    private void handleMenuClick(int slot, int button) {
        // Plays before any handler, so even clicks on filler panes give audible feedback.
        click();
        // Checked before the switch, so no per-screen handler ever sees slot 49.
        if (slot == 49) { player.closeContainer(); return; }
        switch (type) {
            case MAIN -> clickMain(slot);
            case ECONOMY -> clickEconomy(slot);
            case PAY_PLAYER -> clickPayPlayer(slot);
            case PAY_AMOUNT -> clickPayAmount(slot);
            case PAY_CONFIRM -> clickPayConfirm(slot);
            case RICH_LIST -> clickPaged(slot, GuiType.RICH_LIST, query, GuiType.ECONOMY);
            case TRANSACTIONS -> clickPaged(slot, GuiType.TRANSACTIONS, query, GuiType.ECONOMY);
            case SELL -> clickSell(slot);
            case SELL_PREVIEW -> clickSellPreview(slot);
            case PRICE_CATEGORIES -> clickPriceCategories(slot);
            case PRICE_LIST -> clickPriceList(slot);
            case PRICE_EDIT -> clickPriceEdit(slot);
            case TP_MAIN -> clickTpMain(slot);
            case TP_PLAYERS -> clickTpPlayer(slot);
            case TP_INCOMING -> clickIncoming(slot, button);
            case TP_SENT -> clickSent(slot);
            case TP_SETTINGS -> clickTpSettings(slot);
            case TEAM -> clickTeam(slot);
            case TEAM_INVITES -> clickTeamInvites(slot, button);
            case TEAM_INVITE_PLAYERS -> clickTeamInvitePlayers(slot);
            case TEAM_MEMBERS -> clickTeamMembers(slot);
            case TEAM_MEMBER_OPTIONS -> clickTeamMemberOptions(slot);
            case TEAM_SETTINGS -> clickTeamSettings(slot);
            case HOMES -> clickHomes(slot, button);
            case HOME_DELETE_CONFIRM -> clickHomeDeleteConfirm(slot);
            case PROFILE, SETTINGS, LEGACY_LIST -> clickBackOnly(slot);
            case ADMIN -> clickAdmin(slot);
            case ADMIN_SIDEBAR -> clickAdminSidebar(slot);
            case ADMIN_EMERGENCY -> clickEmergency(slot);
        }
    }

    /**
     * Slots match drawMain. The buttons for sell, prices, teleport, team, homes and admin go
     * through the public static openers, which pass a non-null player on to EcoMenu.
     */
    private void clickMain(int slot) {
        // Economy, profile and settings use open directly and stay within this chest menu.
        if (slot == 10) open(player, GuiType.ECONOMY, 0, "", null, "§a§lEconomy");
        else if (slot == 12) openSellMenu(player);
        else if (slot == 14) openPriceList(player, 0);
        else if (slot == 16) openTpMenu(player);
        else if (slot == 20) openTeam(player);
        else if (slot == 22) openHomeMenu(player);
        else if (slot == 24) open(player, GuiType.PROFILE, 0, "", null, "§b§lProfile");
        else if (slot == 30) open(player, GuiType.SETTINGS, 0, "", null, "§7§lSettings");
        else if (slot == 32 && SchoolEco.isOp(player)) openAdmin(player);
    }

    /**
     * Any other slot falls through to clickBackOnly, which only reacts to slot 48.
     */
    private void clickEconomy(int slot) {
        if (slot == 22) open(player, GuiType.PAY_PLAYER, 0, "", null, "§a§lPay Player");
        else if (slot == 24) open(player, GuiType.RICH_LIST, 0, "", null, "§e§lRichest Players");
        else if (slot == 31) open(player, GuiType.TRANSACTIONS, 0, "", null, "§b§lTransactions");
        else clickBackOnly(slot);
    }

    /**
     * Paging and back are tried first. Any other slot is then resolved against a freshly built
     * player list.
     */
    private void clickPayPlayer(int slot) {
        if (clickPaged(slot, GuiType.PAY_PLAYER, "", GuiType.ECONOMY)) return;
        // Because the list is rebuilt, a player who joined or left since drawing can shift which
        // head a slot resolves to.
        ServerPlayer target = pagedPlayer(slot, onlineTargets());
        if (target != null) open(player, GuiType.PAY_AMOUNT, 0, target.getStringUUID(), null, "§a§lPay Amount");
    }

    /**
     * Slot 48 returns to the player picker before the amount mapping is consulted.
     */
    private void clickPayAmount(int slot) {
        if (slot == 48) { open(player, GuiType.PAY_PLAYER, 0, "", null, "§a§lPay Player"); return; }
        // Maps the preset slots to their amounts, and every other slot to 0. Slot 24 yields 0 and
        // is handled separately as the custom-amount hint.
        long amount = slot == 20 ? 100 : slot == 21 ? 1_000 : slot == 22 ? 10_000 : slot == 23 ? 100_000 : 0;
        if (amount > 0) {
            // Carries the target and amount forward as "uuid|amount", for example "<uuid>|100",
            // which drawPayConfirm and clickPayConfirm split again.
            open(player, GuiType.PAY_CONFIRM, 0, query + "|" + amount, null, "§e§lConfirm Payment");
        } else if (slot == 24) {
            ServerPlayer target = playerFromUuid(query);
            if (target != null) {
                SchoolEco.msg(player, "Use §e/pay " + target.getName().getString() + " <amount>§f for a custom amount.");
                player.closeContainer();
            }
        }
    }

    /**
     * Pays only on slot 21. The checks run in order: target still online and amount positive, not
     * paying yourself, then enough money.
     */
    private void clickPayConfirm(int slot) {
        if (slot == 48) { open(player, GuiType.PAY_PLAYER, 0, "", null, "§a§lPay Player"); return; }
        if (slot == 23) { open(player, GuiType.ECONOMY, 0, "", null, "§a§lEconomy"); return; }
        // Every slot other than 48, 23 and 21 is ignored.
        if (slot != 21) return;
        // Re-parses the query instead of trusting what was drawn, so a target who logged off since
        // drawing is caught here.
        String[] parts = query.split("\\|");
        ServerPlayer target = parts.length > 0 ? playerFromUuid(parts[0]) : null;
        long amount = parts.length > 1 ? parseLong(parts[1]) : 0;
        if (target == null || amount <= 0) { error("That player is not online."); open(player, GuiType.PAY_PLAYER, 0, "", null, "§a§lPay Player"); return; }
        // The self-payment check comes before take, so no money leaves the account for it.
        if (target.getUUID().equals(player.getUUID())) { error("You cannot pay yourself."); return; }
        // The payer is debited first, and the target is credited only when take reports success.
        if (!SchoolEco.take(player.getUUID(), amount)) { error("You do not have enough money."); return; }
        // Runs only after a successful debit, so money is never credited without a matching
        // withdrawal.
        SchoolEco.add(target.getUUID(), amount);
        success("You paid " + target.getName().getString() + " §6" + MoneyUtil.money(amount) + "§f.");
        target.sendSystemMessage(SchoolEco.prefix("§a✅ You received §6" + MoneyUtil.money(amount) + "§f from " + player.getName().getString() + "."));
        SchoolEco.recordTransaction(player.getName().getString() + " paid " + target.getName().getString() + " " + MoneyUtil.money(amount));
        open(player, GuiType.ECONOMY, 0, "", null, "§a§lEconomy");
    }

    /**
     * Slots 21 and 23 both open the same preview, which sells the whole sellable inventory on
     * confirm.
     */
    private void clickSell(int slot) {
        if (slot == 19) sellHand();
        else if (slot == 21 || slot == 23) open(player, GuiType.SELL_PREVIEW, 0, "", null, "§6§lSell Preview");
        else if (slot == 25) checkHeldItem();
        else if (slot == 31) openPriceList(player, 0);
        else clickBackOnly(slot);
    }

    /**
     * Confirm sells, then returns to the sell menu through openSellMenu, which hands off to
     * EcoMenu for a non-null player. Cancel takes the same route without selling.
     */
    private void clickSellPreview(int slot) {
        if (slot == 41) { openSellMenu(player); return; }
        if (slot == 39) {
            // sellInventory rebuilds its own preview at click time, so it sells what the inventory
            // holds now rather than what was drawn.
            sellInventory();
            openSellMenu(player);
        }
    }

    /**
     * Uses the same slot array as drawPriceCategories, so slot k maps to category index k.
     */
    private void clickPriceCategories(int slot) {
        int[] slots = {10,12,14,16,28,30,32,34};
        for (int i = 0; i < slots.length; i++) {
            // The query becomes the category id, and the menu title strips the colour codes from
            // the category title. For example, "§a🌾 Farming" becomes "§6§l🌾 Farming".
            if (slot == slots[i]) { PriceCategory c = PRICE_CATEGORIES.get(i); open(player, GuiType.PRICE_LIST, 0, c.id, null, "§6§l" + strip(c.title)); return; }
        }
        // The all-items button passes "all", which priceItems treats like a blank query.
        if (slot == 22) open(player, GuiType.PRICE_LIST, 0, "all", null, "§6§lAll Prices");
        else clickBackOnly(slot);
    }

    /**
     * Paging and back first. A content slot then resolves to an item through the same list
     * priceItems built for drawing.
     */
    private void clickPriceList(int slot) {
        if (clickPaged(slot, GuiType.PRICE_LIST, query, GuiType.PRICE_CATEGORIES)) return;
        // Returns -1 for non-content slots, which ends the click here.
        int indexInPage = indexForContentSlot(slot);
        if (indexInPage < 0) return;
        List<Item> items = priceItems();
        // Adds the page offset. Slot 10 on page 2 is index 56.
        int index = page * CONTENT_SLOTS.length + indexInPage;
        if (index < 0 || index >= items.size()) return;
        Item item = items.get(index);
        if (SchoolEco.isOp(player)) openPriceEdit(player, item);
        else SchoolEco.msg(player, cleanName(BuiltInRegistries.ITEM.getKey(item).toString()) + " price: §a" + MoneyUtil.money(PriceManager.getPrice(item)));
    }

    private void clickPriceEdit(int slot) {
        if (slot == 48) { open(player, GuiType.PRICE_LIST, 0, "all", null, "§d§lAdmin Price Editor"); return; }
        // Does nothing but allow back when no real item is set.
        if (editItem == null || editItem == Items.AIR) return;
        String id = BuiltInRegistries.ITEM.getKey(editItem).toString();
        long price = PriceManager.getPrice(editItem);
        // The new price is derived for every slot, but only the stepping slots 10–16 change it;
        // every other slot keeps the current price and leads to no write below.
        long newPrice = switch (slot) {
            case 10 -> price - 1000;
            case 11 -> price - 100;
            case 12 -> price - 10;
            case 14 -> price + 10;
            case 15 -> price + 100;
            case 16 -> price + 1000;
            default -> price;
        };
        // The freeze toggle reads the current frozen state and flips it, then reopens the editor
        // so the button label updates.
        if (slot == 22) {
            if (EconomyBotManager.config().isFrozen(id)) EconomyBotManager.unfreeze(id);
            else EconomyBotManager.freeze(id);
            success(cleanName(id) + " dynamic status updated.");
            openPriceEdit(player, editItem);
            return;
        }
        if (slot == 31) {
            SchoolEco.msg(player, "Hold the item and use §e/setprice hand <amount>§f.");
            player.closeContainer();
            return;
        }
        // Writes only when a step button changed the price. Negative results are clamped to 0, for
        // example a price of 50 minus 1000 is saved as 0.
        if (newPrice != price) {
            // openPriceEdit below hands off to EcoMenu for a non-null player.
            PriceManager.setPrice(editItem, Math.max(0, newPrice));
            success("Set " + cleanName(id) + " to §a" + MoneyUtil.money(Math.max(0, newPrice)) + "§f.");
            openPriceEdit(player, editItem);
        }
    }

    /**
     * Slots match drawTpMain; 48 falls through to clickBackOnly.
     */
    private void clickTpMain(int slot) {
        if (slot == 20) open(player, GuiType.TP_PLAYERS, 0, "", null, "§b§lTeleport To Player");
        else if (slot == 22) open(player, GuiType.TP_INCOMING, 0, "", null, "§e§lIncoming Requests");
        else if (slot == 24) open(player, GuiType.TP_SENT, 0, "", null, "§b§lSent Requests");
        else if (slot == 31) open(player, GuiType.TP_SETTINGS, 0, "", null, "§7§lTP Settings");
        else clickBackOnly(slot);
    }

    /**
     * Resolves the clicked head against a freshly built online list, then closes the menu before
     * the request is sent.
     */
    private void clickTpPlayer(int slot) {
        if (clickPaged(slot, GuiType.TP_PLAYERS, "", GuiType.TP_MAIN)) return;
        ServerPlayer target = pagedPlayer(slot, onlineTargets());
        if (target != null) {
            // Closes first so any chat or feedback from the request is seen with no menu open.
            player.closeContainer();
            TeleportManager.requestToPlayer(player, target);
        }
    }

    /**
     * Right click (button 1) denies and any other button accepts. The index is only range-checked
     * against the current list; accept and deny receive the player alone.
     */
    private void clickIncoming(int slot, int button) {
        if (slot == 48) { openTpMenu(player); return; }
        int index = indexForContentSlot(slot);
        List<TeleportManager.TpRequestView> requests = TeleportManager.incomingRequests(player);
        // Clicks on empty content slots or non-content slots are ignored.
        if (index < 0 || index >= requests.size()) return;
        if (button == 1) TeleportManager.deny(player);
        else TeleportManager.accept(player);
        openTpMenu(player);
    }

    /**
     * Only the cancel button at 40 and back at 48 react.
     */
    private void clickSent(int slot) {
        if (slot == 40) { TeleportManager.cancelRequest(player); openTpMenu(player); }
        else clickBackOnly(slot);
    }

    /**
     * Non-operators may only go back. Operators flip one of three shared flags, which is then
     * saved and shown again.
     */
    private void clickTpSettings(int slot) {
        if (!SchoolEco.isOp(player)) { clickBackOnly(slot); return; }
        TeleportConfig config = SchoolEco.DATA.teleport;
        // Slots 21 and 23 fall to the final branch, so timeout and warmup cannot be changed here.
        if (slot == 19) config.teleportRequestsEnabled = !config.teleportRequestsEnabled;
        else if (slot == 25) config.cancelOnMove = !config.cancelOnMove;
        else if (slot == 31) config.allowCrossWorldTeleport = !config.allowCrossWorldTeleport;
        else { clickBackOnly(slot); return; }
        // Persists the toggled flag before reopening so the redraw shows the stored value.
        SchoolEco.save();
        open(player, GuiType.TP_SETTINGS, 0, "", null, "§7§lTP Settings");
    }

    /**
     * Slot meanings depend on team membership, matching the two layouts of drawTeam.
     */
    private void clickTeam(int slot) {
        TeamData team = SocialManager.teamFor(player);
        // Without a team only create hint (20), invites (24) and back are live.
        if (team == null) {
            if (slot == 20) { SchoolEco.msg(player, "Use §e/team create <name>§f to create a named team."); player.closeContainer(); }
            else if (slot == 24) open(player, GuiType.TEAM_INVITES, 0, "", null, "§e§lTeam Invites");
            else clickBackOnly(slot);
            return;
        }
        // Invite and disband repeat their permission checks here rather than relying on what was
        // drawn; a failed check falls to clickBackOnly.
        if (slot == 12) open(player, GuiType.TEAM_MEMBERS, 0, "", null, "§b§lTeam Members");
        else if (slot == 14 && team.canInvite(player.getStringUUID())) open(player, GuiType.TEAM_INVITE_PLAYERS, 0, "", null, "§e§lInvite Players");
        else if (slot == 16) open(player, GuiType.TEAM_SETTINGS, 0, "", null, "§7§lTeam Settings");
        else if (slot == 28) toggleTeamChat();
        else if (slot == 30 && team.home != null) { player.closeContainer(); TeleportManager.startHome(player, team.home); }
        else if (slot == 32) leaveTeam(team);
        else if (slot == 34 && team.leaderUuid.equals(player.getStringUUID())) disbandTeam(team);
        else clickBackOnly(slot);
    }

    /**
     * Right click denies by removing the invite and saving. Any other button tries acceptTeam,
     * which may refuse. Both paths reopen the team screen.
     */
    private void clickTeamInvites(int slot, int button) {
        if (slot == 48) { openTeam(player); return; }
        int index = indexForContentSlot(slot);
        List<TeamData> invites = teamInvites();
        if (index < 0 || index >= invites.size()) return;
        TeamData team = invites.get(index);
        // Denying only edits this team's invite list, and other teams' invites stay.
        if (button == 1) { team.invites.remove(player.getStringUUID()); SchoolEco.save(); success("Team invite denied."); }
        else acceptTeam(team);
        openTeam(player);
    }

    /**
     * Paging, then a permission check, then resolves the clicked head against the same filtered,
     * sorted list that was drawn.
     */
    private void clickTeamInvitePlayers(int slot) {
        if (clickPaged(slot, GuiType.TEAM_INVITE_PLAYERS, "", GuiType.TEAM)) return;
        TeamData team = SocialManager.teamFor(player);
        if (team == null || !team.canInvite(player.getStringUUID())) return;
        List<ServerPlayer> players = onlineTargets();
        // Must match the filter in drawTeamInvitePlayers and clickPaged, or slots would map to
        // different players.
        players.removeIf(target -> SchoolEco.DATA.playerTeams.containsKey(target.getStringUUID()));
        ServerPlayer target = pagedPlayer(slot, players);
        if (target == null) return;
        // Adds the UUID only once, so inviting the same player twice keeps a single entry. The
        // message below is still sent each time.
        if (!team.invites.contains(target.getStringUUID())) { team.invites.add(target.getStringUUID()); SchoolEco.save(); }
        success("Invited " + target.getName().getString() + " to " + team.name + ".");
        target.sendSystemMessage(SchoolEco.prefix("§b👥 You were invited to join " + team.color + team.name + "§f. Use §a/team accept " + team.id + "§f or §c/team deny " + team.id + "§f."));
        openTeam(player);
    }

    /**
     * Any team member can see the list, but only the owner or someone canKick allows can open a
     * member's options.
     */
    private void clickTeamMembers(int slot) {
        if (slot == 48) { openTeam(player); return; }
        TeamData team = SocialManager.teamFor(player);
        int index = indexForContentSlot(slot);
        if (team == null || index < 0 || index >= team.members.size()) return;
        String memberUuid = team.members.get(index);
        // A slot past the member count was already rejected above, so memberUuid is always a
        // current member.
        if (team.leaderUuid.equals(player.getStringUUID()) || team.canKick(player.getStringUUID())) {
            open(player, GuiType.TEAM_MEMBER_OPTIONS, 0, memberUuid, null, "§b§lMember Options");
        }
    }

    /**
     * Each action carries its own permission and role check. A click that matches none goes to
     * clickBackOnly and returns before anything is saved.
     */
    private void clickTeamMemberOptions(int slot) {
        TeamData team = SocialManager.teamFor(player);
        if (team == null || !team.members.contains(query)) return;
        boolean owner = team.leaderUuid.equals(player.getStringUUID());
        boolean canKick = team.canKick(player.getStringUUID());
        // Promote only moves "member" to "admin", and demote only the reverse, so the owner's role
        // cannot be changed through these buttons.
        if (slot == 20 && owner && team.role(query).equals("member")) { team.roles.put(query, "admin"); success("Member promoted."); }
        else if (slot == 22 && owner && team.role(query).equals("admin")) { team.roles.put(query, "member"); success("Member demoted."); }
        else if (slot == 24 && canKick && !team.leaderUuid.equals(query)) { team.members.remove(query); team.roles.remove(query); SchoolEco.DATA.playerTeams.remove(query); SchoolEco.DATA.teamChatMode.remove(query); success("Member kicked."); }
        else if (slot == 31 && owner && !query.equals(player.getStringUUID())) { team.roles.put(player.getStringUUID(), "admin"); team.roles.put(query, "owner"); team.leaderUuid = query; success("Ownership transferred."); }
        else { clickBackOnly(slot); return; }
        // Saves and returns to the member list after any of the four actions.
        SchoolEco.save();
        open(player, GuiType.TEAM_MEMBERS, 0, "", null, "§b§lTeam Members");
    }

    /**
     * Only the owner can toggle. Non-owners get back-button handling only.
     */
    private void clickTeamSettings(int slot) {
        TeamData team = SocialManager.teamFor(player);
        if (team == null) return;
        boolean owner = team.leaderUuid.equals(player.getStringUUID());
        // A missing team ignores the click entirely, including back.
        if (!owner) { clickBackOnly(slot); return; }
        if (slot == 23) team.friendlyFire = !team.friendlyFire;
        else if (slot == 31) team.adminsCanInvite = !team.adminsCanInvite;
        else { clickBackOnly(slot); return; }
        SchoolEco.save();
        open(player, GuiType.TEAM_SETTINGS, 0, "", null, "§7§lTeam Settings");
    }

    /**
     * Slot 31 always sets home 1, overwriting any saved one. The three home slots set when empty,
     * ask to delete on right click, and teleport otherwise.
     */
    private void clickHomes(int slot, int button) {
        if (slot == 31) { setHome(1); success("Home 1 set."); openHomeMenu(player); return; }
        // Decodes slot to home number: 20 is 1, 22 is 2, 24 is 3, anything else 0.
        int home = slot == 20 ? 1 : slot == 22 ? 2 : slot == 24 ? 3 : 0;
        if (home == 0) { clickBackOnly(slot); return; }
        HomePosition pos = getHome(home);
        // An empty home is set regardless of mouse button.
        if (pos == null) {
            setHome(home);
            success("Home " + home + " set.");
            openHomeMenu(player);
        } else if (button == 1) {
            open(player, GuiType.HOME_DELETE_CONFIRM, 0, String.valueOf(home), null, "§c§lDelete Home");
        } else {
            player.closeContainer();
            TeleportManager.startHome(player, pos);
        }
    }

    /**
     * Reads the home number back from the query. A non-numeric query parses to 0, and no home uses
     * that key.
     */
    private void clickHomeDeleteConfirm(int slot) {
        if (slot == 23) { openHomeMenu(player); return; }
        if (slot != 21) return;
        // The query came from String.valueOf of a home number, so the cast does not lose digits.
        int home = (int) parseLong(query);
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(player.getStringUUID());
        if (homes != null) homes.remove(String.valueOf(home));
        // Home 1 is also kept in the single-home map by setHome, so deleting it clears both
        // places.
        if (home == 1) SchoolEco.DATA.homes.remove(player.getStringUUID());
        SchoolEco.save();
        success("Home " + home + " deleted.");
        openHomeMenu(player);
    }

    /**
     * Rejects non-operators before any slot is read.
     */
    private void clickAdmin(int slot) {
        // Shows an error with the failure sound, and the menu stays open.
        if (!SchoolEco.isOp(player)) { error("You do not have permission to use this."); return; }
        if (slot == 12) open(player, GuiType.PRICE_LIST, 0, "all", null, "§d§lAdmin Price Editor");
        else if (slot == 14) { EconomyBotManager.setEnabled(!EconomyBotManager.config().enabled); success("Economy bot " + (EconomyBotManager.config().enabled ? "enabled" : "disabled") + "."); openAdmin(player); }
        else if (slot == 16) openTeam(player);
        else if (slot == 28) open(player, GuiType.TP_SETTINGS, 0, "", null, "§7§lTP Settings");
        else if (slot == 30) open(player, GuiType.ADMIN_SIDEBAR, 0, "", null, "§a§lSidebar Settings");
        else if (slot == 32) { SchoolEco.reloadConfigs(); success("Config reloaded."); openAdmin(player); }
        else if (slot == 34) open(player, GuiType.ADMIN_EMERGENCY, 0, "", null, "§c§lEmergency Disable");
        else clickBackOnly(slot);
    }

    /**
     * Flips one sidebar flag per slot, then saves, refreshes this player's sidebar and reopens.
     * The preview slot 32 only refreshes and saves nothing.
     */
    private void clickAdminSidebar(int slot) {
        SidebarConfig config = SchoolEco.DATA.sidebar;
        if (slot == 20) config.enabled = !config.enabled;
        else if (slot == 21) config.showBalance = !config.showBalance;
        else if (slot == 22) config.showTeam = !config.showTeam;
        else if (slot == 23) config.showRank = !config.showRank;
        else if (slot == 24) config.showPlaytime = !config.showPlaytime;
        else if (slot == 30) config.showWorld = !config.showWorld;
        else if (slot == 31) config.showOnlinePlayers = !config.showOnlinePlayers;
        else if (slot == 32) { SidebarManager.update(player); success("Sidebar preview refreshed."); return; }
        else { clickBackOnly(slot); return; }
        // Saves before the sidebar update so it renders the stored settings.
        SchoolEco.save();
        SidebarManager.update(player);
        open(player, GuiType.ADMIN_SIDEBAR, 0, "", null, "§a§lSidebar Settings");
    }

    /**
     * Each slot flips one global switch or reloads configs, then everything is saved and the
     * screen redrawn.
     */
    private void clickEmergency(int slot) {
        if (slot == 20) SchoolEco.DATA.sellingEnabled = !SchoolEco.DATA.sellingEnabled;
        else if (slot == 22) SchoolEco.DATA.shopEnabled = !SchoolEco.DATA.shopEnabled;
        else if (slot == 24) SchoolEco.DATA.sidebar.enabled = !SchoolEco.DATA.sidebar.enabled;
        else if (slot == 31) EconomyBotManager.setEnabled(!EconomyBotManager.config().enabled);
        else if (slot == 40) SchoolEco.reloadConfigs();
        else { clickBackOnly(slot); return; }
        // Also runs after a reload (slot 40), writing the freshly loaded data straight back.
        SchoolEco.save();
        success("Emergency setting updated.");
        open(player, GuiType.ADMIN_EMERGENCY, 0, "", null, "§c§lEmergency Disable");
    }

    /**
     * Handles the back arrow only and picks the parent screen by type. Types without a case go to
     * the main hub, which openMain hands to EcoMenu.
     */
    private void clickBackOnly(int slot) {
        if (slot != 48) return;
        // PAY_CONFIRM, SELL_PREVIEW and PROFILE-like screens reach default, so their back leads to
        // the main menu.
        switch (type) {
            case PAY_PLAYER, RICH_LIST, TRANSACTIONS -> open(player, GuiType.ECONOMY, 0, "", null, "§a§lEconomy");
            case PAY_AMOUNT -> open(player, GuiType.PAY_PLAYER, 0, "", null, "§a§lPay Player");
            case PRICE_LIST, PRICE_EDIT -> open(player, GuiType.PRICE_CATEGORIES, 0, "", null, "§6§lPrices");
            case TP_PLAYERS, TP_INCOMING, TP_SENT, TP_SETTINGS -> openTpMenu(player);
            case TEAM_INVITES, TEAM_INVITE_PLAYERS, TEAM_MEMBERS, TEAM_MEMBER_OPTIONS, TEAM_SETTINGS -> openTeam(player);
            case HOME_DELETE_CONFIRM -> openHomeMenu(player);
            case ADMIN_SIDEBAR, ADMIN_EMERGENCY -> openAdmin(player);
            default -> openMain(player);
        }
    }

    /**
     * Returns true when the click was consumed as back, previous or next. Callers then skip their
     * own content handling.
     */
    private boolean clickPaged(int slot, GuiType current, String currentQuery, GuiType backType) {
        if (slot == 48) {
            if (backType == GuiType.MAIN) openMain(player);
            else open(player, backType, 0, "", null, titleFor(backType));
            return true;
        }
        // Recomputes the item count with the same source and filters as the draw method, so the
        // page limit matches what was shown.
        int total = switch (current) {
            case PAY_PLAYER, TP_PLAYERS -> onlineTargets().size();
            case RICH_LIST -> SchoolEco.DATA.balances.size();
            case TRANSACTIONS -> SchoolEco.DATA.recentTransactions.size();
            case PRICE_LIST -> priceItems().size();
            case TEAM_INVITE_PLAYERS -> {
                List<ServerPlayer> players = onlineTargets();
                players.removeIf(target -> SchoolEco.DATA.playerTeams.containsKey(target.getStringUUID()));
                yield players.size();
            }
            default -> 0;
        };
        // The last valid page index. For example 0 items gives 0, 28 gives 0 and 29 gives 1, since
        // (29−1)/28 is 1.
        int maxPage = Math.max(0, (total - 1) / CONTENT_SLOTS.length);
        // Arrows are only drawn when these same conditions hold, so clicks on corner panes do
        // nothing.
        if (slot == 45 && page > 0) { open(player, current, page - 1, currentQuery, null, titleFor(current)); return true; }
        if (slot == 53 && page < maxPage) { open(player, current, page + 1, currentQuery, null, titleFor(current)); return true; }
        return false;
    }

    /**
     * Sells the whole main-hand stack at once. Checks run in order: selling enabled, hand not
     * empty, price above 0.
     */
    private void sellHand() {
        if (!SchoolEco.DATA.sellingEnabled) { error("Selling is currently disabled."); return; }
        ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (hand.isEmpty()) { error("Hold an item to sell."); return; }
        // Uses the stack-based price lookup, so the price may depend on the stack, not only its
        // item type.
        long price = PriceManager.getPrice(hand);
        if (price <= 0) { error("This item is not sellable."); return; }
        String itemName = cleanName(BuiltInRegistries.ITEM.getKey(hand.getItem()).toString());
        int count = hand.getCount();
        long total = StackValueCalculator.stackSellValue(price, hand);
        // Zeroing the count empties the held stack before the money is added. Count and name were
        // read above, before the stack was emptied.
        hand.setCount(0);
        SchoolEco.add(player.getUUID(), total);
        success("Sold " + count + "x " + itemName + " for §a" + MoneyUtil.money(total) + "§f.");
        SchoolEco.recordTransaction(player.getName().getString() + " sold " + count + "x " + itemName + " for " + MoneyUtil.money(total));
    }

    /**
     * Recomputes the preview, refuses a zero total, empties each listed slot, then pays the sum
     * once.
     */
    private void sellInventory() {
        if (!SchoolEco.DATA.sellingEnabled) { error("Selling is currently disabled."); return; }
        // The lines are built at click time, so slot numbers and totals match the current
        // inventory.
        List<SellLine> lines = sellPreview();
        long total = lines.stream().mapToLong(SellLine::total).sum();
        int count = lines.stream().mapToInt(SellLine::count).sum();
        if (total <= 0) { error("You have nothing sellable."); return; }
        Container inv = player.getInventory();
        // A slot already emptied is skipped. The payout still uses the total computed above.
        for (SellLine line : lines) {
            ItemStack stack = inv.getItem(line.slot);
            if (!stack.isEmpty()) stack.setCount(0);
        }
        // One credit for the whole sale, followed by one transaction record.
        SchoolEco.add(player.getUUID(), total);
        success("Sold " + count + " items for §a" + MoneyUtil.money(total) + "§f.");
        SchoolEco.recordTransaction(player.getName().getString() + " sold " + count + " inventory items for " + MoneyUtil.money(total));
    }

    /**
     * Shows unit and stack value of the held stack without removing anything.
     */
    private void checkHeldItem() {
        ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (hand.isEmpty()) { error("Hold an item to check its value."); return; }
        long price = PriceManager.getPrice(hand);
        if (price <= 0) { error("This item is not sellable."); return; }
        String itemName = cleanName(BuiltInRegistries.ITEM.getKey(hand.getItem()).toString());
        long total = StackValueCalculator.stackSellValue(price, hand);
        SchoolEco.msg(player, itemName + ": §a" + MoneyUtil.money(price) + "/ea §7stack value §6" + MoneyUtil.money(total));
    }

    /**
     * Scans the main inventory slots and records slot, item id, count and stack value for each
     * stack whose price is above 0. Slots beyond Inventory.INVENTORY_SIZE are not scanned.
     */
    private List<SellLine> sellPreview() {
        List<SellLine> lines = new ArrayList<>();
        Container inv = player.getInventory();
        // Bounded by both the constant and the actual container size.
        for (int i = 0; i < Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize()); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            long price = PriceManager.getPrice(stack);
            if (price <= 0) continue;
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            lines.add(new SellLine(i, itemId, stack.getCount(), StackValueCalculator.stackSellValue(price, stack)));
        }
        return lines;
    }

    /**
     * Enabling needs a team and clears any private chat target, so a player is never in both
     * modes. Disabling removes the key, which readers treat as OFF.
     */
    private void toggleTeamChat() {
        boolean enabled = !SchoolEco.DATA.teamChatMode.getOrDefault(player.getStringUUID(), false);
        if (enabled && SocialManager.teamFor(player) == null) { error("You are not in a team."); return; }
        // Writes true only on enable. Disable deletes the entry instead of storing false.
        if (enabled) {
            SchoolEco.DATA.teamChatMode.put(player.getStringUUID(), true);
            SchoolEco.DATA.privateChatTargets.remove(player.getStringUUID());
        } else {
            SchoolEco.DATA.teamChatMode.remove(player.getStringUUID());
        }
        SchoolEco.save();
        success("Team chat mode " + (enabled ? "enabled" : "disabled") + ".");
        openTeam(player);
    }

    /**
     * Adds the player to a team while keeping four structures in step: the invite list, members,
     * roles and the player-to-team map.
     */
    private void acceptTeam(TeamData team) {
        // Refuses players already in a team and full teams, and leaves the invite in place in both
        // cases.
        if (SchoolEco.DATA.playerTeams.containsKey(player.getStringUUID())) { error("Leave your current team first."); return; }
        if (team.members.size() >= SchoolEco.DATA.maxTeamMembers) { error("That team is full."); return; }
        team.invites.remove(player.getStringUUID());
        team.members.add(player.getStringUUID());
        team.roles.put(player.getStringUUID(), "member");
        SchoolEco.DATA.playerTeams.put(player.getStringUUID(), team.id);
        SchoolEco.save();
        success("Joined team " + team.name + ".");
    }

    /**
     * Removes the player from members, roles, team lookup and team chat. An emptied team is
     * deleted, and a departing leader hands ownership to the first remaining member.
     */
    private void leaveTeam(TeamData team) {
        String uuid = player.getStringUUID();
        team.members.remove(uuid);
        team.roles.remove(uuid);
        SchoolEco.DATA.playerTeams.remove(uuid);
        SchoolEco.DATA.teamChatMode.remove(uuid);
        // Removal happens first, so the team is checked for emptiness and the new leader chosen
        // without the leaver.
        if (team.members.isEmpty()) {
            SchoolEco.DATA.teams.remove(team.id);
        } else if (team.leaderUuid.equals(uuid)) {
            team.leaderUuid = team.members.get(0);
            team.roles.put(team.leaderUuid, "owner");
        }
        SchoolEco.save();
        success("Left team " + team.name + ".");
        openTeam(player);
    }

    /**
     * Clears each member's team lookup and chat mode, then deletes the team record. The team
     * object itself is left unchanged.
     */
    private void disbandTeam(TeamData team) {
        for (String member : new ArrayList<>(team.members)) {
            SchoolEco.DATA.playerTeams.remove(member);
            SchoolEco.DATA.teamChatMode.remove(member);
        }
        SchoolEco.DATA.teams.remove(team.id);
        SchoolEco.save();
        success("Disbanded team " + team.name + ".");
        openTeam(player);
    }

    /**
     * Gathers the teams that have a pending invite for this player, repairing each with fix()
     * before returning it.
     */
    private List<TeamData> teamInvites() {
        List<TeamData> invites = new ArrayList<>();
        // Runs fixNulls before the teams map is iterated.
        SchoolEco.DATA.fixNulls();
        for (TeamData team : SchoolEco.DATA.teams.values()) {
            if (team != null && team.invites.contains(player.getStringUUID())) {
                team.fix();
                invites.add(team);
            }
        }
        return invites;
    }

    /**
     * Saves the player's current dimension, position and rotation under the home number.
     */
    private void setHome(int homeNumber) {
        SchoolEco.DATA.fixNulls();
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.computeIfAbsent(player.getStringUUID(), k -> new HashMap<>());
        // The dimension is stored as its full identifier string, which is what drawHomeSlot later
        // shows as "World".
        HomePosition pos = new HomePosition(player.level().dimension().identifier().toString(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        homes.put(String.valueOf(homeNumber), pos);
        // Home 1 is mirrored into the single-home map as well, which clickHomeDeleteConfirm
        // undoes.
        if (homeNumber == 1) SchoolEco.DATA.homes.put(player.getStringUUID(), pos);
        SchoolEco.save();
    }

    /**
     * Returns null when the player has no home map or no entry for that number.
     */
    private HomePosition getHome(int homeNumber) {
        SchoolEco.DATA.fixNulls();
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(player.getStringUUID());
        return homes == null ? null : homes.get(String.valueOf(homeNumber));
    }

    /**
     * A blank query or "all" lists every sorted item, and anything else is searched. If the query
     * is exactly a category id, that search is replaced by the sorted list filtered through the
     * category's predicate.
     */
    private List<Item> priceItems() {
        List<Item> items = query.isBlank() || query.equals("all") ? PriceManager.sortedItems() : PriceManager.searchItems(query);
        PriceCategory category = category(query);
        // The predicate receives the registry id string, for example "minecraft:oak_planks" passes
        // the wood filter.
        if (category != null) items = PriceManager.sortedItems().stream().filter(item -> category.filter.test(BuiltInRegistries.ITEM.getKey(item).toString())).toList();
        return items;
    }

    /**
     * Finds a category by exact id match, or returns null for a search term.
     */
    private PriceCategory category(String id) {
        for (PriceCategory c : PRICE_CATEGORIES) if (c.id.equals(id)) return c;
        return null;
    }

    /**
     * Draws one page of player heads with world and rounded distance. The same page offset is used
     * by pagedPlayer when a head is clicked.
     */
    private void drawPagedPlayers(List<ServerPlayer> players, String actionLine) {
        int start = page * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= players.size()) break;
            ServerPlayer target = players.get(index);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD,
                    "§b" + target.getName().getString(),
                    "§7World: §a" + worldName(target),
                    "§7Status: §aAvailable",
                    "§7Distance: §e" + Math.round(player.distanceTo(target)) + " blocks",
                    actionLine);
        }
        if (players.isEmpty()) button(22, Items.PLAYER_HEAD, "§7No online players available");
    }

    /**
     * Converts a clicked slot into an entry of the given list, or null for a non-content slot or a
     * slot past the end.
     */
    private ServerPlayer pagedPlayer(int slot, List<ServerPlayer> players) {
        int indexInPage = indexForContentSlot(slot);
        if (indexInPage < 0) return null;
        int index = page * CONTENT_SLOTS.length + indexInPage;
        if (index < 0 || index >= players.size()) return null;
        return players.get(index);
    }

    /**
     * Returns a new, mutable list of online players without the viewer, sorted by name ignoring
     * case. Callers may filter it in place without touching the server's list.
     */
    private List<ServerPlayer> onlineTargets() {
        List<ServerPlayer> players = new ArrayList<>(SchoolEco.getServer(player).getPlayerList().getPlayers());
        players.removeIf(target -> target.getUUID().equals(player.getUUID()));
        // Case-insensitive ordering keeps the display order stable, so a slot resolves to the same
        // player when drawn and when clicked.
        players.sort(Comparator.comparing((ServerPlayer target) -> target.getName().getString(), String.CASE_INSENSITIVE_ORDER));
        return players;
    }

    /**
     * Draws the previous arrow on slot 45 when not on the first page and the next arrow on slot 53
     * when a later page exists, using the same page math as clickPaged.
     */
    private void pageButtons(int totalItems, GuiType current, String currentQuery) {
        int maxPage = Math.max(0, (totalItems - 1) / CONTENT_SLOTS.length);
        if (page > 0) button(45, Items.ARROW, "§ePrevious Page");
        if (page < maxPage) button(53, Items.ARROW, "§eNext Page");
    }

    /**
     * Same as button. It marks the heading icon, drawn at slot 4 by every screen.
     */
    private void title(int slot, Item item, String name, String... lore) { button(slot, item, name, lore); }

    /**
     * Replaces whatever the slot held, including frame panes.
     */
    private void button(int slot, Item item, String name, String... lore) {
        menuInventory.setItem(slot, icon(item, name, lore));
    }

    /**
     * Preset pay button. The amount here must agree with the slot mapping in clickPayAmount.
     */
    private void amountButton(int slot, ServerPlayer target, long amount) {
        button(slot, Items.EMERALD, "§a💵 Pay " + MoneyUtil.money(amount), "§7Pay §b" + target.getName().getString(), "§7Amount: §6" + MoneyUtil.money(amount), "§eClick to confirm.");
    }

    /**
     * Every variant draws the same arrow at slot 48. Where back leads is decided in the click
     * handlers, not here.
     */
    private void backButton() { backButton(GuiType.MAIN); }
    private void backButton(GuiType target) { backButton(target, ""); }
    private void backButton(GuiType target, String targetQuery) {
        button(48, Items.ARROW, "§e⬅ Back", "§7Return to previous menu.");
    }
    /**
     * Slot 49 is caught by handleMenuClick on every screen.
     */
    private void closeButton() { button(49, Items.BARRIER, "§c❌ Close"); }

    /**
     * One constant per screen. draw and handleMenuClick both switch on it, and a constant left out
     * of either switch is silently ignored there.
     */
    private enum GuiType {
        MAIN, ECONOMY, PAY_PLAYER, PAY_AMOUNT, PAY_CONFIRM, RICH_LIST, TRANSACTIONS, SELL, SELL_PREVIEW,
        PRICE_CATEGORIES, PRICE_LIST, PRICE_EDIT, TP_MAIN, TP_PLAYERS, TP_INCOMING, TP_SENT, TP_SETTINGS,
        TEAM, TEAM_INVITES, TEAM_INVITE_PLAYERS, TEAM_MEMBERS, TEAM_MEMBER_OPTIONS, TEAM_SETTINGS,
        HOMES, HOME_DELETE_CONFIRM, PROFILE, SETTINGS, ADMIN, ADMIN_SIDEBAR, ADMIN_EMERGENCY, LEGACY_LIST
    }

    /**
     * A browsable price category: the id used as query, a formatted title, an icon, and a test on
     * registry id strings.
     */
    private record PriceCategory(String id, String title, Item icon, Predicate<String> filter) {}
    /**
     * One sellable inventory stack: the inventory slot to empty, its item id, its count and its
     * full sell value.
     */
    private record SellLine(int slot, String itemId, int count, long total) {}

    /**
     * Order matters: index i is drawn at and clicked from the i-th entry of the eight-slot arrays
     * in drawPriceCategories and clickPriceCategories.
     */
    private static final List<PriceCategory> PRICE_CATEGORIES = List.of(
            new PriceCategory("farming", "§a🌾 Farming", Items.WHEAT,
                    id -> EconomyBotConfig.categoryFor(id).equals("farming")),
            new PriceCategory("mining", "§6⛏ Mining", Items.DIAMOND_PICKAXE,
                    id -> EconomyBotConfig.categoryFor(id).equals("mining")),
            new PriceCategory("mob_drops", "§c⚔ Mob Drops", Items.ROTTEN_FLESH,
                    id -> EconomyBotConfig.categoryFor(id).equals("mob_drops")),
            new PriceCategory("wood", "§2🌲 Wood", Items.OAK_LOG,
                    id -> name(id).endsWith("_log") || name(id).endsWith("_wood") || name(id).endsWith("_planks")),
            new PriceCategory("blocks", "§7🧱 Blocks", Items.STONE,
                    id -> EconomyBotConfig.categoryFor(id).equals("common")),
            new PriceCategory("nether", "§c🔥 Nether", Items.NETHERRACK,
                    id -> id.contains("nether") || id.contains("blaze") || id.contains("quartz") || id.contains("ghast")),
            new PriceCategory("rare", "§b💎 Rare Items", Items.DIAMOND,
                    id -> EconomyBotConfig.categoryFor(id).equals("rare") || EconomyBotConfig.categoryFor(id).equals("luxury")),
            new PriceCategory("special", "§e⭐ Special Items", Items.NETHER_STAR,
                    id -> name(id).contains("disc") || name(id).contains("totem") || name(id).contains("heart")
                            || name(id).contains("shell")));

    private boolean canFit(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;
        ItemStack copy = stack.copy();
        int left = copy.getCount();
        Container inv = player.getInventory();
        for (int i = 0; i < Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize()); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot.isEmpty()) {
                left -= copy.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(slot, copy)) {
                left -= Math.max(0, slot.getMaxStackSize() - slot.getCount());
            }
            if (left <= 0) return true;
        }
        return false;
    }

    /**
     * Linear search for the slot's position in CONTENT_SLOTS, or -1 when the slot is not a content
     * slot.
     */
    private int indexForContentSlot(int slot) {
        for (int i = 0; i < CONTENT_SLOTS.length; i++) if (CONTENT_SLOTS[i] == slot) return i;
        return -1;
    }

    /**
     * Any parse failure, such as an empty or malformed query, yields null, so callers treat it as
     * an offline player.
     */
    private ServerPlayer playerFromUuid(String uuid) {
        try { return SchoolEco.getServer(player).getPlayerList().getPlayer(UUID.fromString(uuid)); } catch (Exception ignored) { return null; }
    }

    /**
     * Formats a stored balance by UUID string. An unparsable string shows "$0".
     */
    private String balance(String uuid) {
        try { return MoneyUtil.money(SchoolEco.balance(UUID.fromString(uuid))); } catch (Exception ignored) { return "$0"; }
    }

    /**
     * Rank is one plus the number of saved balances strictly greater than the player's, so ties
     * share a rank. With balances 500, 500 and 300, both 500s are #1 and 300 is #3.
     */
    private String rank(ServerPlayer target) {
        long balance = SchoolEco.balance(target.getUUID());
        int rank = 1;
        // Null values in the map are skipped.
        for (Long value : SchoolEco.DATA.balances.values()) if (value != null && value > balance) rank++;
        return "#" + rank;
    }

    /**
     * "None" when the player has no team.
     */
    private String teamName(ServerPlayer target) {
        TeamData team = SocialManager.teamFor(target);
        return team == null ? "None" : team.name;
    }

    /**
     * Converts play-time ticks to whole minutes at 20 ticks per second. For example 90,000 ticks
     * is 75 minutes, shown as "1h 15m"; under an hour only minutes are shown.
     */
    private String playtime() {
        long ticks = player.getStats().getValue(Stats.CUSTOM, Stats.PLAY_TIME);
        // Integer division drops partial minutes.
        long minutes = Math.max(0, ticks / 20 / 60);
        long hours = minutes / 60;
        long minutesPart = minutes % 60;
        return hours > 0 ? hours + "h " + minutesPart + "m" : minutes + "m";
    }

    /**
     * Friendly labels for the three vanilla dimension paths. Other dimensions fall back to
     * cleanName of their path.
     */
    private static String worldName(ServerPlayer target) {
        String id = target.level().dimension().identifier().getPath();
        if (id.equals("overworld")) return "Overworld";
        if (id.equals("the_nether")) return "Nether";
        if (id.equals("the_end")) return "The End";
        return cleanName(id);
    }

    /**
     * Returns the first change for this item across the five snapshots from recentHistory, scanned
     * in the order returned, or null if none mention it.
     */
    private PriceChangeResult recentChange(String itemId) {
        for (EconomySnapshot snapshot : EconomyBotManager.recentHistory(5)) {
            for (PriceChangeResult change : snapshot.changes) {
                if (change != null && itemId.equals(change.itemId)) return change;
            }
        }
        return null;
    }

    /**
     * Direction comes from comparing new and old price. Equal prices read as stable.
     */
    private String trendText(PriceChangeResult change) {
        if (change == null) return "§7No recent change";
        if (change.newPrice > change.oldPrice) return "§a📈 Up " + change.trend;
        if (change.newPrice < change.oldPrice) return "§c📉 Down " + change.trend;
        return "§7Stable";
    }

    /**
     * Falls back to the generic heading for search terms that are not category ids.
     */
    private String categoryTitle(String id) {
        PriceCategory category = category(id);
        return category == null ? "§6📊 Prices" : category.title;
    }

    /**
     * Any query starting with "market:" is a specific shop. Unknown keys fall back to the generic
     * name.
     */
    private String cleanLegacyTitle() {
        if (query.startsWith("market:")) return "Market Shop";
        return switch (query) {
            case "ah" -> "Auction House";
            case "orders" -> "Orders Market";
            case "food" -> "Food Shop";
            case "market" -> "Market";
            case "friends" -> "Friends";
            default -> "Simple Eco";
        };
    }

    /**
     * Titles used when paging or going back through clickPaged. Types without a case get the main
     * title.
     */
    private String titleFor(GuiType guiType) {
        return switch (guiType) {
            case MAIN -> "§a§lSimple Eco";
            case ECONOMY -> "§a§lEconomy";
            case PAY_PLAYER -> "§a§lPay Player";
            case PRICE_CATEGORIES, PRICE_LIST -> "§6§lPrices";
            case TP_MAIN, TP_PLAYERS -> "§b§lTeleport";
            case TEAM, TEAM_MEMBERS -> "§b§lTeams";
            case HOMES -> "§a§lHomes";
            case ADMIN -> "§d§lAdmin Panel";
            default -> "§a§lSimple Eco";
        };
    }

    private static String onOff(boolean enabled) { return enabled ? "§aON" : "§cOFF"; }
    /**
     * Maps stored role strings to labels. Null or any unknown role shows as Member.
     */
    private static String roleLabel(String role) { return switch (role == null ? "member" : role) { case "owner" -> "Owner"; case "admin" -> "Admin"; default -> "Member"; }; }
    /**
     * Cuts a UUID string to its first eight characters. Shorter strings pass through and null
     * shows "Unknown".
     */
    private static String shortName(String uuid) { return uuid == null ? "Unknown" : uuid.length() <= 8 ? uuid : uuid.substring(0, 8); }
    /**
     * Returns 0 on any parse failure. Callers treat 0 as invalid, for example as a zero payment
     * amount.
     */
    private static long parseLong(String value) { try { return Long.parseLong(value); } catch (Exception ignored) { return 0; } }

    /**
     * Turns an id string back into an item. An unparsable id or one that resolves to AIR shows a
     * barrier.
     */
    private static Item itemFromId(String itemId) {
        Identifier id = Identifier.tryParse(itemId);
        if (id == null) return Items.BARRIER;
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? Items.BARRIER : item;
    }

    /**
     * Builds a display stack with a custom name and optional lore. A null item becomes a barrier.
     */
    private static ItemStack icon(Item item, String name, String... lore) {
        ItemStack stack = new ItemStack(item == null ? Items.BARRIER : item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        // Null and blank lore lines are dropped, and lore is set only when lines were passed.
        if (lore != null && lore.length > 0) {
            List<Component> lines = new ArrayList<>();
            for (String line : lore) if (line != null && !line.isBlank()) lines.add(Component.literal(line));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        return stack;
    }

    /**
     * Drops the namespace, turns underscores into spaces and capitalises the first letter.
     * "minecraft:oak_log" becomes "Oak log", and strings of one character or less are returned
     * uncapitalised.
     */
    private static String cleanName(String id) {
        if (id == null) return "unknown";
        String value = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        value = value.replace('_', ' ');
        if (value.length() <= 1) return value;
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * Drops the namespace only, so the category filters can test suffixes such as "_log".
     */
    private static String name(String id) {
        if (id == null) return "";
        return id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
    }

    /**
     * Removes each "§" along with the character after it, leaving plain text.
     */
    private static String strip(String formatted) {
        return formatted == null ? "" : formatted.replaceAll("§.", "");
    }

    /**
     * Sends the green message, then the success sound.
     */
    private void success(String message) {
        SchoolEco.msg(player, "§a✅ " + message);
        sound(true);
    }

    /**
     * Sends the red message, then the lower-pitched error sound.
     */
    private void error(String message) {
        SchoolEco.msg(player, "§c❌ " + message);
        sound(false);
    }

    /**
     * Passing null as the player plays the sound to everyone nearby, including the clicker.
     */
    private void click() {
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.25f, 1.4f);
    }

    /**
     * Success uses the orb pickup at pitch 1.2 and failure uses the button click at pitch 0.65,
     * both at volume 0.45.
     */
    private void sound(boolean success) {
        player.level().playSound(null, player.blockPosition(), success ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.45f, success ? 1.2f : 0.65f);
    }
}

package tamir.schooleco;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * A six-row chest menu used as a button screen rather than storage. Each page is drawn once, in
 * the constructor, into a fresh container, and clicks on its 54 slots never reach vanilla item
 * handling.
 */
public class EcoMenu extends ChestMenu {
    private static final int ROWS = 6;
    /**
     * Must equal ROWS * 9 (6 * 9 = 54) and match the GENERIC_9x6 type and row count passed to
     * super, or slot indexes stop lining up with the client screen.
     */
    private static final int SIZE = 54;
    /**
     * The inner 7x4 block: rows 1 to 4, columns 1 to 7, with the frame border excluded. 28 slots;
     * row 1 starts at slot 9, so its first inner slot is 10.
     */
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final ServerPlayer owner;
    private final SimpleContainer inventory;
    private final Page page;
    private int contentPage;
    private final String payload;
    private final Map<Integer, String> actions = new HashMap<>();

    /**
     * Every constant needs a case in draw(). That switch is a statement, so a missing case still
     * compiles and the page shows only the frame.
     */
    private enum Page {
        MAIN, ECONOMY, COMMERCE, TRAVEL, COMMUNITY, PROGRESS, SERVER,
        PAY_PLAYERS, PAY_AMOUNT, PAY_CONFIRM,
        SELL, SELL_PREVIEW, PRICES, PRICE_EDIT, MARKET, SHOPS, SHOP_DETAIL,
        SHOP_CREATE_CATEGORIES, SHOP_CREATE_ITEMS, SHOP_CREATE_DETAILS,
        SHOP_CREATE_REVIEW, AUCTIONS, ORDERS, LEADERBOARDS, PROFILE,
        HELP, SETTINGS, CURRENCIES, FRIENDS, FRIEND_ADD, TEAMS, TEAM_INVITES,
        TEAM_INVITE_PLAYERS, TEAM_MEMBERS, ADMIN, PLACEHOLDERS,
        TRANSACTIONS, BANK, DAILY, HOMES, HOME_DELETE, TELEPORT, TP_PLAYERS,
        TP_INCOMING, TP_SENT, ECONOMY_HEALTH, BACKUPS, ADMIN_MODULES
    }

    private record ShopItemCategory(String id, String name, Item icon, String description) {
    }

    private record ModuleOption(String id, String name, Item icon, String description) {
    }

    /**
     * The first entry's id, "all", is also the fallback category in openShopCreatorDetails.
     */
    private static final List<ShopItemCategory> SHOP_ITEM_CATEGORIES = List.of(
            new ShopItemCategory("all", "All Items", Items.CHEST, "Every registered item, sorted A-Z."),
            new ShopItemCategory("blocks", "Blocks", Items.BRICKS, "Building and decoration blocks."),
            new ShopItemCategory("food", "Food & Farming", Items.WHEAT, "Crops, food, seeds, and farming supplies."),
            new ShopItemCategory("tools", "Tools", Items.DIAMOND_PICKAXE, "Tools, buckets, rods, and utility gear."),
            new ShopItemCategory("combat", "Combat", Items.DIAMOND_SWORD, "Weapons, armor, arrows, and shields."),
            new ShopItemCategory("redstone", "Redstone & Transport", Items.REDSTONE, "Mechanisms, rails, boats, and minecarts."),
            new ShopItemCategory("spawn_eggs", "Spawn Eggs", Items.CREEPER_SPAWN_EGG, "Every registered spawn egg."),
            new ShopItemCategory("misc", "Materials & Misc", Items.AMETHYST_SHARD, "Materials and everything outside the other groups.")
    );


    /**
     * These ids are module keys of the kind passed to SchoolEco.moduleEnabled, such as "teams",
     * "homes", "teleport" and "player_shops".
     */
    private static final List<ModuleOption> MODULE_OPTIONS = List.of(
            new ModuleOption("economy", "Economy Features", Items.EMERALD, "Balances and direct player payments."),
            new ModuleOption("selling", "Selling", Items.CHEST, "Sell menus, prices, and item values."),
            new ModuleOption("dynamic_market", "Dynamic Market", Items.COMPASS, "Automatic market price movement."),
            new ModuleOption("auction_house", "Auction House", Items.CLOCK, "Player auction listings."),
            new ModuleOption("buy_orders", "Orders", Items.WRITABLE_BOOK, "Marketplace buy orders."),
            new ModuleOption("player_shops", "Marketplace", Items.BARREL, "Custom shops and barrel creation."),
            new ModuleOption("jobs", "Jobs", Items.IRON_PICKAXE, "Job progress and rewards."),
            new ModuleOption("daily_rewards", "Daily Rewards", Items.SUNFLOWER, "Daily streak rewards."),
            new ModuleOption("bank", "Bank", Items.ENDER_CHEST, "Deposits and withdrawals."),
            new ModuleOption("teams", "Teams", Items.SHIELD, "Teams, invites, and team chat."),
            new ModuleOption("homes", "Homes", EcoItems.bed("red"), "Saved home locations."),
            new ModuleOption("teleport", "Teleport Features", Items.ENDER_PEARL, "Requests, spawn, and home teleports."),
            new ModuleOption("leaderboards", "Leaderboards", Items.GOLD_BLOCK, "Balance rankings."),
            new ModuleOption("placeholders", "Placeholders", Items.COMPARATOR, "PlaceholderAPI outputs."),
            new ModuleOption("backups", "Backups", Items.CHEST, "In-game data backups."),
            new ModuleOption("transaction_history", "Transaction History", Items.PAPER, "Recent economy activity."),
            new ModuleOption("economy_health", "Economy Health", Items.REDSTONE_BLOCK, "Economy diagnostics and warnings."),
            new ModuleOption("hud", "HUD", Items.MAP, "Player economy sidebar.")
    );

    private EcoMenu(int syncId, Inventory playerInventory, ServerPlayer owner, SimpleContainer inventory,
                    Page page, int contentPage, String payload) {
        super(MenuType.GENERIC_9x6, syncId, playerInventory, inventory, 6);
        this.owner = owner;
        this.inventory = inventory;
        this.page = page;
        // A negative content page is clamped to 0, so page offsets never go below the first entry.
        this.contentPage = Math.max(0, contentPage);
        // Null becomes "", so fill methods can read payload without a null check.
        this.payload = payload == null ? "" : payload;
        // Must stay last: draw() reads page, payload, owner and inventory, which are all assigned
        // above.
        draw();
    }

    public static boolean openMain(ServerPlayer player) {
        return open(player, Page.MAIN, 0, "");
    }

    public static boolean openSell(ServerPlayer player) {
        return open(player, Page.SELL, 0, "");
    }

    public static boolean openSellPreview(ServerPlayer player) {
        return open(player, Page.SELL_PREVIEW, 0, "");
    }

    public static boolean openPrices(ServerPlayer player) {
        return open(player, Page.PRICES, 0, "");
    }

    public static boolean openProfile(ServerPlayer player) {
        return open(player, Page.PROFILE, 0, "");
    }

    public static boolean openAdmin(ServerPlayer player) {
        // With a null player this returns false without sending any message.
        if (player == null || !PermissionUtil.admin(player.createCommandSourceStack(), "simpleeco.admin")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("admin_no_permission")));
            return false;
        }
        return open(player, Page.ADMIN, 0, "");
    }

    public static boolean openPlaceholders(ServerPlayer player) {
        return open(player, Page.PLACEHOLDERS, 0, "");
    }

    public static boolean openBank(ServerPlayer player) {
        return open(player, Page.BANK, 0, "");
    }

    public static boolean openDaily(ServerPlayer player) {
        return open(player, Page.DAILY, 0, "");
    }

    public static boolean openMarket(ServerPlayer player) {
        return open(player, Page.MARKET, 0, "");
    }

    public static boolean openTransactions(ServerPlayer player) {
        return open(player, Page.TRANSACTIONS, 0, "");
    }

    public static boolean openFriends(ServerPlayer player) {
        return open(player, Page.FRIENDS, 0, "");
    }

    public static boolean openTeam(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("teams")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.TEAMS, 0, "");
    }

    public static boolean openShops(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("player_shops")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.SHOPS, 0, "");
    }

    public static boolean openShop(ServerPlayer player, String shopId) {
        // The shop also needs the data-level shopEnabled flag on top of the module switch. Either
        // one being off gives the same literal message.
        if (player == null || !SchoolEco.moduleEnabled("player_shops") || !SchoolEco.DATA.shopEnabled) {
            if (player != null) {
                player.sendSystemMessage(SchoolEco.prefix("The shop is currently disabled on this server."));
            }
            return false;
        }
        return open(player, Page.SHOP_DETAIL, 0, shopId);
    }

    static boolean openShopCreatorCategories(ServerPlayer player) {
        return openShopCreator(player, Page.SHOP_CREATE_CATEGORIES, 0, "");
    }

    static boolean openShopCreatorDetails(ServerPlayer player, String category) {
        // A null or blank category falls back to "all", the first shop category.
        return openShopCreator(player, Page.SHOP_CREATE_DETAILS, 0,
                category == null || category.isBlank() ? "all" : category);
    }

    private static boolean openShopCreator(ServerPlayer player, Page page, int contentPage, String payload) {
        // Every shop-creator page needs a live draft for this player. Without one, no menu opens.
        if (player == null || ShopCreationManager.draft(player) == null) {
            if (player != null) {
                player.sendSystemMessage(SchoolEco.prefix("Your shop draft expired. Use a barrel to start again."));
            }
            return false;
        }
        return open(player, page, contentPage, payload);
    }

    public static boolean openAuctions(ServerPlayer player) {
        return open(player, Page.AUCTIONS, 0, "");
    }

    public static boolean openOrders(ServerPlayer player) {
        return open(player, Page.ORDERS, 0, "");
    }

    public static boolean openHomes(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("homes")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.HOMES, 0, "");
    }

    public static boolean openTeleport(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("teleport")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.TELEPORT, 0, "");
    }

    /**
     * The checks run in this order: initialised economy, then required module, then thread. A
     * rescheduled call repeats all of them on the server thread.
     */
    private static boolean open(ServerPlayer player, Page page, int contentPage, String payload) {
        if (player == null || page == null) return false;
        if (!SchoolEco.isReady(player.level().getServer())) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_initialized")));
            SchoolEco.LOGGER.warn("Refused to open menu {} for {} because the world economy is not initialized.",
                    page, player.getName().getString());
            return false;
        }

        // A null result means the page needs no module.
        String requiredModule = requiredModule(page);
        if (requiredModule != null && !SchoolEco.moduleEnabled(requiredModule)) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }

        // Menus are opened on the server thread; requests from other threads are rescheduled there.
        if (!player.level().getServer().isSameThread()) {
            player.level().getServer().execute(() -> open(player, page, contentPage, payload));
            SchoolEco.LOGGER.warn("Menu {} for {} was requested off the server thread; rescheduled safely.",
                    page, player.getName().getString());
            // The menu may still open later from the scheduled task. A false return here does not
            // always mean the open failed.
            return false;
        }

        try {
            // Each open builds a new 54-slot container. No item state carries over between
            // openings, and the page is rebuilt from current data.
            OptionalInt syncId = MenuOpener.open(player, new SimpleMenuProvider(
                    (id, playerInventory, ignored) -> new EcoMenu(
                            id, playerInventory, player, new SimpleContainer(SIZE), page, contentPage, payload
                    ),
                    Component.literal(titleFor(page))
            ));

            // An empty sync id means no screen was shown, so the player is told and false is
            // returned.
            if (syncId.isEmpty()) {
                player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_open_failed")));
                SchoolEco.LOGGER.error("Menu {} could not be opened for {}; no screen-handler sync ID was created.",
                        page, player.getName().getString());
                return false;
            }

            SchoolEco.LOGGER.debug("Opened Simple Eco menu {} for {} (syncId={}).",
                    page, player.getName().getString(), syncId.getAsInt());
            return true;
        } catch (RuntimeException | LinkageError exception) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_open_failed")));
            SchoolEco.LOGGER.error("Failed to create Simple Eco menu {} for {}.",
                    page, player.getName().getString(), exception);
            return false;
        }
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, Player clicker) {
        // Only the menu's own slots 0 to 53 are intercepted, and super.clicked is skipped for
        // them, so their display items can never be picked up. Player-inventory slots (54 and up)
        // and outside clicks (negative index) keep vanilla behaviour.
        if (slotIndex >= 0 && slotIndex < SIZE && clicker instanceof ServerPlayer serverPlayer) {
            handleClick(slotIndex, button, serverPlayer);
            return;
        }
        super.clicked(slotIndex, button, actionType, clicker);
    }

    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int slot) {
        // Shift-clicks move nothing in either direction. That keeps player items out of the
        // display slots and display items out of the player inventory.
        return net.minecraft.world.item.ItemStack.EMPTY;
    }
    private void draw() {
        // Clears slot actions from any earlier draw, so a slot the new page leaves empty cannot
        // fire an old action.
        actions.clear();
        // The frame goes first because the page fill overwrites its slots.
        fillFrame();
        switch (page) {
            case MAIN -> fillMain();
            case ECONOMY -> fillEconomy();
            case COMMERCE -> fillCommerce();
            case TRAVEL -> fillTravel();
            case COMMUNITY -> fillCommunity();
            case PROGRESS -> fillProgress();
            case SERVER -> fillServer();
            case PAY_PLAYERS -> fillPayPlayers();
            case PAY_AMOUNT -> fillPayAmount();
            case PAY_CONFIRM -> fillPayConfirm();
            case SELL -> fillSell();
            case SELL_PREVIEW -> fillSellPreview();
            case PRICES -> fillPrices();
            case PRICE_EDIT -> fillPriceEdit();
            case MARKET -> fillMarket();
            case SHOPS -> fillShops();
            case SHOP_DETAIL -> fillShopDetail();
            case SHOP_CREATE_CATEGORIES -> fillShopCreateCategories();
            case SHOP_CREATE_ITEMS -> fillShopCreateItems();
            case SHOP_CREATE_DETAILS -> fillShopCreateDetails();
            case SHOP_CREATE_REVIEW -> fillShopCreateReview();
            case AUCTIONS -> fillAuctions();
            case ORDERS -> fillOrders();
            case LEADERBOARDS -> fillLeaderboards();
            case PROFILE -> fillProfile();
            case HELP -> fillHelp();
            case SETTINGS -> fillSettings();
            case CURRENCIES -> fillCurrencies();
            case FRIENDS -> fillFriends();
            case FRIEND_ADD -> fillFriendAdd();
            case TEAMS -> fillTeams();
            case TEAM_INVITES -> fillTeamInvites();
            case TEAM_INVITE_PLAYERS -> fillTeamInvitePlayers();
            case TEAM_MEMBERS -> fillTeamMembers();
            case ADMIN -> fillAdmin();
            case PLACEHOLDERS -> fillPlaceholders();
            case TRANSACTIONS -> fillTransactions();
            case BANK -> fillBank();
            case DAILY -> fillDaily();
            case HOMES -> fillHomes();
            case HOME_DELETE -> fillHomeDelete();
            case TELEPORT -> fillTeleport();
            case TP_PLAYERS -> fillTeleportPlayers();
            case TP_INCOMING -> fillIncomingTeleports();
            case TP_SENT -> fillSentTeleports();
            case ECONOMY_HEALTH -> fillEconomyHealth();
            case BACKUPS -> fillBackups();
            case ADMIN_MODULES -> fillAdminModules();
        }
    }

    private void fillFrame() {
        ItemStack filler = menuItem(EcoItems.stainedGlassPane("gray"), " ", ChatFormatting.DARK_GRAY);
        ItemStack edge = menuItem(EcoItems.stainedGlassPane("black"), " ", ChatFormatting.BLACK);
        ItemStack accent = menuItem(accentPane(), " ", accentColor());
        ItemStack pulse = menuItem(EcoItems.stainedGlassPane("white"), " ", ChatFormatting.WHITE);
        // Order matters: the whole grid gets filler, then edges, then corner and accent panes,
        // each overwriting the last. Every slot gets its own copy() because ItemStack is mutable.
        for (int slot = 0; slot < SIZE; slot++) inventory.setItem(slot, filler.copy());
        // i steps 0, 9, ..., 45, which marks column 0 and column 8 of every row.
        for (int i = 0; i < ROWS * 9; i += 9) {
            inventory.setItem(i, edge.copy());
            inventory.setItem(i + 8, edge.copy());
        }
        // The top row (0 to 8) and the bottom row (45 to 53).
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, edge.copy());
            inventory.setItem(45 + i, edge.copy());
        }
        // The four corners, 0, 8, 45 and 53.
        inventory.setItem(0, accent.copy());
        inventory.setItem(8, accent.copy());
        inventory.setItem(45, accent.copy());
        inventory.setItem(53, accent.copy());
        // Slots 3 and 5 sit either side of slot 4, where the page title is placed.
        inventory.setItem(3, pulse.copy());
        inventory.setItem(5, pulse.copy());
        // Slots 48 and 50 sit either side of bottom-centre slot 49.
        inventory.setItem(48, accent.copy());
        inventory.setItem(50, accent.copy());
    }

    private void fillMain() {
        // Runs before the DATA reads below, such as dailyStreak.
        SchoolEco.DATA.fixNulls();
        title(4, Items.EMERALD_BLOCK, "Simple Eco Hub", ChatFormatting.GREEN,
                "Wallet: " + SchoolEco.balanceText(owner.getUUID()), "Rank: " + rankText(owner),
                "Online: " + SchoolEco.getServer(owner).getPlayerList().getPlayers().size());
        // When the module is off, the action is null and the lore shows a disabled line.
        button(10, Items.GOLD_INGOT, "Economy", ChatFormatting.GOLD,
                ready("economy") ? "open:ECONOMY" : null, "Balance, pay, bank, daily,",
                ready("economy") ? "currencies, history, and top players." : "Economy features disabled.");
        button(12, Items.CHEST, "Commerce", ChatFormatting.GREEN, "open:COMMERCE", "Sell items, browse prices,",
                "shops, auctions, and orders.");
        button(14, Items.ENDER_PEARL, "Travel", ChatFormatting.AQUA, "open:TRAVEL", "Homes, player requests,",
                "incoming TPA, and spawn.");
        button(16, Items.SHIELD, "Community", ChatFormatting.LIGHT_PURPLE, "open:COMMUNITY", "Friends, teams, chat modes,",
                "and online player actions.");
        button(20, Items.PLAYER_HEAD, "Profile", ChatFormatting.YELLOW, "open:PROFILE", "Stats, progress, homes, team,",
                "and trading totals.");
        button(22, Items.NETHER_STAR, "Progress", ChatFormatting.GREEN, "open:PROGRESS", "Daily streak, jobs, sales,",
                "lifetime economy growth.");
        button(24, Items.REDSTONE, "Server Pulse", ChatFormatting.RED, "open:SERVER", "Leaderboards, health, modules,",
                "transactions, and placeholders.");
        button(29, Items.SUNFLOWER, "Quick Daily", ChatFormatting.GOLD, ready("daily_rewards") ? "open:DAILY" : null,
                "Streak: " + SchoolEco.stat(SchoolEco.DATA.dailyStreak, owner.getUUID()),
                ready("daily_rewards") ? "Open reward screen." : "Daily rewards disabled.");
        button(31, Items.EMERALD, "Quick Sell Value", ChatFormatting.AQUA, ready("selling") ? "open:SELL" : null,
                "Hand: " + MoneyUtil.money(SellUtil.handValue(owner)),
                "Container: " + MoneyUtil.money(SellUtil.inventoryValue(owner)));
        button(33, Items.COMPARATOR, "Settings", ChatFormatting.WHITE, "open:SETTINGS", "HUD, module status,",
                "and placeholder tools.");
        button(39, Items.BOOK, "Help", ChatFormatting.WHITE, "open:HELP", "Command map for every system.");
        // Two conditions are needed here: the admin_panel module and the admin permission.
        // openAdmin itself checks only the permission.
        if (ready("admin_panel") && PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) {
            button(41, Items.COMMAND_BLOCK, "Admin Panel", ChatFormatting.RED, "open:ADMIN",
                    "Money tools, prices, backups,", "health, reload, and debug.");
        }
        closeButton();
    }

    /**
     * Puts a button in the index-th CONTENT_SLOTS entry and returns the next index. Once all 28
     * are used, further buttons are dropped and the index stays put. Example: index 27 fills slot
     * 43 and returns 28, and index 28 places nothing and returns 28.
     */
    private int mainButton(int index, Item item, String name, ChatFormatting color, String action, String... lore) {
        if (index >= CONTENT_SLOTS.length) return index;
        button(CONTENT_SLOTS[index], item, name, color, action, lore);
        return index + 1;
    }


}

/*
 * Builds a server-side chest GUI for an economy and social system. Each screen is one Page, drawn
 * into a new 54-slot container whose items act as labelled buttons. The static open methods check
 * readiness, module switches and the server thread, then create a new EcoMenu through MenuOpener.
 * Its constructor calls draw, which paints the frame and dispatches to the page's fill method.
 * Fill methods read shared state from SchoolEco.DATA and the manager classes and register an
 * action string per slot; clicks on chest slots are looked up in that map and routed by prefix to
 * handler methods. Handlers change the shared data, usually save, and then reopen a page, often
 * with a payload string carrying a UUID, shop id, item id or category.
 */
package tamir.schooleco;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * A six-row chest menu used as a button screen rather than storage. Each page is drawn once, in
 * the constructor, into a fresh container, and clicks on its 54 slots never reach vanilla item
 * handling.
 *
 * Chest menu built for one player. Each fill method draws one page. payload carries that page's
 * context (shop id, category id or item id), and contentPage picks which 28-entry slice is drawn.
 *
 * Chest menu that draws one page per fill method and remembers which action string each slot
 * triggers, so a click can be resolved by slot number alone.
 *
 * Chest menu whose buttons send string actions back here. The owner is the only player it acts
 * for. The page and payload identify what is shown, and contentPage is the current list page
 * within it.
 */
public class EcoMenu extends ChestMenu {
    /**
     * Row count handed to ChestMenu together with MenuType.GENERIC_9x6. Both must describe the
     * same grid, and fillFrame walks ROWS * 9 slots when it paints the side columns.
     */
    private static final int ROWS = 6;
    /**
     * Chest slot count, equal to ROWS * 9. In clicked, indices 0 to 53 are chest buttons and are
     * consumed here. Any higher index belongs to the player's inventory, which ChestMenu places
     * after the chest, and goes to normal handling.
     */
    private static final int SIZE = 54;
    /**
     * The inner 7x4 block: rows 1 to 4, columns 1 to 7, with the frame border excluded. 28 slots;
     * row 1 starts at slot 9, so its first inner slot is 10.
     * Twenty-eight content slots: columns 1 to 7 of chest rows 1 to 4, skipping the border
     * columns. Slot 10 is row 1, column 1, and 7 slots per row times 4 rows gives 28. Pages index
     * lists in steps of this length.
     * Inner 7x4 block of a six-row chest: columns 1-7 of rows 1-4, so slot 10 is row 1, column 1.
     * A page holds 28 entries, and page 2 starts at index 56. Row 0 and row 5 stay free for the
     * title and the navigation buttons.
     * The 28 slots are the inner seven columns of rows two to five, so column 0, column 8 and the
     * top row stay free for the title at slot 4 and the navigation buttons. Every paged list uses
     * this length as its page size.
     * Four rows of seven slots inside a 9-wide chest grid, skipping the outer columns and the top
     * and bottom rows. Slots 45 to 53 hold the navigation buttons.
     */
    // Inner slots of the chest grid, excluding the border row and columns.
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    /**
     * The player every page is drawn for and every handler acts on. Balances, homes, permissions
     * and team lookups all key off this player's UUID, and handleClick ignores clicks from anyone
     * else.
     */
    private final ServerPlayer owner;
    /**
     * The 54-slot SimpleContainer behind the chest. Each open call builds a new one, so icons
     * never carry over between menus; an in-place page turn overwrites this one through draw.
     */
    private final SimpleContainer inventory;
    /**
     * Final, so a menu never switches screens by itself. Moving to another Page always goes
     * through open, which builds a new EcoMenu; only contentPage changes in place.
     */
    private final Page page;
    /**
     * Zero-based page index into paged lists; each page holds CONTENT_SLOTS.length (28) entries.
     * Zero-based index of the current content page.
     */
    private int contentPage;
    /**
     * Page-specific context, never null after the constructor. Its meaning depends on page: a
     * target UUID on PAY_AMOUNT, 'uuid|amount' on PAY_CONFIRM, a shop id on SHOP_DETAIL, an item
     * id on PRICE_EDIT, a category id on the shop creator pages, a home number on HOME_DELETE, and
     * 'ADMIN' on PLACEHOLDERS to pick where Back goes.
     */
    private final String payload;
    /**
     * Slot to action string; a slot with no entry here does nothing when clicked.
     * Maps a chest slot to the action string run when that slot is clicked.
     */
    private final Map<Integer, String> actions = new HashMap<>();

    /**
     * Every screen the menu can show. The constant names are part of the action protocol:
     * 'open:NAME' and 'page:NAME:n' actions are resolved with Page.valueOf, so renaming a constant
     * breaks any action string built from the old name. A new constant needs a case in titleFor,
     * whose switch expression must be exhaustive. It also needs a case in draw, whose switch
     * statement would otherwise leave the new page with only its frame.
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

    /**
     * One tile on the shop creator's category screen. id is both the payload passed to
     * SHOP_CREATE_ITEMS and the key matchesShopCategory switches on; name, icon and description
     * are only displayed.
     */
    private record ShopItemCategory(String id, String name, Item icon, String description) {
    }

    /**
     * One toggle tile in the module control center. id is passed unchanged to modules.isEnabled
     * and EcoConfig.setModuleEnabled, so it must be the module key those calls expect.
     */
    private record ModuleOption(String id, String name, Item icon, String description) {
    }

    /**
     * Categories in tile order. fillShopCreateCategories draws them into content slots 10 to 16
     * and then 19. shopItemCategory falls back to the first entry, 'all', for any unknown or null
     * id, so 'all' must stay first. More than 28 entries would run past CONTENT_SLOTS.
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
     * The eighteen modules an admin can toggle, in display order, so they fit on one 28-slot page.
     * handleAdminAction also uses this list to check every incoming 'admin:module:' id, and
     * moduleDisplayName reads names from it. A module missing here cannot be switched from the
     * menu.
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

    /**
     * Builds the menu for one page and draws it at once. The fields are assigned before draw
     * because every fill method reads owner, page, contentPage and payload. A negative contentPage
     * is clamped to 0 and a null payload becomes empty, so fill methods can multiply and compare
     * without null checks.
     */
    private EcoMenu(int syncId, Inventory playerInventory, ServerPlayer owner, SimpleContainer inventory,
                    Page page, int contentPage, String payload) {
        // The chest type and the row count must describe the same 9x6 grid the container was built
        // for, which is SIZE slots.
        super(MenuType.GENERIC_9x6, syncId, playerInventory, inventory, ROWS);
        this.owner = owner;
        this.inventory = inventory;
        this.page = page;
        this.contentPage = Math.max(0, contentPage);
        this.payload = payload == null ? "" : payload;
        // draw runs inside the constructor, so the page is fully painted and its actions are
        // registered by the time the menu object exists.
        draw();
    }

    /**
     * Public entry points for the top-level screens. Each returns what open returns: true only
     * when a menu was created on the calling thread, and false for refusals and for calls
     * rescheduled onto the server thread.
     */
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

    /**
     * Checks the simpleeco.admin permission before open runs; open by itself only checks the
     * admin_panel module switch for this page. On denial a non-null player gets a message and
     * nothing opens.
     */
    public static boolean openAdmin(ServerPlayer player) {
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

    /**
     * The teams module is tested here before open's readiness check. So with teams off, the player
     * sees feature_disabled even while the economy is still loading; open would map TEAMS to the
     * same module anyway.
     */
    public static boolean openTeam(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("teams")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.TEAMS, 0, "");
    }

    /**
     * Same early module check as openTeam, for the marketplace directory.
     */
    public static boolean openShops(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("player_shops")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.SHOPS, 0, "");
    }

    /**
     * Opens one shop's listing page with shopId as the payload. It adds a check of the global
     * DATA.shopEnabled switch, which open does not make, and uses its own refusal text. An unknown
     * id still opens, and fillShopDetail then shows 'Shop Not Found'.
     */
    public static boolean openShop(ServerPlayer player, String shopId) {
        if (player == null || !SchoolEco.moduleEnabled("player_shops") || !SchoolEco.DATA.shopEnabled) {
            if (player != null) {
                player.sendSystemMessage(SchoolEco.prefix("The shop is currently disabled on this server."));
            }
            return false;
        }
        return open(player, Page.SHOP_DETAIL, 0, shopId);
    }

    /**
     * Entry points for the shop creation flow; both refuse when the owner has no draft.
     */
    static boolean openShopCreatorCategories(ServerPlayer player) {
        return openShopCreator(player, Page.SHOP_CREATE_CATEGORIES, 0, "");
    }

    /**
     * The details page takes the category id as payload so its 'Choose Another Item' button can
     * return to the same item list. A null or blank category becomes 'all'.
     */
    static boolean openShopCreatorDetails(ServerPlayer player, String category) {
        return openShopCreator(player, Page.SHOP_CREATE_DETAILS, 0,
                category == null || category.isBlank() ? "all" : category);
    }

    /**
     * Shared guard for the creator pages. A draft must exist in ShopCreationManager; otherwise the
     * player is told it expired and nothing opens.
     */
    private static boolean openShopCreator(ServerPlayer player, Page page, int contentPage, String payload) {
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

    /**
     * Early homes module check, like openTeam, before delegating to open.
     */
    public static boolean openHomes(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("homes")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.HOMES, 0, "");
    }

    /**
     * Early teleport module check, like openTeam, before delegating to open.
     */
    public static boolean openTeleport(ServerPlayer player) {
        if (player == null || !SchoolEco.moduleEnabled("teleport")) {
            if (player != null) player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }
        return open(player, Page.TELEPORT, 0, "");
    }

    /**
     * The single path through which every page is shown, including page changes requested by click
     * handlers. The checks run in order: null arguments, economy readiness, the page's required
     * module, then the thread. Only after all of them pass is a new EcoMenu built with a new
     * container.
     */
    private static boolean open(ServerPlayer player, Page page, int contentPage, String payload) {
        if (player == null || page == null) return false;
        // Refuses before any fill method can touch economy data that has not been loaded yet, and
        // logs which page was refused.
        if (!SchoolEco.isReady(player.level().getServer())) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_initialized")));
            SchoolEco.LOGGER.warn("Refused to open menu {} for {} because the world economy is not initialized.",
                    page, player.getName().getString());
            return false;
        }

        // Pages without a mapped module, such as MAIN, PROFILE or FRIENDS, get null here and skip
        // this check.
        String requiredModule = requiredModule(page);
        if (requiredModule != null && !SchoolEco.moduleEnabled(requiredModule)) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return false;
        }

        // Menus are opened on the server thread; requests from other threads are rescheduled there.
        if (!player.level().getServer().isSameThread()) {
            // The rescheduled call runs the whole open again on the server thread, checks
            // included. The caller gets false straight away, even though the menu may still open
            // when the queued task runs.
            player.level().getServer().execute(() -> open(player, page, contentPage, payload));
            SchoolEco.LOGGER.warn("Menu {} for {} was requested off the server thread; rescheduled safely.",
                    page, player.getName().getString());
            return false;
        }

        try {
            // The provider's factory builds the EcoMenu, and so draws the page, with a new 54-slot
            // container. The window title comes from titleFor, not from the icon at slot 4.
            OptionalInt syncId = MenuOpener.open(player, new SimpleMenuProvider(
                    (id, playerInventory, ignored) -> new EcoMenu(
                            id, playerInventory, player, new SimpleContainer(SIZE), page, contentPage, payload
                    ),
                    Component.literal(titleFor(page))
            ));

            // An empty OptionalInt means MenuOpener produced no sync id. This counts as a failed
            // open: the player gets menu_open_failed and the caller gets false.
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
            // Runtime and linkage errors that reach this call end as a chat message and a logged
            // stack trace instead of reaching the caller. That can include a fill method failing
            // during construction.
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_open_failed")));
            SchoolEco.LOGGER.error("Failed to create Simple Eco menu {} for {}.",
                    page, player.getName().getString(), exception);
            return false;
        }
    }

    /**
     * Intercepts every click on the 54 chest slots from a server player and hands it to
     * handleClick without calling super, so no icon can be picked up, swapped, thrown or
     * shift-moved. Clicks on the player's own inventory slots, negative indices such as the
     * outside-window index, and clicks whose player is not a ServerPlayer go through normal
     * ChestMenu handling.
     */
    @Override
    public void clicked(int slotIndex, int button, ContainerInput actionType, Player clicker) {
        if (slotIndex >= 0 && slotIndex < SIZE && clicker instanceof ServerPlayer serverPlayer) {
            handleClick(slotIndex, button, serverPlayer);
            return;
        }
        super.clicked(slotIndex, button, actionType, clicker);
    }

    /**
     * Returning EMPTY means a shift-click in the player's inventory moves nothing into the chest.
     * Shift-clicks on chest slots never get here, because clicked consumes them first.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }
    /**
     * Repaints the whole page from scratch: the frame fills all 54 slots, then the page's fill
     * method paints its tiles over it. The constructor calls it, and a page turn within the same
     * page and payload calls it again.
     */
    private void draw() {
        // Clearing first means a slot that is only filler in this drawing cannot still fire an
        // action from the previous drawing after an in-place page turn.
        actions.clear();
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

    /**
     * Paints the background every page starts from, and later writes win. Gray filler goes
     * everywhere, then black edges on columns 0 and 8 of each row and across rows 0 and 5, then
     * accent panes on the four corners and at 48 and 50, and white panes at 3 and 5 beside the
     * title slot 4. Fill methods then overwrite slots: 48 and 49 usually become Back and Close,
     * and 45 and 53 become paging arrows.
     */
    private void fillFrame() {
        ItemStack filler = menuItem(EcoItems.stainedGlassPane("gray"), " ", ChatFormatting.DARK_GRAY);
        ItemStack edge = menuItem(EcoItems.stainedGlassPane("black"), " ", ChatFormatting.BLACK);
        ItemStack accent = menuItem(accentPane(), " ", accentColor());
        ItemStack pulse = menuItem(EcoItems.stainedGlassPane("white"), " ", ChatFormatting.WHITE);
        // Each slot gets its own copy, because ItemStack is mutable and one shared stack would tie
        // all the slots together.
        for (int slot = 0; slot < SIZE; slot++) inventory.setItem(slot, filler.copy());
        // Steps through the first slot of each row (0, 9, ..., 45); i + 8 is that row's last slot.
        for (int i = 0; i < ROWS * 9; i += 9) {
            inventory.setItem(i, edge.copy());
            inventory.setItem(i + 8, edge.copy());
        }
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, edge.copy());
            inventory.setItem(45 + i, edge.copy());
        }
        inventory.setItem(0, accent.copy());
        inventory.setItem(8, accent.copy());
        inventory.setItem(45, accent.copy());
        inventory.setItem(53, accent.copy());
        inventory.setItem(3, pulse.copy());
        inventory.setItem(5, pulse.copy());
        inventory.setItem(48, accent.copy());
        inventory.setItem(50, accent.copy());
    }

    /**
     * The hub page. Tiles whose module is off still appear, but they get a null action, which
     * button leaves unregistered, so clicking them does nothing while their lore shows a disabled
     * note. Commerce, Travel, Community and the other hub links always have actions, because those
     * sub-pages map to no required module.
     */
    private void fillMain() {
        SchoolEco.DATA.fixNulls();
        // The online count is the size of the server's full player list, so the owner is included.
        title(4, Items.EMERALD_BLOCK, "Simple Eco Hub", ChatFormatting.GREEN,
                "Wallet: " + SchoolEco.balanceText(owner.getUUID()), "Rank: " + rankText(owner),
                "Online: " + SchoolEco.getServer(owner).getPlayerList().getPlayers().size());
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
        // Hand and inventory values are computed once, when the page is drawn, and stay as they
        // are until the page is redrawn or reopened.
        button(31, Items.EMERALD, "Quick Sell Value", ChatFormatting.AQUA, ready("selling") ? "open:SELL" : null,
                "Hand: " + MoneyUtil.money(SellUtil.handValue(owner)),
                "Container: " + MoneyUtil.money(SellUtil.inventoryValue(owner)));
        button(33, Items.COMPARATOR, "Settings", ChatFormatting.WHITE, "open:SETTINGS", "HUD, module status,",
                "and placeholder tools.");
        button(39, Items.BOOK, "Help", ChatFormatting.WHITE, "open:HELP", "Command map for every system.");
        // The admin tile needs both the admin_panel module and the simpleeco.admin permission;
        // without either, slot 41 stays frame filler.
        if (ready("admin_panel") && PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) {
            button(41, Items.COMMAND_BLOCK, "Admin Panel", ChatFormatting.RED, "open:ADMIN",
                    "Money tools, prices, backups,", "health, reload, and debug.");
        }
        closeButton();
    }

    private int mainButton(int index, Item item, String name, ChatFormatting color, String action, String... lore) {
        if (index >= CONTENT_SLOTS.length) return index;
        button(CONTENT_SLOTS[index], item, name, color, action, lore);
        return index + 1;
    }

    /**
     * Economy sub-hub; the title values are read once, at drawing time. The Pay Player tile always
     * has an action, but open still refuses PAY_PLAYERS when the economy module is off, because
     * requiredModule maps the pay pages to it. The commands tile is text only.
     */
    private void fillEconomy() {
        UUID id=owner.getUUID(); title(4,Items.GOLD_BLOCK,"Economy",ChatFormatting.GOLD,"Wallet: "+SchoolEco.balanceText(id),"Bank: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.bankBalances,id)),"Rank: "+rankText(owner));
        button(10,Items.EMERALD,"Balance",ChatFormatting.GREEN,"balance","Refresh wallet and rank.");
        button(12,Items.PLAYER_HEAD,"Pay Player",ChatFormatting.AQUA,"open:PAY_PLAYERS","Pick an online player,","choose amount, confirm.");
        button(14,Items.ENDER_CHEST,"Bank",ChatFormatting.BLUE,ready("bank")?"open:BANK":null,ready("bank")?"Deposit and withdraw money.":"Bank module disabled.");
        button(16,Items.SUNFLOWER,"Daily Rewards",ChatFormatting.GOLD,ready("daily_rewards")?"open:DAILY":null,ready("daily_rewards")?"Claim streak rewards.":"Daily rewards disabled.");
        button(20,Items.AMETHYST_SHARD,"Currencies",ChatFormatting.LIGHT_PURPLE,"open:CURRENCIES","Money plus custom currencies.","Includes shards if configured.");
        button(22,Items.GOLD_INGOT,"Richest Players",ChatFormatting.YELLOW,ready("leaderboards")?"open:LEADERBOARDS":null,ready("leaderboards")?"Server balance leaderboard.":"Leaderboards disabled.");
        button(24,Items.PAPER,"Transactions",ChatFormatting.WHITE,ready("transaction_history")?"open:TRANSACTIONS":null,ready("transaction_history")?"Recent economy activity.":"History disabled.");
        button(31,Items.WRITABLE_BOOK,"Economy Commands",ChatFormatting.WHITE,null,"/bal","/pay <player> <amount>","/eco bank, /eco daily");
        backButton(Page.MAIN); closeButton();
    }

    /**
     * Commerce sub-hub. The Marketplace tile opens when player_shops is ready even if
     * DATA.shopEnabled is off; only its lore reflects that switch. In that state fillShopDetail
     * marks every listing unavailable and handleShopAction refuses purchases. The Create tile
     * always sends 'creator:start', and its handler checks the shop permission.
     */
    private void fillCommerce() {
        title(4,Items.CHEST,"Commerce",ChatFormatting.GREEN,"Hand value: "+MoneyUtil.money(SellUtil.handValue(owner)),"Container value: "+MoneyUtil.money(SellUtil.inventoryValue(owner)),"Sell system: "+onOff(SchoolEco.moduleEnabled("selling")));
        button(10,Items.CHEST,"Sell Center",ChatFormatting.GREEN,ready("selling")?"open:SELL":null,ready("selling")?"Sell hand or preview inventory.":"Selling module disabled.");
        button(12,Items.EMERALD,"Live Prices",ChatFormatting.AQUA,ready("selling")?"open:PRICES":null,ready("selling")?"Browse and inspect sell values.":"Prices disabled with selling.");
        button(14,Items.COMPASS,"Market Trends",ChatFormatting.YELLOW,ready("dynamic_market")?"open:MARKET":null,ready("dynamic_market")?"Dynamic price health and changes.":"Dynamic market disabled.");
        button(16,Items.BARREL,"Marketplace",ChatFormatting.GOLD,ready("player_shops")?"open:SHOPS":null,SchoolEco.DATA.customShops.size()+" shops configured.",ready("player_shops")&&SchoolEco.DATA.shopEnabled?"Browse shop menus.":"Marketplace disabled.");
        button(21,Items.CLOCK,"Auction House",ChatFormatting.LIGHT_PURPLE,ready("auction_house")?"open:AUCTIONS":null,"Listings: "+SchoolEco.DATA.auctions.size(),ready("auction_house")?"Click to browse.":"Auction House disabled.");
        button(23,Items.WRITABLE_BOOK,"Buy Orders",ChatFormatting.WHITE,ready("buy_orders")?"open:ORDERS":null,"Orders: "+SchoolEco.DATA.orders.size(),ready("buy_orders")?"Click to browse.":"Orders disabled.");
        button(31,Items.BARREL,"Create Marketplace Shop",ChatFormatting.GOLD,"creator:start","Open the full shop creator.","Choose item, amount, price, and save.");
        backButton(Page.MAIN); closeButton();
    }

    /**
     * Travel sub-hub. The home count reads multiHomes only, using an empty map when the player has
     * none. The Request, Incoming and Sent tiles show their counts even with teleport off, but
     * then have no action.
     */
    private void fillTravel() {
        title(4,Items.COMPASS,"Travel",ChatFormatting.AQUA,"Cooldown: "+TeleportManager.cooldownRemainingSeconds(owner)+"s","Homes: "+SchoolEco.DATA.multiHomes.getOrDefault(owner.getStringUUID(),Map.of()).size());
        button(10,EcoItems.bed("red"),"Homes",ChatFormatting.GREEN,ready("homes")?"open:HOMES":null,ready("homes")?"Set, delete, and teleport.":"Homes disabled.");
        button(12,Items.ENDER_PEARL,"Teleport Hub",ChatFormatting.AQUA,ready("teleport")?"open:TELEPORT":null,ready("teleport")?"Requests, incoming, sent, spawn.":"Teleport disabled.");
        button(14,Items.PLAYER_HEAD,"Request Player",ChatFormatting.AQUA,ready("teleport")?"open:TP_PLAYERS":null,"Online targets: "+onlineTargets().size());
        button(16,Items.COMPASS,"Spawn",ChatFormatting.GREEN,ready("teleport")?"tp:spawn":null,ready("teleport")?"Start spawn teleport.":"Teleport disabled.");
        button(21,Items.WRITABLE_BOOK,"Incoming Requests",ChatFormatting.YELLOW,ready("teleport")?"open:TP_INCOMING":null,"Pending: "+TeleportManager.incomingRequests(owner).size());
        button(23,Items.PAPER,"Sent Requests",ChatFormatting.WHITE,ready("teleport")?"open:TP_SENT":null,"Pending: "+TeleportManager.sentRequests(owner).size());
        button(31,Items.MAP,"Travel Commands",ChatFormatting.WHITE,null,"/sethome [1-3]","/home [1-3]","/tpa <player>");
        backButton(Page.MAIN); closeButton();
    }

    /**
     * Community sub-hub. The team tiles branch three ways: module off, no team, or in a team. The
     * invite tile is active only when the owner's team exists and canInvite allows the owner. Both
     * chat-mode lines are display only, and the Friends and Friend Add links are not gated by any
     * module.
     */
    private void fillCommunity() {
        FriendProfile p=SocialManager.profile(owner.getStringUUID()); TeamData team=SocialManager.teamFor(owner);
        title(4,Items.SHIELD,"Community",ChatFormatting.LIGHT_PURPLE,"Friends: "+p.friends.size(),"Team: "+(team==null?"None":team.name),"Online players: "+SchoolEco.getServer(owner).getPlayerList().getPlayers().size());
        button(10,Items.PLAYER_HEAD,"Friends",ChatFormatting.AQUA,"open:FRIENDS","Requests: "+p.requests.size(),"Private chat: "+(SchoolEco.DATA.privateChatTargets.containsKey(owner.getStringUUID())?"On":"Off"));
        button(12,Items.SHIELD,"Teams",ChatFormatting.LIGHT_PURPLE,ready("teams")?"open:TEAMS":null,ready("teams")?(team==null?"Create or accept an invite.":"Members: "+team.members.size()+"/"+SchoolEco.DATA.maxTeamMembers):"Teams disabled.");
        button(14,Items.WRITABLE_BOOK,"Team Invites",ChatFormatting.YELLOW,ready("teams")?"open:TEAM_INVITES":null,ready("teams")?"Pending: "+teamInvites().size():"Teams disabled.");
        button(16,Items.NAME_TAG,"Invite To Team",ChatFormatting.GREEN,ready("teams")&&team!=null&&team.canInvite(owner.getStringUUID())?"open:TEAM_INVITE_PLAYERS":null,!ready("teams")?"Teams disabled.":(team==null?"Join or create a team first.":"Invite online players."));
        button(21,Items.FEATHER,"Friend Add",ChatFormatting.GREEN,"open:FRIEND_ADD","Send requests to online players.");
        button(23,Items.OAK_SIGN,"Chat Modes",ChatFormatting.WHITE,null,"Friend chat: "+(SchoolEco.DATA.privateChatTargets.containsKey(owner.getStringUUID())?"On":"Off"),"Team chat: "+onOff(SchoolEco.DATA.teamChatMode.getOrDefault(owner.getStringUUID(),false)));
        button(31,Items.BOOK,"Social Tools",ChatFormatting.WHITE,null,"Use the Friends menu for friend actions.","/team create <name>","/team chat <message>");
        backButton(Page.MAIN); closeButton();
    }

    /**
     * Read-only summary of per-player stats; only the Daily, Profile and Leaderboards tiles
     * navigate. stringStat is given 'None' as the text for players with no job or sale on record.
     */
    private void fillProgress() {
        UUID id=owner.getUUID(); title(4,Items.NETHER_STAR,"Progress",ChatFormatting.GREEN,"Daily streak: "+SchoolEco.stat(SchoolEco.DATA.dailyStreak,id),"Job: "+SchoolEco.stringStat(SchoolEco.DATA.currentJobs,id,"None"),"Rank: "+rankText(owner));
        button(10,Items.SUNFLOWER,"Daily Streak",ChatFormatting.GOLD,ready("daily_rewards")?"open:DAILY":null,"Current: "+SchoolEco.stat(SchoolEco.DATA.dailyStreak,id));
        button(12,Items.EXPERIENCE_BOTTLE,"Job Progress",ChatFormatting.GREEN,null,"Job: "+SchoolEco.stringStat(SchoolEco.DATA.currentJobs,id,"None"),"XP: "+SchoolEco.stat(SchoolEco.DATA.jobXp,id),moduleText("jobs"));
        button(14,Items.CHEST,"Selling Stats",ChatFormatting.AQUA,null,"Items sold: "+SchoolEco.stat(SchoolEco.DATA.itemsSold,id),"Last sale: "+SchoolEco.stringStat(SchoolEco.DATA.lastSaleItem,id,"None"),"Value: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.lastSaleValue,id)));
        button(16,Items.PAPER,"Lifetime Money",ChatFormatting.WHITE,null,"Earned: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalEarned,id)),"Spent: "+MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalSpent,id)));
        button(21,Items.PLAYER_HEAD,"Full Profile",ChatFormatting.YELLOW,"open:PROFILE","Detailed player profile.");
        button(23,Items.GOLD_BLOCK,"Leaderboards",ChatFormatting.GOLD,ready("leaderboards")?"open:LEADERBOARDS":null,"Compare balances.");
        backButton(Page.MAIN); closeButton();
    }

    /**
     * Server overview. The Economy Health tile needs both the module and simpleeco.admin to get an
     * action, while its lore only reflects the module. Module Status and the commands tile are
     * display only.
     */
    private void fillServer() {
        title(4,Items.REDSTONE,"Server Pulse",ChatFormatting.RED,"Tracked players: "+LeaderboardCache.playersTracked(),"Total money: "+MoneyUtil.money(LeaderboardCache.totalMoney()));
        button(10,Items.GOLD_BLOCK,"Leaderboards",ChatFormatting.YELLOW,ready("leaderboards")?"open:LEADERBOARDS":null,"Top balances with saved names.");
        button(12,Items.REDSTONE,"Economy Health",ChatFormatting.RED,ready("economy_health")&&PermissionUtil.admin(owner.createCommandSourceStack(),"simpleeco.admin")?"open:ECONOMY_HEALTH":null,ready("economy_health")?"Admin economy diagnostics.":"Health module disabled.");
        button(14,Items.COMPASS,"Market Trends",ChatFormatting.GOLD,ready("dynamic_market")?"open:MARKET":null,"Dynamic price pulse.");
        button(16,Items.PAPER,"Transactions",ChatFormatting.WHITE,ready("transaction_history")?"open:TRANSACTIONS":null,"Newest money events.");
        button(21,Items.COMPARATOR,"Module Status",ChatFormatting.LIGHT_PURPLE,null,"Selling: "+onOff(SchoolEco.moduleEnabled("selling")),"Shops: "+onOff(SchoolEco.moduleEnabled("player_shops")),"Teams: "+onOff(SchoolEco.moduleEnabled("teams")));
        button(23,Items.NAME_TAG,"Placeholders",ChatFormatting.AQUA,ready("placeholders")?"open:PLACEHOLDERS":null,ready("placeholders")?"Live placeholder output.":"Placeholders disabled.");
        button(31,Items.BOOK,"Server Commands",ChatFormatting.WHITE,null,"/eco history","/baltop","/eco placeholders");
        backButton(Page.MAIN); closeButton();
    }

    /**
     * Paged list of online players other than the owner, sorted by name. Each tile's action
     * carries the target UUID, so the next page finds the player by id, not by list position.
     * Example: with 30 targets, page 0 shows indices 0 to 27 and page 1 shows 28 and 29.
     */
    private void fillPayPlayers() {
        List<ServerPlayer> players=onlineTargets();
        title(4,Items.PLAYER_HEAD,"Pay Player",ChatFormatting.AQUA,"Wallet: "+SchoolEco.balanceText(owner.getUUID()),"Choose an online player.");
        int start=contentPage*CONTENT_SLOTS.length;
        // The loop stops at the first index past the list, and the content slots after it stay
        // frame filler.
        for(int i=0;i<CONTENT_SLOTS.length;i++){int index=start+i; if(index>=players.size())break; ServerPlayer t=players.get(index); button(CONTENT_SLOTS[i],Items.PLAYER_HEAD,t.getName().getString(),ChatFormatting.AQUA,"pay:target:"+t.getStringUUID(),"Level: "+worldName(t),"Distance: "+Math.round(owner.distanceTo(t))+" blocks","Click to choose amount.");}
        // Drawn at slot 22 only when nobody else is online, so it never covers a player tile.
        if(players.isEmpty()) title(22,Items.PLAYER_HEAD,"No Online Players",ChatFormatting.GRAY,"Players must be online for menu payments.");
        pageButtons(Page.PAY_PLAYERS,players.size(),""); backButton(Page.ECONOMY); closeButton();
    }

    /**
     * Amount picker for the player whose UUID is the payload. If that player has logged off since
     * the previous page, only an offline notice, Back and Close are drawn. payAmountButton enables
     * or greys each preset against the wallet and the configured maximum.
     */
    private void fillPayAmount() {
        ServerPlayer t=playerFromUuid(payload); if(t==null){title(22,Items.BARRIER,"Player Offline",ChatFormatting.RED,"That player is no longer online.");backButton(Page.PAY_PLAYERS);closeButton();return;}
        long wallet=SchoolEco.balance(owner.getUUID());
        title(4,Items.EMERALD,"Pay "+t.getName().getString(),ChatFormatting.GREEN,"Wallet: "+MoneyUtil.money(wallet),"Maximum payment: "+MoneyUtil.money(EcoConfig.current().maxPaymentAmount));
        payAmountButton(19,t,100); payAmountButton(20,t,1000); payAmountButton(21,t,10000); payAmountButton(23,t,100000); payAmountButton(24,t,1000000);
        // Pay All offers the smaller of the wallet and the maximum payment. For example, a wallet
        // of 2,500,000 with a maximum of 1,000,000 sends 1,000,000. A wallet of zero or less
        // leaves the tile without an action.
        button(25,Items.GOLD_BLOCK,"Pay All",ChatFormatting.GOLD,wallet>0?"pay:amount:"+t.getStringUUID()+":"+Math.min(wallet,EcoConfig.current().maxPaymentAmount):null,"Pays your available wallet","up to the server limit.");
        button(31,Items.NAME_TAG,"Custom Amount",ChatFormatting.WHITE,null,"Use /pay "+t.getName().getString()+" <amount>","for exact custom values.");
        backButton(Page.PAY_PLAYERS); closeButton();
    }

    /**
     * The payload is 'uuid|amount', as built by handlePayAction. The pipe is escaped because
     * String.split takes a regular expression, where a bare '|' means alternation. If the player
     * is offline or the amount is zero or less, 'Payment Unavailable' replaces the buttons. The
     * Confirm action repeats the UUID and amount, so the handler does not need this menu's
     * payload.
     */
    private void fillPayConfirm() {
        String[] p=payload.split("\\|",2); ServerPlayer t=p.length>0?playerFromUuid(p[0]):null; long amount=p.length>1?parseLong(p[1]):0;
        if(t==null||amount<=0){title(22,Items.BARRIER,"Payment Unavailable",ChatFormatting.RED,"The player is offline or amount is invalid.");backButton(Page.PAY_PLAYERS);closeButton();return;}
        title(4,Items.GOLD_INGOT,"Confirm Payment",ChatFormatting.GOLD,"To: "+t.getName().getString(),"Amount: "+MoneyUtil.money(amount),"Wallet: "+SchoolEco.balanceText(owner.getUUID()));
        button(21,EcoItems.concrete("lime"),"Confirm",ChatFormatting.GREEN,"pay:confirm:"+t.getStringUUID()+":"+amount,"Send "+MoneyUtil.money(amount)+".");
        // Cancel and Back both return to the amount page for the same target; no money moves until
        // Confirm.
        button(23,EcoItems.concrete("red"),"Cancel",ChatFormatting.RED,"open:PAY_AMOUNT:"+t.getStringUUID(),"Return to amount choices.");
        button(48,Items.ARROW,"Back",ChatFormatting.YELLOW,"open:PAY_AMOUNT:"+t.getStringUUID());
        closeButton();
    }

    /**
     * Custom currencies are sorted by name ignoring case, falling back to the id when the name is
     * null. Because money is redrawn at slot 10 on every page, page p starts at currency 27 * p.
     * Paging example: 28 currencies give 28 + 1 + 27/27 = 30 tiles to pageButtons, so maxPage is 1
     * and page 1 shows only the 28th currency.
     */
    private void fillCurrencies() {
        SchoolEco.DATA.fixNulls();
        title(4,Items.AMETHYST_SHARD,"Currencies",ChatFormatting.LIGHT_PURPLE,"Wallet: "+SchoolEco.balanceText(owner.getUUID()),"Custom currencies: "+SchoolEco.DATA.currencies.size());
        button(10,Items.EMERALD,EcoConfig.current().currencyName,ChatFormatting.GREEN,null,"Balance: "+SchoolEco.balanceText(owner.getUUID()),"Built-in money currency.");
        List<CurrencyDefinition> currencies=new ArrayList<>(SchoolEco.DATA.currencies.values()); currencies.sort(Comparator.comparing(c->c.name==null?c.id:c.name,String.CASE_INSENSITIVE_ORDER));
        // the first content slot holds the built-in currency
        int slot=1; int start=contentPage*(CONTENT_SLOTS.length-1);
        // Null entries are skipped without using a slot. The loop ends at the end of the list or
        // when slot reaches 28, whichever comes first.
        for(int i=start;i<currencies.size()&&slot<CONTENT_SLOTS.length;i++){CurrencyDefinition c=currencies.get(i);if(c==null)continue;c.fix();long bal=CurrencyManager.balance(owner.getUUID(),c.id);button(CONTENT_SLOTS[slot++],Items.AMETHYST_SHARD,c.name,ChatFormatting.LIGHT_PURPLE,null,"ID: "+c.id,"Balance: "+CurrencyManager.format(c.id,bal),"AFK earn: "+onOff(c.afkEarnEnabled));}
        // With no custom currencies, slot 22 would otherwise be frame filler, so this notice
        // covers no tile.
        if(currencies.isEmpty()) button(22,Items.PAPER,"No Custom Currencies",ChatFormatting.GRAY,null,"Admins can create them with:","/currency create <id> <name>");
        // pageButtons counts 28 tiles a page, so it gets every tile drawn: the currencies plus the
        // built-in money tile on each page. It then pages by 27 currencies, as the loop above does.
        pageButtons(Page.CURRENCIES,currencies.size()+1+(currencies.size()-1)/(CONTENT_SLOTS.length-1),""); backButton(Page.ECONOMY); closeButton();
    }

    /**
     * Paged marketplace directory built from sortedShops, so null shops are dropped and the order
     * is by name ignoring case. Each tile opens SHOP_DETAIL with the shop id as payload.
     */
    private void fillShops() {
        SchoolEco.DATA.fixNulls(); List<CustomShop> shops=sortedShops();
        title(4,Items.BARREL,"Marketplace",ChatFormatting.GOLD,"Shops: "+shops.size(),"Shop switch: "+onOff(SchoolEco.DATA.shopEnabled),moduleText("player_shops"));
        int start=contentPage*CONTENT_SLOTS.length;
        for(int i=0;i<CONTENT_SLOTS.length;i++){int index=start+i; if(index>=shops.size())break; CustomShop s=shops.get(index); button(CONTENT_SLOTS[i],Items.BARREL,s.name,ChatFormatting.GOLD,"open:SHOP_DETAIL:"+s.id,"ID: "+s.id,"Currency: "+s.currencyId,"Items: "+s.items.size());}
        if(shops.isEmpty()) button(22,Items.BARREL,"Create Marketplace Shop",ChatFormatting.GOLD,"creator:start","Open the full shop creator.","Choose item, amount, price, and save.");
        // The Create button at 47 is drawn on every page, between the Previous arrow and Back; the
        // copy at 22 appears only when there are no shops.
        button(47,Items.BARREL,"Create Marketplace Shop",ChatFormatting.GOLD,"creator:start","Open the full shop creator.","Choose item, amount, price, and save.");
        pageButtons(Page.SHOPS,shops.size(),""); backButton(Page.COMMERCE); closeButton();
    }

    /**
     * Listing page for the shop whose id is the payload. Buy actions hold the entry's index in
     * shop.items, not the slot, so the first tile on page 1 is 'shop:buy:28'. An entry is buyable
     * only while the shop switch is on, its price is not negative and its item id still resolves
     * in the registry. Otherwise it shows a barrier icon or an unavailable note and has no action.
     */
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
            boolean available = SchoolEco.DATA.shopEnabled && item.price >= 0 && registered != null;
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
        // The shop id goes into the paging actions, so a page turn matches page and payload and
        // redraws in place.
        pageButtons(Page.SHOP_DETAIL, shop.items.size(), shop.id);
        backButton(Page.SHOPS);
        closeButton();
    }

    /**
     * Step 2 of the creator; without a live draft only the expired notice is drawn. Category tiles
     * fill content slots in list order, so 'all' lands at 10 and the eighth category at 19, and
     * each action carries the category id. There is no Back button: slot 48 cancels the draft
     * instead.
     */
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

    /**
     * Step 3: every registered item in the payload's category, sorted by display name, with an
     * unknown payload falling back to 'all'. The page used for drawing is clamped to the last
     * page, so a stale contentPage past the end still shows items. Example: 60 items give maxPage
     * 2, so a request for page 5 draws indices 56 to 59 and the title reads Page 3/3.
     */
    private void fillShopCreateItems() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        if (draft == null) {
            expiredShopDraft();
            return;
        }
        ShopItemCategory category = shopItemCategory(payload);
        List<Item> items = shopItems(category.id());
        int maxPage = maxPage(items.size());
        int startPage = Math.min(contentPage, maxPage);
        title(4, category.icon(), "Choose Item: " + category.name(), ChatFormatting.GREEN,
                "Shop: " + draft.name(),
                "Step 3 of 5",
                "Items: " + items.size() + " | Page " + (startPage + 1) + "/" + (maxPage + 1));
        int start = startPage * CONTENT_SLOTS.length;
        for (int slot = 0; slot < CONTENT_SLOTS.length; slot++) {
            int index = start + slot;
            if (index >= items.size()) break;
            Item item = items.get(index);
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            // The suggested price is the buy price but at least 1, the same value the Suggested
            // Price button on the details page resets to.
            long suggested = Math.max(1, PriceManager.getBuyPrice(item));
            button(CONTENT_SLOTS[slot], item, SellUtil.cleanName(id), ChatFormatting.WHITE,
                    "creator:item:" + id,
                    id,
                    "Max stack: " + item.getDefaultMaxStackSize(),
                    "Suggested price: " + MoneyUtil.money(suggested),
                    "Click to select.");
        }
        // The category id is the paging payload, so page turns within one category redraw in
        // place.
        pageButtons(Page.SHOP_CREATE_ITEMS, items.size(), category.id());
        backButton(Page.SHOP_CREATE_CATEGORIES);
        closeButton();
    }

    /**
     * Step 4: set the amount and price of the drafted item. The draft's item id must still resolve
     * in the registry; otherwise the expired notice is shown. Every plus and minus tile sends a
     * delta that ShopCreationManager applies. The payload is the category id, kept so that 'Choose
     * Another Item' returns to the same list.
     */
    private void fillShopCreateDetails() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        Item item = draft == null ? null : registeredItem(draft.itemId());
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

        // The typed-value tiles hand off to ShopValueMenu. The range text shown is 1 to the item's
        // stack size for amounts, and 0 to the configured maximum payment for prices.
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

    /**
     * Step 5: a read-only summary. The draft must exist and also report complete(), and its item
     * must still resolve. Nothing is registered until 'creator:save', and Edit Listing passes the
     * same payload back so the category survives the round trip.
     */
    private void fillShopCreateReview() {
        ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
        Item item = draft == null ? null : registeredItem(draft.itemId());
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
        button(24, Items.EMERALD, "Total Price", ChatFormatting.GREEN, null,
                MoneyUtil.money(draft.price()));
        button(30, Items.ARROW, "Edit Listing", ChatFormatting.YELLOW,
                "open:SHOP_CREATE_DETAILS:" + payload,
                "Change the item amount or price.");
        button(32, EcoItems.dye("lime"), "Save Listing", ChatFormatting.GREEN, "creator:save",
                "Create the shop and register this item now.");
        button(48, Items.BARRIER, "Cancel Draft", ChatFormatting.RED, "creator:cancel", "Discard this unsaved shop.");
        closeButton();
    }

    /**
     * Shared dead end for creator pages whose draft is gone. Only a notice at 22 and Close are
     * drawn, with no Back, because every creator step needs the draft.
     */
    private void expiredShopDraft() {
        title(22, Items.BARRIER, "Shop Draft Expired", ChatFormatting.RED,
                "Interact with a barrel to start again.");
        closeButton();
    }

    /**
     * Read-only paged view of DATA.auctions in stored order; the tiles have no actions. A listing
     * without a stack shows paper, 'Unknown Item' and amount 0. An item id that does not resolve
     * shows a barrier through itemFromId.
     */
    private void fillAuctions() {
        SchoolEco.DATA.fixNulls();
        title(4, Items.CLOCK, "Auction House", ChatFormatting.LIGHT_PURPLE,
                "Listings: " + SchoolEco.DATA.auctions.size(),
                moduleText("auction_house"));
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= SchoolEco.DATA.auctions.size()) break;
            Auction auction = SchoolEco.DATA.auctions.get(index);
            Item item = auction.stack == null ? Items.PAPER : itemFromId(auction.stack.itemId);
            // The seller falls back from the stored name to a name looked up by UUID, then to
            // 'Unknown', through safeName.
            button(CONTENT_SLOTS[i], item, "#" + auction.id + " " + (auction.stack == null ? "Unknown Item" : SellUtil.cleanName(auction.stack.itemId)),
                    ChatFormatting.LIGHT_PURPLE, null,
                    "Seller: " + safeName(auction.sellerName, auction.sellerUuid),
                    "Amount: " + (auction.stack == null ? 0 : auction.stack.count),
                    "Price: " + MoneyUtil.money(auction.price));
        }
        if (SchoolEco.DATA.auctions.isEmpty()) {
            button(22, Items.PAPER, "No Auction Listings", ChatFormatting.GRAY, null,
                    "Auction storage is ready.", moduleText("auction_house"));
        }
        pageButtons(Page.AUCTIONS, SchoolEco.DATA.auctions.size(), "");
        backButton(Page.COMMERCE);
        closeButton();
    }

    /**
     * Read-only paged view of DATA.orders in stored order. Each tile shows the remaining quantity,
     * the price per item and the money reserved for the order, and has no action.
     */
    private void fillOrders() {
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

    /**
     * Sell center. The hand sale and the held-item worth check run command helpers directly.
     * Selling the whole inventory goes through the preview page first, so the player sees the
     * totals before 'sell-confirm'.
     */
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

    /**
     * Totals are summed over every sale line with addNonNegative, but only the first 18 lines are
     * drawn. That fills content indices 0 to 17 (slots 10 to 16, 19 to 25 and 28 to 31) and keeps
     * the fourth content row free for Confirm at 39 and Cancel at 41. The confirm action carries
     * no amounts, only the string 'sell-confirm'.
     */
    private void fillSellPreview() {
        List<SellUtil.SaleLine> lines = SellUtil.inventorySales(owner);
        long total = 0;
        long count = 0;
        for (SellUtil.SaleLine line : lines) {
            total = StackValueCalculator.addNonNegative(total, line.total());
            count = StackValueCalculator.addNonNegative(count, line.count());
        }
        title(4, Items.CHEST, "Sell Preview", ChatFormatting.GOLD,
                "Items: " + count,
                "Total: " + MoneyUtil.money(total));
        int shownLines = Math.min(18, lines.size());
        for (int i = 0; i < shownLines; i++) {
            SellUtil.SaleLine line = lines.get(i);
            button(CONTENT_SLOTS[i], itemFromId(line.itemId()), line.count() + "x " + line.itemName(),
                    ChatFormatting.WHITE, null, "Value: " + MoneyUtil.money(line.total()));
        }
        if (lines.isEmpty()) {
            // An empty sale list shows this notice, and no Confirm button is drawn, so
            // 'sell-confirm' cannot be clicked with nothing to sell.
            title(22, Items.BARRIER, "No Sellable Items", ChatFormatting.RED, "Your inventory is empty.");
        } else {
            button(39, EcoItems.concrete("lime"), "Confirm Sale", ChatFormatting.GREEN, "sell-confirm",
                    "Sell " + count + " items for " + MoneyUtil.money(total) + ".");
            button(41, EcoItems.concrete("red"), "Cancel", ChatFormatting.RED, "open:SELL", "Return without selling.");
        }
        backButton(Page.SELL);
        closeButton();
    }

    /**
     * Paged list of PriceManager.sortedItems. Owners with simpleeco.admin.prices get 'price:item:'
     * actions that open the editor; everyone else gets 'price:show:', which only prints the price
     * in chat.
     */
    private void fillPrices() {
        List<Item> items = PriceManager.sortedItems();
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
            String action = PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin.prices")
                    ? "price:item:" + id
                    : "price:show:" + id;
            button(CONTENT_SLOTS[i], item, SellUtil.cleanName(id), ChatFormatting.AQUA, action,
                    "ID: " + id,
                    "Each: " + MoneyUtil.money(price),
                    "Stack: " + MoneyUtil.money(StackValueCalculator.multiplyNonNegative(price, 64)));
        }
        pageButtons(Page.PRICES, items.size(), "");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Editor for the item id in the payload. itemFromId turns unknown ids into a barrier, so that
     * case and air show 'Unknown Item' with only a Back button. The delta buttons send fixed
     * steps, and handlePriceAction applies them to the current price, reading the item again from
     * this menu's payload.
     */
    private void fillPriceEdit() {
        Item item = itemFromId(payload);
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
        button(31, Items.BARRIER, "Disable Selling", ChatFormatting.RED, "price:set:0", "Sets this item to zero.");
        button(33, Items.EMERALD, "Reset Base Price", ChatFormatting.GREEN, "price:base", "Uses the generated default price.");
        backButton(Page.PRICES);
        closeButton();
    }

    /**
     * Market trend page. It uses the snapshot the market bot stored last and computes one from
     * current balances and prices only when none exists.
     */
    private void fillMarket() {
        EconomySnapshot snapshot = EconomyBotManager.lastSnapshot();
        if (snapshot == null) {
            snapshot = EconomyAnalyzer.snapshot(SchoolEco.playerBalances(), PriceManager.allPrices(), EconomyBotManager.config());
        }
        // Minutes until the next update, rounded down and never negative: 150,000 ms left shows
        // 2m, and an overdue update shows 0m.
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
        int slot = 7;
        // Changes from up to three recent snapshots fill content indices 7 to 27 (slot 19 onward),
        // at most 21 tiles. Once slot reaches 28, the inner break fires at the start of every
        // later snapshot too, so nothing more is drawn.
        for (EconomySnapshot recent : EconomyBotManager.recentHistory(3)) {
            for (PriceChangeResult change : recent.changes) {
                if (slot >= CONTENT_SLOTS.length) break;
                long delta = change.newPrice - change.oldPrice;
                // A change of zero counts as a rise and is shown green.
                ChatFormatting color = delta >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
                button(CONTENT_SLOTS[slot++], itemFromId(change.itemId), SellUtil.cleanName(change.itemId), color, null,
                        "Old: " + MoneyUtil.money(change.oldPrice),
                        "Now: " + MoneyUtil.money(change.newPrice),
                        "Trend: " + change.trend);
            }
        }
        // The manual update button appears only for holders of simpleeco.admin.
        // It sits at 16, beside the summary buttons, so it covers none of the changes.
        if (PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) {
            button(16, EcoItems.dye("lime"), "Run Market Update", ChatFormatting.GREEN, "market:run",
                    "Applies one dynamic price cycle.");
        }
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Top balances from LeaderboardCache, at most 28, ranked by their position in the cached list,
     * so index 0 is #1. There is no paging, so entries past the 28th cannot be reached from this
     * page.
     */
    private void fillLeaderboards() {
        List<LeaderboardCache.Entry> entries = LeaderboardCache.entries();
        title(
                4,
                Items.GOLD_BLOCK,
                "Leaderboards",
                ChatFormatting.YELLOW,
                "Tracked players: " + entries.size(),
                "Total money: " + MoneyUtil.money(LeaderboardCache.totalMoney())
        );
        for (int i = 0; i < Math.min(CONTENT_SLOTS.length, entries.size()); i++) {
            LeaderboardCache.Entry entry = entries.get(i);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, "#" + (i + 1) + " " + entry.name(), ChatFormatting.GOLD, null,
                    "Balance: " + MoneyUtil.money(entry.balance()),
                    "Online: " + (entry.online() ? "Yes" : "No"),
                    "UUID: " + entry.uuid());
        }
        if (entries.isEmpty()) title(22, Items.PAPER, "No Balances Yet", ChatFormatting.GRAY);
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Read-only profile in which every tile has a null action. The team is found through
     * playerTeams and then teams, so a team id with no matching team shows 'None'.
     */
    private void fillProfile() {
        UUID uuid = owner.getUUID();
        int homes = SchoolEco.DATA.multiHomes.getOrDefault(owner.getStringUUID(), Map.of()).size();
        String teamId = SchoolEco.DATA.playerTeams.get(owner.getStringUUID());
        TeamData team = teamId == null ? null : SchoolEco.DATA.teams.get(teamId);
        title(4, Items.PLAYER_HEAD, owner.getName().getString(), ChatFormatting.GOLD, "Rank: " + rankText(owner), "Wallet: " + SchoolEco.balanceText(uuid), "Bank: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.bankBalances, uuid)));
        button(19, Items.EXPERIENCE_BOTTLE, "Progress", ChatFormatting.GREEN, null, "Job: " + SchoolEco.stringStat(SchoolEco.DATA.currentJobs, uuid, "None"), "Job XP: " + SchoolEco.stat(SchoolEco.DATA.jobXp, uuid), "Daily streak: " + SchoolEco.stat(SchoolEco.DATA.dailyStreak, uuid));
        button(21, Items.PAPER, "Lifetime Stats", ChatFormatting.WHITE, null, "Earned: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalEarned, uuid)), "Spent: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalSpent, uuid)), "Items sold: " + SchoolEco.stat(SchoolEco.DATA.itemsSold, uuid));
        button(23, Items.EMERALD, "Trading", ChatFormatting.AQUA, null, "Money sent: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.moneySent, uuid)), "Money received: " + MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.moneyReceived, uuid)), "Orders done: " + SchoolEco.stat(SchoolEco.DATA.ordersCompleted, uuid));
        button(25, EcoItems.bed("red"), "Level Progress", ChatFormatting.LIGHT_PURPLE, null, "Homes: " + homes, "Team: " + (team == null ? "None" : team.name), "Last sale: " + SchoolEco.stringStat(SchoolEco.DATA.lastSaleItem, uuid, "None"));
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Command reference. Only the admin tile has an action, and it is drawn only for holders of
     * simpleeco.admin.
     */
    private void fillHelp() {
        title(4, Items.BOOK, "Simple Eco Help", ChatFormatting.WHITE, "Commands are shortcuts.", "The menu is the main flow.");
        button(10, Items.EMERALD, "Economy", ChatFormatting.GREEN, null, "/eco or /menu", "/bal", "/pay <player> <amount>");
        button(12, Items.CHEST, "Selling", ChatFormatting.GOLD, null, "/sell hand", "/sell all", "/price [item]");
        button(14, EcoItems.bed("red"), "Homes", ChatFormatting.GREEN, null, "/sethome [1-3]", "/home [1-3]", "/delhome [1-3]");
        button(16, Items.ENDER_PEARL, "Teleport", ChatFormatting.AQUA, null, "/tpa <player>", "/tpaccept", "/tpdeny");
        if (PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) button(22, Items.COMMAND_BLOCK, "Admin", ChatFormatting.RED, "open:ADMIN", "/eco admin", "/eco set/give/remove", "/eco backup create");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * The HUD tile's action is the opposite of the current state, so one click flips it. A player
     * missing from hudEnabled counts as off. With the hud module off, a plain title with no action
     * takes its place.
     */
    private void fillSettings() {
        title(4, Items.COMPARATOR, "Settings", ChatFormatting.LIGHT_PURPLE, "Currency: " + EcoConfig.current().currencySymbol + " " + EcoConfig.current().currencyName);
        if (SchoolEco.moduleEnabled("hud")) {
            boolean hud = SchoolEco.DATA.hudEnabled.getOrDefault(owner.getStringUUID(), false);
            button(20, hud ? EcoItems.dye("lime") : EcoItems.dye("gray"), "HUD: " + (hud ? "On" : "Off"), hud ? ChatFormatting.GREEN : ChatFormatting.GRAY, hud ? "hud:off" : "hud:on", "Shows money, rank, and job", "in the actionbar.");
        } else {
            title(20, EcoItems.dye("gray"), "HUD Disabled", ChatFormatting.GRAY, "Enable the hud module in config.");
        }
        button(22, Items.PAPER, "Module Status", ChatFormatting.WHITE, null, "Selling: " + onOff(SchoolEco.moduleEnabled("selling")), "Market: " + onOff(SchoolEco.moduleEnabled("dynamic_market")), "Bank: " + onOff(SchoolEco.moduleEnabled("bank")), "Homes: " + onOff(SchoolEco.moduleEnabled("homes")), "Teleport: " + onOff(SchoolEco.moduleEnabled("teleport")));
        button(24, Items.NAME_TAG, "Placeholders", ChatFormatting.AQUA, "open:PLACEHOLDERS", "Debug current placeholder output.");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Pending requests come first, then friends, and together they share the 21 content slots from
     * index 7 to 27; anything beyond is not shown and there is no paging. A request tile accepts
     * on click, an online friend starts private chat, and an offline friend has no action.
     */
    private void fillFriends() {
        FriendProfile profile = SocialManager.profile(owner.getStringUUID());
        String activeChat = SchoolEco.DATA.privateChatTargets.get(owner.getStringUUID());
        title(4, Items.PLAYER_HEAD, "Friends", ChatFormatting.AQUA, "Friends: " + profile.friends.size(), "Requests: " + profile.requests.size(), "Private chat: " + (activeChat == null ? "Off" : SchoolEco.nameFor(activeChat)));
        button(10, Items.FEATHER, "Add Online Friend", ChatFormatting.GREEN, "open:FRIEND_ADD", "Send a friend request.");
        // The chat tile has an action only while a private chat target is set. Chat is turned on
        // by clicking an online friend, not here.
        button(12, activeChat == null ? EcoItems.dye("gray") : EcoItems.dye("lime"), activeChat == null ? "Friend Chat Off" : "Turn Friend Chat Off", activeChat == null ? ChatFormatting.GRAY : ChatFormatting.GREEN, activeChat == null ? null : "friend:chatoff", activeChat == null ? "Click a friend below to start." : "Return to public chat.");
        // Requests and friends start on the second content row, below the buttons above.
        int slotIndex = 7;
        for (String requestUuid : profile.requests) {
            if (slotIndex >= CONTENT_SLOTS.length) break;
            button(CONTENT_SLOTS[slotIndex++], Items.WRITABLE_BOOK, "Request: " + SchoolEco.nameFor(requestUuid), ChatFormatting.YELLOW, "friend:accept:" + requestUuid, "Click to accept.");
        }
        for (String friendUuid : profile.friends) {
            if (slotIndex >= CONTENT_SLOTS.length) break;
            boolean online = SchoolEco.isOnline(friendUuid);
            button(CONTENT_SLOTS[slotIndex++], Items.PLAYER_HEAD, SchoolEco.nameFor(friendUuid), online ? ChatFormatting.AQUA : ChatFormatting.GRAY, online ? "friend:chat:" + friendUuid : null, "Online: " + (online ? "Yes" : "No"), online ? "Click to start private chat." : "Friend is offline.");
        }
        if (profile.requests.isEmpty() && profile.friends.isEmpty()) button(22, Items.PAPER, "No Friends Yet", ChatFormatting.GRAY, null, "Use Add Online Friend.");
        backButton(Page.COMMUNITY);
        closeButton();
    }

    /**
     * Paged list of online players who are not yet friends. Friends are removed before paging, so
     * page indices refer to the filtered list. A player whose request list already holds the owner
     * is greyed and has no action.
     */
    private void fillFriendAdd() {
        FriendProfile profile = SocialManager.profile(owner.getStringUUID());
        List<ServerPlayer> players = onlineTargets();
        players.removeIf(player -> profile.friends.contains(player.getStringUUID()));
        title(4, Items.FEATHER, "Add Friend", ChatFormatting.GREEN, "Choose an online player.", "Already-friends are hidden.");
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= players.size()) break;
            ServerPlayer target = players.get(index);
            FriendProfile targetProfile = SocialManager.profile(target.getStringUUID());
            boolean requested = targetProfile.requests.contains(owner.getStringUUID());
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, target.getName().getString(), requested ? ChatFormatting.GRAY : ChatFormatting.GREEN, requested ? null : "friend:add:" + target.getStringUUID(), "Level: " + worldName(target), requested ? "Request already sent." : "Click to send request.");
        }
        if (players.isEmpty()) button(22, Items.PLAYER_HEAD, "No Available Players", ChatFormatting.GRAY, null, "No online non-friends are available.");
        pageButtons(Page.FRIEND_ADD, players.size(), "");
        backButton(Page.FRIENDS);
        closeButton();
    }

    /**
     * Two layouts. Without a team, only info tiles and the invites link are drawn and the method
     * returns early with Back and Close. With a team, the invite, home and chat tiles depend on
     * the owner's invite permission, the team's home and the stored chat mode.
     */
    private void fillTeams() {
        TeamData team = SocialManager.teamFor(owner);
        title(4, Items.SHIELD, "Teams", ChatFormatting.LIGHT_PURPLE, moduleText("teams"), "Max members: " + SchoolEco.DATA.maxTeamMembers);
        if (team == null) {
            button(20, Items.WRITABLE_BOOK, "Create Team", ChatFormatting.GREEN, null, "Use /team create <name>", "to make a named team.");
            button(22, Items.PAPER, "Team Invites", ChatFormatting.YELLOW, "open:TEAM_INVITES", "Pending: " + teamInvites().size());
            button(24, Items.PLAYER_HEAD, "Team Leaderboard", ChatFormatting.GOLD, null, "Use /team top", "to view top team banks.");
            backButton(Page.COMMUNITY);
            closeButton();
            return;
        }
        team.fix();
        button(10, Items.SHIELD, team.name, ChatFormatting.LIGHT_PURPLE, null, "Role: " + roleLabel(team.role(owner.getStringUUID())), "Members: " + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers, "Bank: " + MoneyUtil.money(team.bank));
        button(12, Items.PLAYER_HEAD, "Members", ChatFormatting.AQUA, "open:TEAM_MEMBERS", "View names, roles, and balances.");
        button(14, Items.NAME_TAG, "Invite Players", ChatFormatting.GREEN, team.canInvite(owner.getStringUUID()) ? "open:TEAM_INVITE_PLAYERS" : null, team.canInvite(owner.getStringUUID()) ? "Invite online players." : "No invite permission.");
        button(16, Items.WRITABLE_BOOK, "Team Invites", ChatFormatting.YELLOW, "open:TEAM_INVITES", "Pending for you: " + teamInvites().size());
        button(28, Items.OAK_SIGN, "Team Chat", ChatFormatting.WHITE, "team:chat", "Currently: " + onOff(SchoolEco.DATA.teamChatMode.getOrDefault(owner.getStringUUID(), false)), "Click to toggle.");
        // With no team home the tile is grey and has no action, so 'team:home' is only sent while
        // a home exists.
        button(30, EcoItems.bed("red"), team.home == null ? "No Team Home" : "Team Home", team.home == null ? ChatFormatting.GRAY : ChatFormatting.GREEN, team.home == null ? null : "team:home", team.home == null ? "Use /team home set." : "Teleport to team home.");
        button(32, Items.GOLD_INGOT, "Team Bank", ChatFormatting.GOLD, null, "Banked: " + MoneyUtil.money(team.bank), "Use /team money add <amount>.");
        button(34, Items.BOOK, "Team Commands", ChatFormatting.WHITE, null, "/team invite <player>", "/team home set", "/team leave");
        backButton(Page.COMMUNITY);
        closeButton();
    }

    /**
     * Teams whose invite list holds the owner, sorted by name; at most 28 are shown, with no
     * paging. Each action carries the team id, which the accept handler normalizes before the
     * lookup.
     */
    private void fillTeamInvites() {
        List<TeamData> invites = teamInvites();
        title(4, Items.PAPER, "Team Invites", ChatFormatting.YELLOW, "Pending: " + invites.size());
        for (int i = 0; i < Math.min(CONTENT_SLOTS.length, invites.size()); i++) {
            TeamData team = invites.get(i);
            button(CONTENT_SLOTS[i], Items.SHIELD, team.name, ChatFormatting.YELLOW, "team:accept:" + team.id, "Members: " + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers, "Click to accept.");
        }
        if (invites.isEmpty()) title(22, Items.PAPER, "No Team Invites", ChatFormatting.GRAY);
        backButton(Page.TEAMS);
        closeButton();
    }

    /**
     * Checks canInvite again, because the tile that leads here may have been drawn before the
     * owner's role changed. It lists online players who have no entry in playerTeams, and players
     * already invited are greyed and have no action.
     */
    private void fillTeamInvitePlayers() {
        TeamData team = SocialManager.teamFor(owner);
        if (team == null || !team.canInvite(owner.getStringUUID())) {
            title(22, Items.BARRIER, "No Invite Permission", ChatFormatting.RED);
            backButton(Page.TEAMS);
            closeButton();
            return;
        }
        List<ServerPlayer> players = onlineTargets();
        players.removeIf(player -> SchoolEco.DATA.playerTeams.containsKey(player.getStringUUID()));
        title(4, Items.NAME_TAG, "Invite Players", ChatFormatting.GREEN, "Team: " + team.name, "Available players: " + players.size());
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= players.size()) break;
            ServerPlayer target = players.get(index);
            boolean invited = team.invites.contains(target.getStringUUID());
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, target.getName().getString(), invited ? ChatFormatting.GRAY : ChatFormatting.GREEN, invited ? null : "team:invite:" + target.getStringUUID(), "Level: " + worldName(target), invited ? "Invite already sent." : "Click to invite.");
        }
        if (players.isEmpty()) button(22, Items.PLAYER_HEAD, "No Available Players", ChatFormatting.GRAY, null, "Everyone online already has a team.");
        pageButtons(Page.TEAM_INVITE_PLAYERS, players.size(), "");
        backButton(Page.TEAMS);
        closeButton();
    }

    /**
     * Members in the team's stored order with role, online state and wallet text. At most 28 are
     * shown, and the tiles have no actions. A member string that is not a valid UUID shows a zero
     * balance through balance().
     */
    private void fillTeamMembers() {
        TeamData team = SocialManager.teamFor(owner);
        if (team == null) {
            title(22, Items.BARRIER, "No Team", ChatFormatting.RED);
            backButton(Page.TEAMS);
            closeButton();
            return;
        }
        title(4, Items.PLAYER_HEAD, "Team Members", ChatFormatting.AQUA, "Team: " + team.name, "Members: " + team.members.size() + "/" + SchoolEco.DATA.maxTeamMembers);
        for (int i = 0; i < Math.min(CONTENT_SLOTS.length, team.members.size()); i++) {
            String uuid = team.members.get(i);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, SchoolEco.nameFor(uuid), SchoolEco.isOnline(uuid) ? ChatFormatting.GREEN : ChatFormatting.GRAY, null, "Role: " + roleLabel(team.role(uuid)), "Online: " + (SchoolEco.isOnline(uuid) ? "Yes" : "No"), "Balance: " + balance(uuid));
        }
        backButton(Page.TEAMS);
        closeButton();
    }

    /**
     * Administration hub. open only shows it after the admin_panel module check, and openAdmin
     * adds a simpleeco.admin check. Optional tools appear only when their module is ready.
     * Placeholder Debug opens with payload 'ADMIN', so its Back button returns here rather than to
     * Settings.
     */
    private void fillAdmin() {
        title(4, Items.COMMAND_BLOCK, "Admin Panel", ChatFormatting.RED, "Every action logs to admin history.", "Feature changes are saved immediately.");
        button(10, EcoItems.dye("lime"), "Save Data", ChatFormatting.GREEN, "admin:save", "Writes players, prices, config,", "messages, and tooltips.");
        button(11, EcoItems.dye("yellow"), "Reload Config", ChatFormatting.YELLOW, "admin:reload", "Reloads JSON files.");
        if (ready("backups")) button(12, Items.CHEST, "Backups", ChatFormatting.GOLD, "open:BACKUPS", "Create and inspect backups.");
        button(13, Items.EMERALD, "Price Editor", ChatFormatting.AQUA, "open:PRICES", "Click any price item to edit.");
        if (ready("dynamic_market")) button(14, Items.COMPASS, "Market Tools", ChatFormatting.YELLOW, "open:MARKET", "View health and run updates.");
        if (ready("transaction_history")) button(15, Items.PAPER, "Transactions", ChatFormatting.WHITE, "open:TRANSACTIONS", "Recent money activity.");
        if (ready("placeholders")) button(16, Items.COMPARATOR, "Placeholder Debug", ChatFormatting.LIGHT_PURPLE, "open:PLACEHOLDERS:ADMIN", "Live placeholder outputs.");
        if (ready("economy_health")) button(22, Items.REDSTONE, "Economy Health", ChatFormatting.RED, "open:ECONOMY_HEALTH", "Money totals, warnings, and hints.");
        button(20, Items.REPEATER, "Module Control Center", ChatFormatting.LIGHT_PURPLE, "open:ADMIN_MODULES", "Enable or disable major features.", "One click; no JSON editing or restart.");
        button(31, Items.BOOK, "Admin Commands", ChatFormatting.WHITE, "admin:help", "/eco give <player> <amount>", "/eco remove <player> <amount>", "/eco set <player> <amount>");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Toggle grid for MODULE_OPTIONS, coloured by the current config state. The shown page is
     * clamped to the last page; with eighteen options maxPage is 0, so every tile is on page 1 in
     * slots 10 to 16, 19 to 25 and 28 to 31. Each click flips one module through
     * handleAdminAction, which reopens this page.
     */
    private void fillAdminModules() {
        int shownPage = Math.min(contentPage, maxPage(MODULE_OPTIONS.size()));
        int start = shownPage * CONTENT_SLOTS.length;
        title(
                4,
                Items.REPEATER,
                "Module Control Center",
                ChatFormatting.LIGHT_PURPLE,
                "Page " + (shownPage + 1) + " / " + (maxPage(MODULE_OPTIONS.size()) + 1),
                "Click a module to toggle it.",
                "Changes update config.json immediately.",
                "Green = Enabled | Red = Disabled"
        );
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            if (index >= MODULE_OPTIONS.size()) break;
            ModuleOption option = MODULE_OPTIONS.get(index);
            boolean enabled = EcoConfig.current().modules.isEnabled(option.id());
            ChatFormatting color = enabled ? ChatFormatting.GREEN : ChatFormatting.RED;
            String state = enabled ? "Enabled" : "Disabled";
            button(
                    CONTENT_SLOTS[i],
                    option.icon(),
                    option.name() + ": " + state,
                    color,
                    "admin:module:" + option.id(),
                    option.description(),
                    enabled ? "Click to disable." : "Click to enable.",
                    "Saved immediately; no restart needed."
            );
        }
        pageButtons(Page.ADMIN_MODULES, MODULE_OPTIONS.size(), "");
        backButton(Page.ADMIN);
        closeButton();
    }

    /**
     * Pairs each placeholder name with the text this method computes for the owner; the outputs
     * are built here from economy data. rows holds eighteen name and output pairs, and all of them
     * fit in the 28 content slots.
     */
    private void fillPlaceholders() {
        int rank = SchoolEco.rank(owner.getUUID());
        // top(1) may return null when nothing is cached; the top-1 rows show 'None' and '0' for
        // that case.
        LeaderboardCache.Entry top = LeaderboardCache.top(1);
        String[][] rows = {{"%simpleeco_balance%", Long.toString(SchoolEco.balance(owner.getUUID()))},
                {"%simpleeco_balance_formatted%", MoneyUtil.money(SchoolEco.balance(owner.getUUID()))},
                {"%simpleeco_balance_short%", MoneyUtil.shortFormat(SchoolEco.balance(owner.getUUID()))},
                {"%simpleeco_rank%", rank <= 0 ? "None" : Integer.toString(rank)},
                {"%simpleeco_top_1_name%", top == null ? "None" : top.name()},
                {"%simpleeco_top_1_balance%", top == null ? "0" : MoneyUtil.money(top.balance())},
                {"%simpleeco_total_earned%",
                        MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalEarned, owner.getUUID()))},
                {"%simpleeco_total_spent%", MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.totalSpent, owner.getUUID()))},
                {"%simpleeco_items_sold%", Long.toString(SchoolEco.stat(SchoolEco.DATA.itemsSold, owner.getUUID()))},
                {"%simpleeco_current_job%", SchoolEco.stringStat(SchoolEco.DATA.currentJobs, owner.getUUID(), "None")},
                {"%simpleeco_home_count%",
                        Integer.toString(SchoolEco.DATA.multiHomes.getOrDefault(owner.getStringUUID(), Map.of()).size())},
                {"%simpleeco_team_name%", teamName()},
                {"%simpleeco_auction_listings%",
                        Long.toString(SchoolEco.stat(SchoolEco.DATA.auctionsCompleted, owner.getUUID()))},
                {"%simpleeco_orders_completed%",
                        Long.toString(SchoolEco.stat(SchoolEco.DATA.ordersCompleted, owner.getUUID()))},
                {"%simpleeco_daily_streak%", Long.toString(SchoolEco.stat(SchoolEco.DATA.dailyStreak, owner.getUUID()))},
                {"%simpleeco_market_event%", SchoolEco.moduleEnabled("dynamic_market") ? "Dynamic Market" : "Disabled"},
                {"%simpleeco_market_trend_diamond%", SchoolEco.moduleEnabled("dynamic_market") ? "Stable" : "Disabled"},
                {"%simpleeco_bank_balance%",
                        MoneyUtil.money(SchoolEco.stat(SchoolEco.DATA.bankBalances, owner.getUUID()))}};
        title(4, Items.COMPARATOR, "Placeholder Debug", ChatFormatting.LIGHT_PURPLE, "Green entries are producing output.");
        int limit = Math.min(CONTENT_SLOTS.length, rows.length);
        for (int i = 0; i < limit; ++i) {
            button(CONTENT_SLOTS[i], Items.PAPER, rows[i][0], ChatFormatting.GREEN, null, "Output: " + rows[i][1]);
        }
        // A payload of 'ADMIN' sends Back to the admin panel; any other payload sends it to
        // Settings.
        backButton("ADMIN".equals(payload) ? Page.ADMIN : Page.SETTINGS);
        closeButton();
    }

    /**
     * Paged view of DATA.recentTransactions in stored order. Tile titles use the absolute index
     * plus one, so page 1 starts at 'Transaction 29'.
     */
    private void fillTransactions() {
        SchoolEco.DATA.fixNulls();
        title(4, Items.PAPER, "Transaction History", ChatFormatting.WHITE, "Newest entries first.");
        int start = contentPage * CONTENT_SLOTS.length;
        for (int i = 0; i < CONTENT_SLOTS.length; ++i) {
            int index = start + i;
            if (index >= SchoolEco.DATA.recentTransactions.size()) {
                break;
            }
            button(CONTENT_SLOTS[i], Items.PAPER, "Transaction " + (index + 1), ChatFormatting.WHITE, null, SchoolEco.DATA.recentTransactions.get(index));
        }
        if (SchoolEco.DATA.recentTransactions.isEmpty()) {
            title(22, Items.PAPER, "No Transactions Yet", ChatFormatting.GRAY);
        }
        pageButtons(Page.TRANSACTIONS, SchoolEco.DATA.recentTransactions.size(), "");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Fixed deposit and withdraw buttons. 'all' travels as text, and handleBankAction turns it
     * into a request for Long.MAX_VALUE, leaving the real limit to the SchoolEco bank methods.
     */
    private void fillBank() {
        long wallet = SchoolEco.balance(owner.getUUID());
        long bank = SchoolEco.stat(SchoolEco.DATA.bankBalances, owner.getUUID());
        title(4, Items.ENDER_CHEST, "Bank", ChatFormatting.BLUE, "Wallet: " + MoneyUtil.money(wallet), "Bank: " + MoneyUtil.money(bank));
        button(19, EcoItems.dye("lime"), "Deposit 1,000", ChatFormatting.GREEN, "bank:deposit:1000");
        button(20, EcoItems.concrete("lime"), "Deposit 10,000", ChatFormatting.GREEN, "bank:deposit:10000");
        button(21, Items.EMERALD_BLOCK, "Deposit All", ChatFormatting.GREEN, "bank:deposit:all");
        button(23, EcoItems.dye("orange"), "Withdraw 1,000", ChatFormatting.GOLD, "bank:withdraw:1000");
        button(24, EcoItems.concrete("orange"), "Withdraw 10,000", ChatFormatting.GOLD, "bank:withdraw:10000");
        button(25, Items.GOLD_BLOCK, "Withdraw All", ChatFormatting.GOLD, "bank:withdraw:all");
        button(31, Items.PAPER, "Bank History", ChatFormatting.WHITE, "open:TRANSACTIONS", "View recent deposits and withdrawals.");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Predicts the next reward with the same streak rule claimDaily applies. A claim yesterday
     * continues the streak, a claim today keeps it, and anything older restarts at 1. Example:
     * last claim yesterday with streak 6 gives next streak 7 and a reward of 3,000.
     */
    private void fillDaily() {
        long today = today();
        long last = SchoolEco.stat(SchoolEco.DATA.lastDailyClaim, owner.getUUID());
        long streak = SchoolEco.stat(SchoolEco.DATA.dailyStreak, owner.getUUID());
        boolean claimed = last == today;
        long nextStreak = last == today - 1L ? streak + 1L : claimed ? streak : 1L;
        long reward = dailyReward(nextStreak);
        title(4, Items.SUNFLOWER, "Daily Rewards", ChatFormatting.GOLD, "Streak: " + streak, claimed ? "Claimed today" : "Next reward: " + MoneyUtil.money(reward));
        button(22, claimed ? EcoItems.dye("gray") : EcoItems.dye("lime"), claimed ? "Already Claimed" : "Claim Daily Reward", claimed ? ChatFormatting.GRAY : ChatFormatting.GREEN, claimed ? null : "daily:claim", claimed ? "Come back tomorrow." : "Adds money and updates streak.");
        // These four values are what dailyReward returns for streaks 1, 2, 3 and 7.
        button(31, Items.PAPER, "Reward Schedule", ChatFormatting.WHITE, null, "Day 1: " + MoneyUtil.money(500L), "Day 2: " + MoneyUtil.money(650L), "Day 3: " + MoneyUtil.money(800L), "Day 7: " + MoneyUtil.money(3000L));
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Three home slots; each delete button sits nine slots below its home, one row down (19 and
     * 28, 21 and 30, 23 and 32).
     */
    private void fillHomes() {
        title(4, EcoItems.bed("red"), "Homes", ChatFormatting.GREEN, "Three safe home slots.", "Teleport uses warmup settings.");
        homeButton(19, 28, 1);
        homeButton(21, 30, 2);
        homeButton(23, 32, 3);
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * An unset home shows a grey bed that sets the home at the current position. A set home
     * teleports on click and adds a delete tile, which goes through the HOME_DELETE confirmation
     * page with the number as payload.
     */
    private void homeButton(int slot, int deleteSlot, int number) {
        HomePosition home = getHome(number);
        if (home == null) {
            button(slot, EcoItems.bed("gray"), "Set Home " + number, ChatFormatting.GRAY, "home:set:" + number, "Uses your current location.");
        } else {
            button(slot, EcoItems.bed("lime"), "Home " + number, ChatFormatting.GREEN, "home:go:" + number, "Level: " + home.world, "X: " + Math.round(home.x), "Y: " + Math.round(home.y), "Z: " + Math.round(home.z));
            button(deleteSlot, EcoItems.dye("red"), "Delete Home " + number, ChatFormatting.RED, "open:HOME_DELETE:" + number, "Requires confirmation.");
        }
    }

    /**
     * The payload is the home number from homeButton. Confirm copies it into 'home:delete:', where
     * parseInt turns anything unparsable into 0.
     */
    private void fillHomeDelete() {
        title(4, EcoItems.bed("red"), "Delete Home " + this.payload + "?", ChatFormatting.RED, "This cannot be undone.");
        button(21, EcoItems.concrete("lime"), "Confirm", ChatFormatting.GREEN, "home:delete:" + this.payload);
        button(23, EcoItems.concrete("red"), "Cancel", ChatFormatting.RED, "open:HOMES");
    }

    /**
     * Teleport hub. Its tiles always have actions, because open already refuses this page when the
     * teleport module is off.
     */
    private void fillTeleport() {
        title(4, Items.ENDER_PEARL, "Teleport", ChatFormatting.AQUA, "Cooldown: " + TeleportManager.cooldownRemainingSeconds(owner) + "s");
        button(20, Items.PLAYER_HEAD, "Request Player", ChatFormatting.AQUA, "open:TP_PLAYERS", "Send a TPA request.");
        button(22, Items.WRITABLE_BOOK, "Incoming Requests", ChatFormatting.YELLOW, "open:TP_INCOMING", "Pending: " + TeleportManager.incomingRequests(owner).size());
        button(24, Items.PAPER, "Sent Requests", ChatFormatting.WHITE, "open:TP_SENT", "Pending: " + TeleportManager.sentRequests(owner).size());
        button(31, Items.COMPASS, "Teleport To Spawn", ChatFormatting.GREEN, "tp:spawn", "Uses teleport warmup.");
        backButton(Page.MAIN);
        closeButton();
    }

    /**
     * Up to 28 online targets, with no paging. Each action carries the target UUID and is resolved
     * again when clicked, since the player may have left. This page shows the raw dimension path,
     * not the friendly name from worldName.
     */
    private void fillTeleportPlayers() {
        List<ServerPlayer> targets = onlineTargets();
        title(4, Items.PLAYER_HEAD, "Teleport To Player", ChatFormatting.AQUA, "Choose an online player.");
        int count = Math.min(CONTENT_SLOTS.length, targets.size());
        for (int i = 0; i < count; ++i) {
            ServerPlayer target = targets.get(i);
            button(CONTENT_SLOTS[i], Items.PLAYER_HEAD, target.getName().getString(), ChatFormatting.AQUA, "tpa:" + target.getStringUUID(), "Level: " + target.level().dimension().identifier().getPath(), "Distance: " + Math.round(this.owner.distanceTo(target)) + " blocks");
        }
        if (targets.isEmpty()) {
            title(22, Items.PLAYER_HEAD, "No Players Online", ChatFormatting.GRAY);
        }
        backButton(Page.TELEPORT);
        closeButton();
    }

    /**
     * Only the first pending request is displayed. The Accept and Deny actions carry no request
     * id, so TeleportManager decides which request they affect.
     */
    private void fillIncomingTeleports() {
        List<TeleportManager.TpRequestView> requests = TeleportManager.incomingRequests(owner);
        title(4, Items.WRITABLE_BOOK, "Incoming Requests", ChatFormatting.YELLOW);
        if (requests.isEmpty()) {
            title(22, Items.PAPER, "No Incoming Requests", ChatFormatting.GRAY);
        } else {
            TeleportManager.TpRequestView request = requests.get(0);
            title(13, Items.PLAYER_HEAD, request.requester().getName().getString(), ChatFormatting.AQUA, "Expires in " + request.secondsRemaining() + "s");
            button(21, EcoItems.concrete("lime"), "Accept", ChatFormatting.GREEN, "tp:accept");
            button(23, EcoItems.concrete("red"), "Deny", ChatFormatting.RED, "tp:deny");
        }
        backButton(Page.TELEPORT);
        closeButton();
    }

    /**
     * Only the first sent request is displayed, and 'tp:cancel' carries no request id.
     */
    private void fillSentTeleports() {
        List<TeleportManager.TpRequestView> requests = TeleportManager.sentRequests(owner);
        title(4, Items.PAPER, "Sent Requests", ChatFormatting.WHITE);
        if (requests.isEmpty()) {
            title(22, Items.PAPER, "No Sent Requests", ChatFormatting.GRAY);
        } else {
            TeleportManager.TpRequestView request = requests.get(0);
            title(13, Items.PLAYER_HEAD, request.target().getName().getString(), ChatFormatting.AQUA, "Expires in " + request.secondsRemaining() + "s");
            button(22, EcoItems.concrete("red"), "Cancel Request", ChatFormatting.RED, "tp:cancel");
        }
        backButton(Page.TELEPORT);
        closeButton();
    }

    /**
     * Always computes a fresh snapshot from current balances and prices, unlike fillMarket. 'Money
     * Created Today' is the sum of the positive values in DATA.todayEarned.
     */
    private void fillEconomyHealth() {
        EconomySnapshot snapshot = EconomyAnalyzer.snapshot(SchoolEco.playerBalances(), PriceManager.allPrices(), EconomyBotManager.config());
        LeaderboardCache.Entry richest = LeaderboardCache.top(1);
        title(4, Items.REDSTONE, "Economy Health", ChatFormatting.RED, "Status: " + snapshot.inflationLevel);
        button(19, Items.GOLD_BLOCK, "Server Money", ChatFormatting.GOLD, null, "Total: " + MoneyUtil.money(snapshot.totalMoney), "Average: " + MoneyUtil.money(snapshot.averageBalance), "Median: " + MoneyUtil.money(snapshot.medianBalance));
        button(21, Items.PLAYER_HEAD, "Richest Player", ChatFormatting.YELLOW, null, richest == null ? "None" : richest.name(), richest == null ? MoneyUtil.money(0L) : MoneyUtil.money(richest.balance()));
        button(23, Items.EMERALD, "Money Created Today", ChatFormatting.GREEN, null, MoneyUtil.money(sum(SchoolEco.DATA.todayEarned)));
        button(25, Items.CHEST, "Top Sold Item", ChatFormatting.AQUA, null, this.topLastSaleItem());
        button(31, Items.PAPER, "Suggestion", ChatFormatting.WHITE, null, this.healthSuggestion(snapshot));
        backButton(Page.ADMIN);
        closeButton();
    }

    /**
     * Backup page. Create sends 'admin:backup', and the listing reads folder names from the
     * backups folder in the config directory. If the config directory is null, the folder is
     * missing, or listing fails before any name is collected, the 'No Backups Yet' notice is shown
     * at 24.
     */
    private void fillBackups() {
        title(4, Items.CHEST, "Data Backup", ChatFormatting.GOLD, "Backups copy JSON data files.");
        button(20, EcoItems.dye("lime"), "Create Backup Now", ChatFormatting.GREEN, "admin:backup", "Saves data first, then copies files.");
        Path root = SchoolEco.configDir() == null ? null : SchoolEco.configDir().resolve("backups");
        List<String> backups = new ArrayList<>();
        if (root != null && Files.isDirectory(root)) {
            // Newest five backup folders, by name in reverse order.
            try (Stream<Path> paths = Files.list(root)) {
                paths.filter(Files::isDirectory).map(path -> path.getFileName().toString()).sorted(Comparator.reverseOrder()).limit(5L).forEach(backups::add);
            } catch (IOException ignored) {
            }
        }
        if (backups.isEmpty()) {
            title(24, Items.PAPER, "No Backups Yet", ChatFormatting.GRAY);
        } else {
            for (int i = 0; i < backups.size(); ++i) {
                // Starting at CONTENT_SLOTS[14] puts backups on the third content row (slots 28 to
                // 32), clear of the Create button in slot 20; limit(5) keeps the index within that row.
                button(CONTENT_SLOTS[14 + i], Items.PAPER, backups.get(i), ChatFormatting.WHITE, null, "Stored in config/simpleeco/backups.");
            }
        }
        backButton(Page.ADMIN);
        closeButton();
    }

    /**
     * Resolves a click by slot alone. The mouse button is not used, so any kind of click on a
     * chest slot fires the same action.
     */
    private void handleClick(int slot, int mouseButton, ServerPlayer clicker) {
        // Only the player the menu was opened for may trigger its actions.
        if (!clicker.getUUID().equals(this.owner.getUUID())) {
            return;
        }
        String action = this.actions.get(slot);
        // Slots without a registered action, such as frame panes, info tiles and disabled buttons,
        // do nothing.
        if (action == null || action.isBlank()) {
            return;
        }
        try {
            // A handler may open another menu or close this one. Errors are caught here, so a
            // failing action leaves the player a message and a log entry instead of an exception.
            this.handleAction(action);
        } catch (CommandSyntaxException e) {
            // CommandSyntaxException is the only checked exception handleAction declares, and it
            // can come from the EcoCommands calls, hence the players_only message.
            this.owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("players_only")));
            SchoolEco.LOGGER.warn("Menu action {} failed player validation for {}.", action, this.owner.getName().getString(), e);
        } catch (RuntimeException | LinkageError error) {
            this.owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_action_failed")));
            SchoolEco.LOGGER.error("Menu action {} failed for {} on page {}.", action, this.owner.getName().getString(), this.page, error);
        }
    }

    /**
     * Dispatches by exact action or by prefix. 'open:PAGE[:payload]' splits at the first colon
     * after the page name, so the payload may contain colons itself. An unknown page name makes
     * Page.valueOf throw IllegalArgumentException, which handleClick reports as a failed action.
     */
    private void handleAction(String action) throws CommandSyntaxException {
        switch (action) {
            case "close" -> owner.closeContainer();
            default -> {
                if (action.startsWith("open:")) {
                    String pageAndPayload = action.substring("open:".length());
                    String pageName = pageAndPayload;
                    String nextPayload = "";
                    // Example: 'open:SHOP_CREATE_DETAILS:food' gives page SHOP_CREATE_DETAILS and
                    // payload 'food'; 'open:MAIN' has no colon and an empty payload.
                    int colon = pageAndPayload.indexOf(':');
                    if (colon >= 0) {
                        pageName = pageAndPayload.substring(0, colon);
                        nextPayload = pageAndPayload.substring(colon + 1);
                    }
                    // Every plain open starts the new page at content page 0.
                    open(owner, Page.valueOf(pageName), 0, nextPayload);
                } else if (action.startsWith("page:")) {
                    // The limit of 4 keeps colons inside the payload. With a positive limit, a
                    // trailing empty string is kept, so 'page:PRICES:1:' gives parts[3] as '',
                    // which matches an empty payload.
                    String[] parts = action.split(":", 4);
                    Page target = Page.valueOf(parts[1]);
                    int nextPage = parseInt(parts[2]);
                    String nextPayload = parts.length > 3 ? parts[3] : "";
                    // When page and payload match, only contentPage changes and draw repaints this
                    // container, so the menu stays open without a reopen. A negative number in the
                    // action is clamped to 0.
                    if (target == page && Objects.equals(nextPayload, payload)) {
                        contentPage = Math.max(0, nextPage);
                        draw();
                    } else {
                        open(owner, target, nextPage, nextPayload);
                    }
                } else if (action.equals("balance")) {
                    // These four actions end the menu session: the container closes before the
                    // command helper runs with the owner's command source, and nothing reopens
                    // afterwards.
                    owner.closeContainer();
                    EcoCommands.balance(owner.createCommandSourceStack());
                } else if (action.equals("sell-hand")) {
                    owner.closeContainer();
                    EcoCommands.sellHand(owner.createCommandSourceStack());
                } else if (action.equals("sell-confirm")) {
                    owner.closeContainer();
                    EcoCommands.sellAllNow(owner.createCommandSourceStack());
                } else if (action.equals("worth-hand")) {
                    owner.closeContainer();
                    EcoCommands.worthHand(owner.createCommandSourceStack());
                } else if (action.startsWith("price:")) {
                    handlePriceAction(action);
                } else if (action.startsWith("bank:")) {
                    handleBankAction(action);
                } else if (action.startsWith("pay:")) {
                    handlePayAction(action);
                } else if (action.startsWith("friend:")) {
                    handleFriendAction(action);
                } else if (action.startsWith("team:")) {
                    handleTeamAction(action);
                } else if (action.startsWith("creator:")) {
                    handleShopCreatorAction(action);
                } else if (action.startsWith("shop:")) {
                    handleShopAction(action);
                } else if (action.equals("daily:claim")) {
                    claimDaily();
                } else if (action.startsWith("home:")) {
                    handleHomeAction(action);
                } else if (action.startsWith("tpa:")) {
                    // The module is checked before the container closes, so a disabled teleport
                    // leaves the menu open. The target is resolved by UUID at click time and may
                    // have left since the page was drawn.
                    if (!SchoolEco.moduleEnabled("teleport")) {
                        owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                        return;
                    }
                    ServerPlayer target = playerFromUuid(action.substring("tpa:".length()));
                    owner.closeContainer();
                    if (target == null) {
                        owner.sendSystemMessage(SchoolEco.prefix("That player is no longer online."));
                    } else {
                        TeleportManager.requestToPlayer(owner, target);
                    }
                } else if (action.startsWith("tp:")) {
                    handleTeleportAction(action);
                } else if (action.startsWith("hud:")) {
                    // With the module off, the sidebar is still cleared, so a display left from
                    // before goes away.
                    if (!SchoolEco.moduleEnabled("hud")) {
                        SidebarManager.clear(owner);
                        owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                        return;
                    }
                    // 'hud:on' enables and any other hud action disables. The choice is saved
                    // before the sidebar is updated or cleared, then Settings reopens to show the
                    // new state.
                    boolean enabled = action.endsWith(":on");
                    SchoolEco.DATA.hudEnabled.put(owner.getStringUUID(), enabled);
                    SchoolEco.save();
                    if (enabled) SidebarManager.update(owner);
                    else SidebarManager.clear(owner);
                    open(owner, Page.SETTINGS, 0, "");
                } else if (action.equals("market:run")) {
                    if (!SchoolEco.moduleEnabled("dynamic_market")) {
                        owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                        return;
                    }
                    // This handler requires simpleeco.admin.inflation, a different node from the
                    // simpleeco.admin check that decides whether the button is drawn.
                    if (!PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin.inflation")) {
                        owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("admin_no_permission")));
                        return;
                    }
                    EconomyBotManager.runNow(SchoolEco.getServer(owner));
                    SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Ran dynamic market update");
                    owner.sendSystemMessage(SchoolEco.prefix("Dynamic market updated."));
                    open(owner, Page.MARKET, 0, "");
                } else if (action.startsWith("admin:")) {
                    handleAdminAction(action);
                } else {
                    // Anything unmatched is reported to the player and logged with the page.
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_action_failed")));
                    SchoolEco.LOGGER.warn("Unknown menu action {} for {} on page {}.", action, owner.getName().getString(), page);
                }
            }
        }
    }

    /**
     * Drives the creator pages. 'creator:start' needs the simpleeco.command.shop permission and
     * hands off to ShopCreationManager.begin. Every other creator action first requires a live
     * draft and otherwise closes the menu. The category id travels as payload through category,
     * items, details and review.
     */
    private void handleShopCreatorAction(String action) {
        if (action.equals("creator:start")) {
            if (!PermissionUtil.player(owner.createCommandSourceStack(), "simpleeco.command.shop")) {
                owner.sendSystemMessage(SchoolEco.prefix("You do not have permission to create marketplace shops."));
                return;
            }
            ShopCreationManager.begin(owner);
            return;
        }
        if (ShopCreationManager.draft(owner) == null) {
            owner.sendSystemMessage(SchoolEco.prefix("Your shop draft expired. Use a barrel to start again."));
            owner.closeContainer();
            return;
        }
        if (action.startsWith("creator:category:")) {
            // The category id is passed through shopItemCategory, so an unknown id opens the 'all'
            // list.
            String category = shopItemCategory(action.substring("creator:category:".length())).id();
            open(owner, Page.SHOP_CREATE_ITEMS, 0, category);
        } else if (action.startsWith("creator:item:")) {
            String itemId = action.substring("creator:item:".length());
            // If selectItem rejects the id, the player returns to the same item list at the same
            // contentPage.
            if (!ShopCreationManager.selectItem(owner, itemId)) {
                owner.sendSystemMessage(SchoolEco.prefix("That item is no longer registered."));
                open(owner, Page.SHOP_CREATE_ITEMS, contentPage, shopItemCategory(payload).id());
                return;
            }
            open(owner, Page.SHOP_CREATE_DETAILS, 0, shopItemCategory(payload).id());
        } else if (action.startsWith("creator:amount:")) {
            String value = action.substring("creator:amount:".length());
            if (value.equals("custom")) {
                // Typed amounts and prices are entered through ShopValueMenu, which receives the
                // category payload.
                ShopValueMenu.open(owner, ShopValueMenu.Field.AMOUNT, payload);
            } else {
                if (value.equals("max")) ShopCreationManager.setMaximumAmount(owner);
                else ShopCreationManager.adjustAmount(owner, parseInt(value));
                open(owner, Page.SHOP_CREATE_DETAILS, 0, payload);
            }
        } else if (action.startsWith("creator:price:")) {
            String value = action.substring("creator:price:".length());
            if (value.equals("custom")) {
                ShopValueMenu.open(owner, ShopValueMenu.Field.PRICE, payload);
                return;
            }
            if (value.equals("suggested")) {
                ShopCreationManager.resetSuggestedPrice(owner);
            } else if (value.equals("free")) {
                // Free is done as an adjustment by the negated current price: with a price of 250
                // the adjustment is -250.
                ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
                if (draft != null) ShopCreationManager.adjustPrice(owner, -draft.price());
            } else {
                ShopCreationManager.adjustPrice(owner, parseLong(value));
            }
            open(owner, Page.SHOP_CREATE_DETAILS, 0, payload);
        } else if (action.equals("creator:review")) {
            open(owner, Page.SHOP_CREATE_REVIEW, 0, payload);
        } else if (action.equals("creator:save")) {
            // What happens after a save is left to ShopCreationManager.save; this handler reopens
            // nothing.
            ShopCreationManager.save(owner);
        } else if (action.equals("creator:cancel")) {
            ShopCreationManager.cancel(owner);
            owner.sendSystemMessage(SchoolEco.prefix("Shop draft cancelled."));
            // Cancelling discards the draft and lands on the marketplace directory.
            open(owner, Page.SHOPS, 0, "");
        }
    }

    /**
     * 'price:show' and 'price:item' run without a permission check here: showing only prints to
     * chat, and 'price:item' only opens the editor. Actual edits need simpleeco.admin.prices and
     * take the item from this menu's payload, so they only work from the PRICE_EDIT page.
     */
    private void handlePriceAction(String action) {
        if (action.startsWith("price:show:")) {
            String id = action.substring("price:show:".length());
            owner.sendSystemMessage(SchoolEco.prefix(SellUtil.cleanName(id) + " is worth " + MoneyUtil.money(PriceManager.getPrice(itemFromId(id))) + " each."));
            return;
        }
        if (action.startsWith("price:item:")) {
            open(owner, Page.PRICE_EDIT, 0, action.substring("price:item:".length()));
            return;
        }
        if (!PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin.prices")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("admin_no_permission")));
            return;
        }
        Item item = itemFromId(payload);
        // A barrier or air result means the payload no longer names an item, and nothing changes.
        if (item == Items.BARRIER || item == Items.AIR) return;
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        long current = PriceManager.getPrice(item);
        long next = current;
        if (action.startsWith("price:delta:")) {
            // Clamped at zero: a price of 50 with '-100' becomes 0, not -50.
            next = Math.max(0, current + parseLong(action.substring("price:delta:".length())));
        } else if (action.equals("price:set:0")) {
            next = 0;
        } else if (action.equals("price:base")) {
            // Resets to the generated base price stored for the registry id.
            next = PriceManager.getBasePrice(id);
        }
        PriceManager.setPrice(item, next);
        SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Set " + id + " price to " + MoneyUtil.money(next));
        // Reopening with the registry id rather than the old payload means the editor shows the
        // full id from then on.
        open(owner, Page.PRICE_EDIT, 0, id);
    }

    /**
     * The action format is 'bank:deposit|withdraw:amount|all', and any second part other than
     * 'deposit' is treated as a withdrawal. 'all' requests Long.MAX_VALUE, and a non-numeric
     * amount parses to 0.
     */
    private void handleBankAction(String action) {
        if (!SchoolEco.moduleEnabled("bank")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        String[] parts = action.split(":");
        if (parts.length < 3) return;
        boolean deposit = "deposit".equals(parts[1]);
        boolean all = "all".equals(parts[2]);
        long amount = all ? Long.MAX_VALUE : parseLong(parts[2]);
        if (deposit) deposit(amount);
        else withdraw(amount);
        // The bank page reopens after every attempt, whether it worked or not, so the balances
        // shown are current.
        open(owner, Page.BANK, 0, "");
    }

    /**
     * A three-step flow. 'pay:target:uuid' opens the amount page, 'pay:amount:uuid:n' opens
     * confirmation with payload 'uuid|n', and 'pay:confirm:uuid:n' moves the money. Only the
     * confirm step checks the target and the amount, so the earlier steps pass any number through.
     */
    private void handlePayAction(String action) {
        if (!SchoolEco.moduleEnabled("economy")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        String[] parts = action.split(":", 4);
        if (parts.length < 3) return;
        switch (parts[1]) {
            case "target" -> open(owner, Page.PAY_AMOUNT, 0, parts[2]);
            case "amount" -> {
                if (parts.length < 4) return;
                long amount = parseLong(parts[3]);
                open(owner, Page.PAY_CONFIRM, 0, parts[2] + "|" + amount);
            }
            case "confirm" -> {
                if (parts.length < 4) return;
                ServerPlayer target = playerFromUuid(parts[2]);
                long amount = parseLong(parts[3]);
                if (target == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("That player is no longer online."));
                    open(owner, Page.PAY_PLAYERS, 0, "");
                    return;
                }
                // Self-payment is refused here as well, since onlineTargets only hides the owner
                // from the list and the UUID arrives from the action string.
                if (owner.getUUID().equals(target.getUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("pay_self")));
                    open(owner, Page.PAY_PLAYERS, 0, "");
                    return;
                }
                // The amount must lie between 1 and maxPaymentAmount: with a maximum of 1,000,000,
                // a confirm for 1,000,001 returns to the amount page.
                if (amount <= 0 || amount > EcoConfig.current().maxPaymentAmount) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("invalid_amount")));
                    open(owner, Page.PAY_AMOUNT, 0, target.getStringUUID());
                    return;
                }
                // A false result from transfer is reported with the not_enough_money message and
                // sends the payer back to the amount page.
                if (!SchoolEco.transfer(owner, target, amount)) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_enough_money")));
                    open(owner, Page.PAY_AMOUNT, 0, target.getStringUUID());
                    return;
                }
                owner.sendSystemMessage(SchoolEco.prefix("Paid " + target.getName().getString() + " " + MoneyUtil.money(amount) + "."));
                // Both players are notified, and the payer lands back on the Economy page.
                target.sendSystemMessage(SchoolEco.prefix(owner.getName().getString() + " paid you " + MoneyUtil.money(amount) + "."));
                open(owner, Page.ECONOMY, 0, "");
            }
        }
    }

    /**
     * Actions are 'friend:chatoff' or 'friend:<verb>:<uuid>' with the verbs add, accept and chat.
     * Any other verb falls through the switch and does nothing.
     */
    private void handleFriendAction(String action) {
        if (action.equals("friend:chatoff")) {
            SchoolEco.DATA.privateChatTargets.remove(owner.getStringUUID());
            SchoolEco.save();
            owner.sendSystemMessage(SchoolEco.prefix("Friend chat disabled."));
            open(owner, Page.FRIENDS, 0, "");
            return;
        }
        String[] parts = action.split(":", 3);
        if (parts.length < 3) return;
        String targetUuid = parts[2];
        switch (parts[1]) {
            case "add" -> {
                ServerPlayer target = playerFromUuid(targetUuid);
                if (target == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("That player is no longer online."));
                    open(owner, Page.FRIEND_ADD, 0, "");
                    return;
                }
                if (owner.getUUID().equals(target.getUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix("You cannot add yourself."));
                    return;
                }
                if (SocialManager.areFriends(owner.getStringUUID(), targetUuid)) {
                    owner.sendSystemMessage(SchoolEco.prefix("You are already friends."));
                    open(owner, Page.FRIENDS, 0, "");
                    return;
                }
                FriendProfile targetProfile = SocialManager.profile(targetUuid);
                // The request is stored in the target's profile only once, but the messages are
                // sent again on each click.
                if (!targetProfile.requests.contains(owner.getStringUUID())) {
                    targetProfile.requests.add(owner.getStringUUID());
                    SchoolEco.save();
                }
                owner.sendSystemMessage(SchoolEco.prefix("Friend request sent to " + target.getName().getString() + "."));
                target.sendSystemMessage(SchoolEco.prefix(owner.getName().getString() + " sent you a friend request."));
                open(owner, Page.FRIEND_ADD, 0, "");
            }
            case "accept" -> {
                FriendProfile profile = SocialManager.profile(owner.getStringUUID());
                if (!profile.requests.contains(targetUuid)) {
                    owner.sendSystemMessage(SchoolEco.prefix("No request from that player."));
                    open(owner, Page.FRIENDS, 0, "");
                    return;
                }
                // The request must be in the owner's own profile. SocialManager creates the
                // friendship, and the other player is notified only if online.
                SocialManager.addFriendship(owner.getStringUUID(), targetUuid);
                owner.sendSystemMessage(SchoolEco.prefix("You are now friends with " + SchoolEco.nameFor(targetUuid) + "."));
                ServerPlayer target = playerFromUuid(targetUuid);
                if (target != null) target.sendSystemMessage(SchoolEco.prefix(owner.getName().getString() + " accepted your friend request."));
                open(owner, Page.FRIENDS, 0, "");
            }
            case "chat" -> {
                ServerPlayer target = playerFromUuid(targetUuid);
                if (target == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("That friend is offline."));
                    open(owner, Page.FRIENDS, 0, "");
                    return;
                }
                if (!SocialManager.areFriends(owner.getStringUUID(), targetUuid)) {
                    owner.sendSystemMessage(SchoolEco.prefix("You must be friends first."));
                    open(owner, Page.FRIENDS, 0, "");
                    return;
                }
                // Private chat and team chat are kept apart. Setting a friend target removes team
                // chat mode, and enabling team chat in handleTeamAction removes the friend target.
                SchoolEco.DATA.privateChatTargets.put(owner.getStringUUID(), targetUuid);
                SchoolEco.DATA.teamChatMode.remove(owner.getStringUUID());
                SchoolEco.save();
                owner.sendSystemMessage(SchoolEco.prefix("Friend chat enabled with " + target.getName().getString() + "."));
                open(owner, Page.FRIENDS, 0, "");
            }
        }
    }

    private void handleTeamAction(String action) {
        if (!SchoolEco.moduleEnabled("teams")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        if (action.equals("team:chat")) {
            TeamData team = SocialManager.teamFor(owner);
            if (team == null) {
                owner.sendSystemMessage(SchoolEco.prefix("You are not in a team."));
                open(owner, Page.TEAMS, 0, "");
                return;
            }
            // A player missing from teamChatMode counts as off, and turning chat off removes the
            // entry rather than storing false.
            boolean enabled = !SchoolEco.DATA.teamChatMode.getOrDefault(owner.getStringUUID(), false);
            if (enabled) {
                SchoolEco.DATA.teamChatMode.put(owner.getStringUUID(), true);
                SchoolEco.DATA.privateChatTargets.remove(owner.getStringUUID());
            } else {
                SchoolEco.DATA.teamChatMode.remove(owner.getStringUUID());
            }
            SchoolEco.save();
            owner.sendSystemMessage(SchoolEco.prefix("Team chat mode " + (enabled ? "enabled." : "disabled.")));
            open(owner, Page.TEAMS, 0, "");
            return;
        }
        if (action.equals("team:home")) {
            TeamData team = SocialManager.teamFor(owner);
            // The menu closes before the checks, so every outcome happens outside the menu as a
            // chat message or a teleport.
            owner.closeContainer();
            if (!SchoolEco.moduleEnabled("teleport")) {
                owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            } else if (team == null || team.home == null) {
                owner.sendSystemMessage(SchoolEco.prefix("Your team has no home set."));
            } else {
                TeleportManager.startHome(owner, team.home);
            }
            return;
        }
        // The remaining actions have the form 'team:<verb>:<id>'; other verbs do nothing.
        String[] parts = action.split(":", 3);
        if (parts.length < 3) return;
        switch (parts[1]) {
            case "invite" -> {
                TeamData team = SocialManager.teamFor(owner);
                ServerPlayer target = playerFromUuid(parts[2]);
                if (team == null || target == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("Invite target is unavailable."));
                    open(owner, Page.TEAMS, 0, "");
                    return;
                }
                if (!team.canInvite(owner.getStringUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix("You do not have permission to invite players."));
                    open(owner, Page.TEAMS, 0, "");
                    return;
                }
                // Invite checks run in order: team and target exist, owner may invite, target has
                // no team, team not full. A repeated invite is stored only once, but the messages
                // repeat.
                if (SchoolEco.DATA.playerTeams.containsKey(target.getStringUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix("That player is already in a team."));
                    open(owner, Page.TEAM_INVITE_PLAYERS, 0, "");
                    return;
                }
                if (team.members.size() >= SchoolEco.DATA.maxTeamMembers) {
                    owner.sendSystemMessage(SchoolEco.prefix("Your team is full."));
                    open(owner, Page.TEAMS, 0, "");
                    return;
                }
                if (!team.invites.contains(target.getStringUUID())) {
                    team.invites.add(target.getStringUUID());
                    SchoolEco.save();
                }
                owner.sendSystemMessage(SchoolEco.prefix("Invited " + target.getName().getString() + " to " + team.name + "."));
                target.sendSystemMessage(SchoolEco.prefix("You were invited to join " + team.name + ". Use /team accept " + team.id + "."));
                open(owner, Page.TEAMS, 0, "");
            }
            case "accept" -> {
                // The id from the action goes through CurrencyManager.normalize before the teams
                // lookup.
                TeamData team = SchoolEco.DATA.teams.get(CurrencyManager.normalize(parts[2]));
                if (team == null || !team.invites.contains(owner.getStringUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix("No invite from that team."));
                    open(owner, Page.TEAM_INVITES, 0, "");
                    return;
                }
                if (SchoolEco.DATA.playerTeams.containsKey(owner.getStringUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix("Leave your current team first."));
                    open(owner, Page.TEAMS, 0, "");
                    return;
                }
                if (team.members.size() >= SchoolEco.DATA.maxTeamMembers) {
                    owner.sendSystemMessage(SchoolEco.prefix("That team is full."));
                    open(owner, Page.TEAM_INVITES, 0, "");
                    return;
                }
                // Joining updates these places together before one save: the invite is removed,
                // the owner is added to members with role 'member', and playerTeams maps the owner
                // to the team.
                team.invites.remove(owner.getStringUUID());
                team.members.add(owner.getStringUUID());
                team.roles.put(owner.getStringUUID(), "member");
                SchoolEco.DATA.playerTeams.put(owner.getStringUUID(), team.id);
                SchoolEco.save();
                owner.sendSystemMessage(SchoolEco.prefix("Joined team " + team.name + "."));
                open(owner, Page.TEAMS, 0, "");
            }
        }
    }

    /**
     * Buys one listing from the shop named by this menu's payload. Checks run in order: global
     * shop switch, shop and index, entry data and currency, stack validity, inventory space, then
     * payment. Space is checked before money is taken, so a full inventory never costs anything.
     */
    private void handleShopAction(String action) {
        if (!SchoolEco.DATA.shopEnabled) {
            owner.sendSystemMessage(SchoolEco.prefix("The shop is currently disabled on this server."));
            return;
        }
        CustomShop shop = customShop(payload);
        // parseInt turns a malformed index into 0, and the range check below still applies to it.
        int index = parseInt(action.substring("shop:buy:".length()));
        if (shop == null || index < 0 || index >= shop.items.size()) {
            owner.sendSystemMessage(SchoolEco.prefix("That shop entry is no longer available."));
            open(owner, Page.SHOPS, 0, "");
            return;
        }
        CustomShopItem entry = shop.items.get(index);
        if (entry == null || entry.item == null || entry.price < 0 || !CurrencyManager.exists(shop.currencyId)) {
            owner.sendSystemMessage(SchoolEco.prefix("That shop entry has invalid item, price, or currency data."));
            SchoolEco.LOGGER.warn("Rejected invalid shop entry {} in shop {} for {}.", index, shop.id, owner.getName().getString());
            return;
        }
        ItemStack purchase = entry.item.toItemStack();
        // The stack must hold between 1 and its own max stack size, so one purchase is never more
        // than one full slot's worth of items.
        if (purchase.isEmpty() || purchase.getCount() < 1 || purchase.getCount() > purchase.getMaxStackSize()) {
            owner.sendSystemMessage(SchoolEco.prefix("That shop item has invalid stack data."));
            SchoolEco.LOGGER.warn("Rejected invalid stack in shop {} entry {}: {} x{}.", shop.id, index, entry.item.itemId, entry.item.count);
            return;
        }
        if (!canFitPurchase(purchase)) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have enough inventory space for that purchase."));
            return;
        }
        // A price of zero skips the currency call entirely, so free listings never touch balances.
        if (entry.price > 0 && !CurrencyManager.take(owner.getUUID(), shop.currencyId, entry.price)) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have enough " + shop.currencyId + " for that purchase."));
            return;
        }

        // The snapshot is taken after payment. On a delivery error, the restore puts the inventory
        // back and the refund below returns the money.
        List<ItemStack> snapshot = snapshotMainInventory();
        try {
            // deliverPurchase gets a copy because it shrinks the stack it is handed.
            deliverPurchase(purchase.copy());
            owner.getInventory().setChanged();
            SchoolEco.recordPurchase(owner, SellUtil.cleanName(entry.item.itemId), entry.item.count, entry.price, shop.currencyId);
            owner.sendSystemMessage(SchoolEco.prefix("Bought " + entry.item.count + "x "
                    + SellUtil.cleanName(entry.item.itemId) + " for "
                    + CurrencyManager.format(shop.currencyId, entry.price) + "."));
            // Reopens the same shop at the same content page, so the buyer stays where they
            // clicked.
            open(owner, Page.SHOP_DETAIL, contentPage, shop.id);
        } catch (RuntimeException e) {
            // Rolls back in two steps: the inventory first, then a refund that happens only for a
            // positive price, matching the charge above.
            restoreMainInventory(snapshot);
            if (entry.price > 0) CurrencyManager.add(owner.getUUID(), shop.currencyId, entry.price);
            owner.sendSystemMessage(SchoolEco.prefix("The purchase could not be completed; your payment was refunded."));
            SchoolEco.LOGGER.error("Rolled back failed shop purchase in {} entry {} for {}.", shop.id, index, owner.getName().getString(), e);
        }
    }

    /**
     * Dry run of deliverPurchase over the main inventory slots that counts free room without
     * changing anything. An empty slot counts as room for a whole stack, and a matching stack as
     * room for its remaining space. Example: buying 32 torches with one slot holding 50 torches
     * and one empty slot gives 32 - 14 = 18, then 18 - 64 < 0, so it fits.
     */
    private boolean canFitPurchase(ItemStack purchase) {
        int remaining = purchase.getCount();
        // Capping at Inventory.INVENTORY_SIZE keeps armor and offhand slots out of the count.
        int size = Math.min(Inventory.INVENTORY_SIZE, owner.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) {
            ItemStack current = owner.getInventory().getItem(slot);
            if (current.isEmpty()) remaining -= purchase.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(current, purchase)) remaining -= Math.max(0, current.getMaxStackSize() - current.getCount());
            if (remaining <= 0) return true;
        }
        return false;
    }

    /**
     * Places the purchase in two passes over the same slots canFitPurchase counted: first it tops
     * up matching stacks, then it fills empty slots. In the torch example, 14 go onto the stack of
     * 50 and 18 into the empty slot. Anything left over means the inventory changed after the
     * check, and the IllegalStateException makes handleShopAction roll back.
     */
    private void deliverPurchase(ItemStack purchase) {
        int size = Math.min(Inventory.INVENTORY_SIZE, owner.getInventory().getContainerSize());
        for (int slot = 0; slot < size && !purchase.isEmpty(); slot++) {
            ItemStack current = owner.getInventory().getItem(slot);
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, purchase)) {
                int moved = Math.min(purchase.getCount(), current.getMaxStackSize() - current.getCount());
                if (moved > 0) {
                    current.grow(moved);
                    purchase.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < size && !purchase.isEmpty(); slot++) {
            if (owner.getInventory().getItem(slot).isEmpty()) {
                int moved = Math.min(purchase.getCount(), purchase.getMaxStackSize());
                // copyWithCount gives each placed stack its own object, so the shrinking purchase
                // stack is never stored in a slot.
                ItemStack placed = purchase.copyWithCount(moved);
                owner.getInventory().setItem(slot, placed);
                purchase.shrink(moved);
            }
        }
        if (!purchase.isEmpty()) throw new IllegalStateException("Container changed after capacity preflight");
    }

    /**
     * Copies every main slot, so later changes to the live stacks do not alter the snapshot.
     */
    private List<ItemStack> snapshotMainInventory() {
        List<ItemStack> snapshot = new ArrayList<>();
        int size = Math.min(Inventory.INVENTORY_SIZE, owner.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) snapshot.add(owner.getInventory().getItem(slot).copy());
        return snapshot;
    }

    /**
     * Writes copies back over the live slots, up to the smaller of the inventory and the snapshot,
     * then marks the inventory changed.
     */
    private void restoreMainInventory(List<ItemStack> snapshot) {
        int size = Math.min(Math.min(Inventory.INVENTORY_SIZE, owner.getInventory().getContainerSize()), snapshot.size());
        for (int slot = 0; slot < size; slot++) owner.getInventory().setItem(slot, snapshot.get(slot).copy());
        owner.getInventory().setChanged();
    }

    /**
     * The action format is 'home:<set|go|delete>:<number>', and parseInt turns a malformed number
     * into 0.
     */
    private void handleHomeAction(String action) {
        if (!SchoolEco.moduleEnabled("homes")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        String[] parts = action.split(":");
        if (parts.length < 3) return;
        int homeNumber = parseInt(parts[2]);
        switch (parts[1]) {
            case "set" -> {
                setHome(homeNumber);
                owner.sendSystemMessage(SchoolEco.prefix("Home " + homeNumber + " set."));
                open(owner, Page.HOMES, 0, "");
            }
            case "go" -> {
                HomePosition home = getHome(homeNumber);
                // The menu closes before the module and home checks, so the player sees the
                // message or starts the teleport outside the menu.
                owner.closeContainer();
                if (!SchoolEco.moduleEnabled("teleport")) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                    return;
                }
                if (home == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("Home " + homeNumber + " is not set."));
                    return;
                }
                TeleportManager.startHome(owner, home);
            }
            case "delete" -> {
                deleteHome(homeNumber);
                owner.sendSystemMessage(SchoolEco.prefix("Home " + homeNumber + " deleted."));
                open(owner, Page.HOMES, 0, "");
            }
        }
    }

    /**
     * After the module check, the container closes for every tp action before TeleportManager
     * runs; an unknown 'tp:' value then does nothing.
     */
    private void handleTeleportAction(String action) {
        if (!SchoolEco.moduleEnabled("teleport")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        owner.closeContainer();
        switch (action) {
            case "tp:spawn" -> TeleportManager.startSpawn(owner);
            case "tp:accept" -> TeleportManager.accept(owner);
            case "tp:deny" -> TeleportManager.deny(owner);
            case "tp:cancel" -> TeleportManager.cancelRequest(owner);
            default -> {
            }
        }
    }

    /**
     * Every admin action checks simpleeco.admin again at click time, whichever page it came from.
     */
    private void handleAdminAction(String action) {
        if (!PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("admin_no_permission")));
            return;
        }
        if (action.startsWith("admin:module:")) {
            String module = action.substring("admin:module:".length());
            EcoConfig.Modules modules = EcoConfig.current().modules;
            // Only ids listed in MODULE_OPTIONS are accepted; anything else gets an 'Unknown
            // module' message.
            if (MODULE_OPTIONS.stream().noneMatch(option -> option.id().equals(module))) {
                owner.sendSystemMessage(SchoolEco.prefix("Unknown module: " + module + "."));
                return;
            }
            // The new state is the inverse of the current config. If setModuleEnabled returns
            // false, none of the follow-up steps run.
            boolean enabled = !modules.isEnabled(module);
            if (!EcoConfig.setModuleEnabled(module, enabled)) {
                owner.sendSystemMessage(SchoolEco.prefix("That module could not be updated."));
                return;
            }
            SchoolEco.applyModuleCompatibilityFlags();
            // Disabling a module also clears its live state: HUD sidebars for every online player,
            // open shop drafts, team chat modes, and the teleport manager's server state.
            if (module.equals("hud") && !enabled) {
                for (ServerPlayer player : SchoolEco.getServer(owner).getPlayerList().getPlayers()) SidebarManager.clear(player);
            }
            if (module.equals("player_shops") && !enabled) ShopCreationManager.clearAll();
            if (module.equals("teams") && !enabled) {
                SchoolEco.DATA.teamChatMode.clear();
            }
            if (module.equals("teleport") && !enabled) TeleportManager.clearServerState();
            SchoolEco.recordAdminAction(owner.createCommandSourceStack(), (enabled ? "Enabled " : "Disabled ") + module + " from the module control center");
            owner.sendSystemMessage(SchoolEco.prefix(moduleDisplayName(module) + " is now " + (enabled ? "enabled." : "disabled.")));
            // Reopens the control center on the same page.
            open(owner, Page.ADMIN_MODULES, contentPage, "");
            return;
        }
        switch (action) {
            case "admin:save" -> {
                // All five stores are saved, but only the economy and config results decide
                // whether the failure message is shown.
                boolean economySaved = SchoolEco.save();
                PriceManager.save();
                PriceTooltipManager.save();
                boolean configSaved = EcoConfig.save();
                EcoMessages.save();
                if (!economySaved || !configSaved) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("save_failed")));
                    SchoolEco.LOGGER.error("Admin menu save failed for {} (economySaved={}, configSaved={}).", owner.getName().getString(), economySaved, configSaved);
                    return;
                }
                SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Saved data from admin menu");
                owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("save")));
                open(owner, Page.ADMIN, 0, "");
            }
            case "admin:reload" -> {
                SchoolEco.reloadConfigs();
                SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Reloaded config from admin menu");
                owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("reload")));
                open(owner, Page.ADMIN, 0, "");
            }
            case "admin:backup" -> {
                if (!SchoolEco.moduleEnabled("backups")) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                    return;
                }
                try {
                    // A failed backup is reported to the player, and the backups page reopens
                    // whether or not it succeeded.
                    Path backup = BackupManager.createBackup();
                    SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Created backup " + backup.getFileName());
                    owner.sendSystemMessage(SchoolEco.prefix("Created backup: " + backup.getFileName()));
                } catch (IOException e) {
                    owner.sendSystemMessage(SchoolEco.prefix("Backup failed. Check the server console."));
                    e.printStackTrace();
                }
                open(owner, Page.BACKUPS, 0, "");
            }
            case "admin:help" -> {
                owner.closeContainer();
                EcoCommands.ecoHelp(owner.createCommandSourceStack());
            }
        }
    }

    /**
     * The value returned by depositToBank is what gets reported and recorded. Zero or less means
     * nothing was deposited, and then no transaction is recorded and nothing is saved. 'Deposit
     * All' arrives here as Long.MAX_VALUE.
     */
    private void deposit(long requested) {
        long amount = SchoolEco.depositToBank(owner.getUUID(), requested);
        if (amount <= 0) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have money to deposit."));
            return;
        }
        SchoolEco.recordTransaction(owner.getName().getString() + " deposited " + MoneyUtil.money(amount) + " into bank");
        SchoolEco.save();
        owner.sendSystemMessage(SchoolEco.prefix("Deposited " + MoneyUtil.money(amount) + "."));
    }

    /**
     * Mirror of deposit. The value from withdrawFromBank is what gets reported, and zero or less
     * records and saves nothing.
     */
    private void withdraw(long requested) {
        long amount = SchoolEco.withdrawFromBank(owner.getUUID(), requested);
        if (amount <= 0) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have bank money to withdraw."));
            return;
        }
        SchoolEco.recordTransaction(owner.getName().getString() + " withdrew " + MoneyUtil.money(amount) + " from bank");
        SchoolEco.save();
        owner.sendSystemMessage(SchoolEco.prefix("Withdrew " + MoneyUtil.money(amount) + "."));
    }

    /**
     * Streak rule: a claim yesterday adds one, a claim today is refused, and anything older resets
     * to 1. A missing lastDailyClaim reads as 0, so a first claim starts at 1. Example: streak 13
     * claimed yesterday becomes 14 and pays 3,000, while streak 14 after a two-day gap becomes 1
     * and pays 500.
     */
    private void claimDaily() {
        if (!SchoolEco.moduleEnabled("daily_rewards")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        long today = today();
        String key = owner.getStringUUID();
        long last = SchoolEco.DATA.lastDailyClaim.getOrDefault(key, 0L);
        if (last == today) {
            owner.sendSystemMessage(SchoolEco.prefix("You already claimed today's reward."));
            open(owner, Page.DAILY, 0, "");
            return;
        }
        long previousStreak = SchoolEco.DATA.dailyStreak.getOrDefault(key, 0L);
        long streak = last == today - 1 ? previousStreak + 1 : 1L;
        long reward = dailyReward(streak);
        // The claim day and streak are written before the money is added, and all of it is saved
        // together afterwards.
        SchoolEco.DATA.lastDailyClaim.put(key, today);
        SchoolEco.DATA.dailyStreak.put(key, streak);
        SchoolEco.add(owner.getUUID(), reward);
        SchoolEco.recordTransaction(owner.getName().getString() + " claimed daily reward " + MoneyUtil.money(reward));
        SchoolEco.save();
        owner.sendSystemMessage(SchoolEco.prefix("Claimed " + MoneyUtil.money(reward) + ". Streak: " + streak + "."));
        open(owner, Page.DAILY, 0, "");
    }

    /**
     * Stores the current dimension, position and rotation under the home number as a string key.
     * Home 1 is also written to the single-home map DATA.homes, which getHome falls back to and
     * deleteHome clears.
     */
    private void setHome(int homeNumber) {
        HomePosition position = new HomePosition(owner.level().dimension().identifier().toString(), owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        SchoolEco.DATA.multiHomes.computeIfAbsent(owner.getStringUUID(), key -> new HashMap<>()).put(Integer.toString(homeNumber), position);
        if (homeNumber == 1) SchoolEco.DATA.homes.put(owner.getStringUUID(), position);
        SchoolEco.save();
    }

    /**
     * Looks in multiHomes first; only home 1 falls back to the single-home map.
     */
    private HomePosition getHome(int homeNumber) {
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(owner.getStringUUID());
        HomePosition home = homes == null ? null : homes.get(Integer.toString(homeNumber));
        if (home == null && homeNumber == 1) home = SchoolEco.DATA.homes.get(owner.getStringUUID());
        return home;
    }

    /**
     * For home 1 the entry is removed from both maps. The save runs even when nothing was stored.
     */
    private void deleteHome(int homeNumber) {
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(owner.getStringUUID());
        if (homes != null) homes.remove(Integer.toString(homeNumber));
        if (homeNumber == 1) SchoolEco.DATA.homes.remove(owner.getStringUUID());
        SchoolEco.save();
    }

    /**
     * A preset is clickable only when it is positive, within the wallet and within the configured
     * maximum. Example: a wallet of 5,000 with a maximum of 1,000,000 enables 100 and 1,000 and
     * greys 10,000 and above.
     */
    private void payAmountButton(int slot, ServerPlayer target, long amount) {
        long wallet = SchoolEco.balance(owner.getUUID());
        long max = EcoConfig.current().maxPaymentAmount;
        boolean canPay = amount > 0 && amount <= wallet && amount <= max;
        button(slot, canPay ? Items.EMERALD : EcoItems.dye("gray"), MoneyUtil.money(amount), canPay ? ChatFormatting.GREEN : ChatFormatting.GRAY,
                canPay ? "pay:amount:" + target.getStringUUID() + ":" + amount : null,
                "To: " + target.getName().getString(),
                canPay ? "Click to confirm." : "Unavailable with current wallet or limit.");
    }

    /**
     * Scans every team for the owner's UUID in its invite list, skipping null entries, and sorts
     * the matches by team name ignoring case.
     */
    private List<TeamData> teamInvites() {
        SchoolEco.DATA.fixNulls();
        List<TeamData> invites = new ArrayList<>();
        String uuid = owner.getStringUUID();
        for (TeamData team : SchoolEco.DATA.teams.values()) {
            if (team == null) continue;
            team.fix();
            if (team.invites.contains(uuid)) invites.add(team);
        }
        invites.sort(Comparator.comparing(invite -> invite.name, String.CASE_INSENSITIVE_ORDER));
        return invites;
    }

    /**
     * Works on a copy of the shop map's values, so nulls can be removed and the list sorted by
     * name without touching the stored map.
     */
    private List<CustomShop> sortedShops() {
        SchoolEco.DATA.fixNulls();
        List<CustomShop> shops = new ArrayList<>(SchoolEco.DATA.customShops.values());
        for (CustomShop shop : shops) if (shop != null) shop.fix();
        shops.removeIf(shop -> shop == null);
        shops.sort(Comparator.comparing(shop -> shop.name, String.CASE_INSENSITIVE_ORDER));
        return shops;
    }

    /**
     * Unknown or null ids resolve to the first category, 'all', so every creator page has a usable
     * category.
     */
    private ShopItemCategory shopItemCategory(String id) {
        if (id != null) {
            for (ShopItemCategory category : SHOP_ITEM_CATEGORIES) {
                if (category.id().equals(id)) return category;
            }
        }
        return SHOP_ITEM_CATEGORIES.getFirst();
    }

    /**
     * Walks the item registry, skips air and keeps items that match the category. It sorts by
     * display name ignoring case and, for equal names, by full registry id, so the order is the
     * same on every call.
     */
    private List<Item> shopItems(String category) {
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == null || item == Items.AIR) continue;
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (matchesShopCategory(category, item, id)) items.add(item);
        }
        items.sort(Comparator.comparing((Item sortedItem) -> SellUtil.cleanName(BuiltInRegistries.ITEM.getKey(sortedItem).toString()), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(sortedItem -> BuiltInRegistries.ITEM.getKey(sortedItem).toString()));
        return items;
    }

    /**
     * The tests run on the id's path after the namespace colon. An item can fall into more than
     * one category: honey_block is a BlockItem and also contains 'honey'. 'misc' takes only items
     * no other category claims, and 'all' or any unknown category matches everything.
     */
    private boolean matchesShopCategory(String category, Item item, String id) {
        String path = id.substring(id.indexOf(':') + 1);
        return switch (category) {
            case "blocks" -> item instanceof BlockItem;
            case "tools" -> isTool(path);
            case "combat" -> isCombat(path);
            case "redstone" -> isRedstoneOrTransport(path);
            case "food" -> isFoodOrFarming(path, id);
            case "spawn_eggs" -> path.endsWith("_spawn_egg");
            case "misc" -> !(item instanceof BlockItem)
                    && !isFoodOrFarming(path, id)
                    && !isTool(path)
                    && !isCombat(path)
                    && !isRedstoneOrTransport(path)
                    && !path.endsWith("_spawn_egg");
            default -> true;
        };
    }

    /**
     * Food or farming means the market bot's category for the id is 'farming', or the path
     * contains one of the listed fragments; for example 'golden_carrot' matches 'carrot'.
     */
    private boolean isFoodOrFarming(String path, String id) {
        return EconomyBotConfig.categoryFor(id).equals("farming") || containsAny(path,
                "apple", "bread", "beef", "pork", "chicken", "mutton", "rabbit", "fish", "salmon", "cod", "stew", "soup",
                "cookie", "cake", "pie", "carrot", "potato", "beetroot", "melon", "pumpkin", "berry", "seed", "wheat",
                "egg", "honey", "milk");
    }

    /**
     * Tools match by suffix for the main tool types and by substring for buckets and the other
     * listed gear.
     */
    private boolean isTool(String path) {
        return endsWithAny(path, "_pickaxe", "_axe", "_shovel", "_hoe", "shears", "fishing_rod", "brush", "flint_and_steel")
                || containsAny(path, "bucket", "compass", "clock", "spyglass", "lead");
    }

    /**
     * Combat matches weapons and armor pieces by suffix, and ranged gear and the other listed
     * weapons by substring.
     */
    private boolean isCombat(String path) {
        return endsWithAny(path, "_sword", "_helmet", "_chestplate", "_leggings", "_boots", "_horse_armor")
                || containsAny(path, "bow", "crossbow", "arrow", "shield", "trident", "mace");
    }

    /**
     * Substring matches only, so a path such as 'detector_rail' counts through 'rail'.
     */
    private boolean isRedstoneOrTransport(String path) {
        return containsAny(path, "redstone", "repeater", "comparator", "piston", "observer", "hopper", "dispenser", "dropper",
                "rail", "minecart", "boat", "chest_boat", "furnace_minecart");
    }

    /**
     * Plain substring test that returns true at the first fragment found.
     */
    private boolean containsAny(String value, String... fragments) {
        for (String fragment : fragments) if (value.contains(fragment)) return true;
        return false;
    }

    /**
     * Suffix test that returns true at the first suffix found.
     */
    private boolean endsWithAny(String value, String... suffixes) {
        for (String suffix : suffixes) {
            if (value.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A blank or null id gives null without touching data. Other ids go through
     * CurrencyManager.normalize before the map lookup.
     */
    private CustomShop customShop(String shopId) {
        if (shopId == null || shopId.isBlank()) {
            return null;
        }
        SchoolEco.DATA.fixNulls();
        CustomShop shop = SchoolEco.DATA.customShops.get(CurrencyManager.normalize(shopId));
        if (shop != null) {
            shop.fix();
        }
        return shop;
    }

    private String moduleText(String module) {
        return "Module: " + onOff(SchoolEco.moduleEnabled(module));
    }

    /**
     * Falls back to the raw module id when it is not in MODULE_OPTIONS.
     */
    private String moduleDisplayName(String module) {
        for (ModuleOption option : MODULE_OPTIONS) {
            if (option.id().equals(module)) {
                return option.name();
            }
        }
        return module;
    }

    /**
     * Returns the money text for zero when the string is not a valid UUID, instead of throwing.
     */
    private String balance(String uuidString) {
        try {
            return MoneyUtil.money(SchoolEco.balance(UUID.fromString(uuidString)));
        } catch (Exception ignored) {
            return MoneyUtil.money(0L);
        }
    }

    /**
     * Friendly names for the three vanilla dimensions; any other dimension path is passed through
     * SellUtil.cleanName.
     */
    private String worldName(ServerPlayer target) {
        String id = target.level().dimension().identifier().getPath();
        if (id.equals("overworld")) {
            return "Overworld";
        }
        if (id.equals("the_nether")) {
            return "Nether";
        }
        if (id.equals("the_end")) {
            return "The End";
        }
        return SellUtil.cleanName(id);
    }

    /**
     * A null role counts as 'member', and any role other than owner or admin is shown as Member.
     */
    private String roleLabel(String role) {
        return switch (role == null ? "member" : role) {
            case "owner" -> "Owner";
            case "admin" -> "Admin";
            default -> "Member";
        };
    }

    /**
     * Picks the stored name first, then a name looked up by UUID, and finally 'Unknown'.
     */
    private String safeName(String name, String uuid) {
        if (name != null && !name.isBlank()) {
            return name;
        }
        if (uuid != null && !uuid.isBlank()) {
            return SchoolEco.nameFor(uuid);
        }
        return "Unknown";
    }

    /**
     * Colour group for each page family; pages not listed, such as MAIN, PROGRESS, PROFILE and
     * HELP, use the default lime. accentColor uses the same grouping, so pane and text colour
     * match.
     */
    private Item accentPane() {
        return switch (page) {
            case ECONOMY, PAY_PLAYERS, PAY_AMOUNT, PAY_CONFIRM, CURRENCIES, BANK, DAILY -> EcoItems.stainedGlassPane("yellow");
            case COMMERCE, SELL, SELL_PREVIEW, PRICES, PRICE_EDIT, MARKET, SHOPS, SHOP_DETAIL, SHOP_CREATE_CATEGORIES, SHOP_CREATE_ITEMS, SHOP_CREATE_DETAILS, SHOP_CREATE_REVIEW, AUCTIONS, ORDERS ->
                    EcoItems.stainedGlassPane("lime");
            case TRAVEL, HOMES, HOME_DELETE, TELEPORT, TP_PLAYERS, TP_INCOMING, TP_SENT ->
                    EcoItems.stainedGlassPane("light_blue");
            case COMMUNITY, FRIENDS, FRIEND_ADD, TEAMS, TEAM_INVITES, TEAM_INVITE_PLAYERS, TEAM_MEMBERS ->
                    EcoItems.stainedGlassPane("purple");
            case SERVER, LEADERBOARDS, SETTINGS, PLACEHOLDERS, TRANSACTIONS -> EcoItems.stainedGlassPane("orange");
            case ADMIN, ECONOMY_HEALTH, BACKUPS, ADMIN_MODULES -> EcoItems.stainedGlassPane("red");
            default -> EcoItems.stainedGlassPane("lime");
        };
    }

    /**
     * Text colour for the accent panes, grouped exactly like accentPane.
     */
    private ChatFormatting accentColor() {
        return switch (page) {
            case ECONOMY, PAY_PLAYERS, PAY_AMOUNT, PAY_CONFIRM, CURRENCIES, BANK, DAILY -> ChatFormatting.GOLD;
            case COMMERCE, SELL, SELL_PREVIEW, PRICES, PRICE_EDIT, MARKET, SHOPS, SHOP_DETAIL, SHOP_CREATE_CATEGORIES, SHOP_CREATE_ITEMS, SHOP_CREATE_DETAILS, SHOP_CREATE_REVIEW, AUCTIONS, ORDERS ->
                    ChatFormatting.GREEN;
            case TRAVEL, HOMES, HOME_DELETE, TELEPORT, TP_PLAYERS, TP_INCOMING, TP_SENT -> ChatFormatting.AQUA;
            case COMMUNITY, FRIENDS, FRIEND_ADD, TEAMS, TEAM_INVITES, TEAM_INVITE_PLAYERS, TEAM_MEMBERS ->
                    ChatFormatting.LIGHT_PURPLE;
            case SERVER, LEADERBOARDS, SETTINGS, PLACEHOLDERS, TRANSACTIONS -> ChatFormatting.YELLOW;
            case ADMIN, ECONOMY_HEALTH, BACKUPS, ADMIN_MODULES -> ChatFormatting.RED;
            default -> ChatFormatting.GREEN;
        };
    }

    /**
     * Returns a new mutable list, so callers can removeIf on it without touching the server's
     * player list. The owner is left out and the rest are sorted by name ignoring case.
     */
    private List<ServerPlayer> onlineTargets() {
        List<ServerPlayer> players = new ArrayList<>(SchoolEco.getServer(owner).getPlayerList().getPlayers());
        players.removeIf(player -> player.getUUID().equals(owner.getUUID()));
        players.sort(Comparator.comparing(player -> player.getName().getString(), String.CASE_INSENSITIVE_ORDER));
        return players;
    }

    /**
     * Null for a null or unparsable string and for a player who is not online.
     */
    private ServerPlayer playerFromUuid(String uuid) {
        try {
            return SchoolEco.getServer(owner).getPlayerList().getPlayer(UUID.fromString(uuid));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Draws Previous at 45 and Next at 53, over the frame corners, when another page exists in
     * that direction. The actions have the form 'page:PAGE:n:payload'. Example: 60 items give
     * maxPage 2, so page 0 gets only Next and page 2 only Previous.
     */
    private void pageButtons(Page target, int totalItems, String pagePayload) {
        int maxPage = maxPage(totalItems);
        if (contentPage > 0) {
            button(45, Items.ARROW, "Previous Page", ChatFormatting.YELLOW, "page:" + target.name() + ":" + (contentPage - 1) + ":" + pagePayload);
        }
        if (contentPage < maxPage) {
            button(53, Items.ARROW, "Next Page", ChatFormatting.YELLOW, "page:" + target.name() + ":" + (contentPage + 1) + ":" + pagePayload);
        }
    }

    /**
     * Draws the same kind of icon as button but registers no action; draw clears the map first, so
     * a title slot never fires.
     */
    private void title(int slot, Item item, String name, ChatFormatting color, String... lore) {
        inventory.setItem(slot, menuItem(item, name, color, lore));
    }

    /**
     * A null or blank action leaves the tile without an action, which is how disabled features are
     * drawn.
     */
    private void button(int slot, Item item, String name, ChatFormatting color, String action, String... lore) {
        inventory.setItem(slot, menuItem(item, name, color, lore));
        if (action != null && !action.isBlank()) {
            actions.put(slot, action);
        }
    }

    /**
     * Back always sits at slot 48, over the frame accent, and opens the target page at content
     * page 0 with no payload.
     */
    private void backButton(Page target) {
        button(48, Items.ARROW, "Back", ChatFormatting.YELLOW, "open:" + target.name());
    }

    /**
     * Close always sits at slot 49, the middle of the bottom row.
     */
    private void closeButton() {
        button(49, Items.BARRIER, "Close", ChatFormatting.RED, "close");
    }

    /**
     * Builds a display-only stack. A null item becomes a barrier, the name becomes a custom name
     * coloured when a colour is given, and each lore line is shown in gray. Null and blank lore
     * lines are dropped, so callers can pass text that depends on a condition without leaving
     * gaps.
     */
    private static ItemStack menuItem(Item item, String name, ChatFormatting color, String... lore) {
        ItemStack stack = new ItemStack(item == null ? Items.BARRIER : item);
        Component display = Component.literal(name == null ? "" : name);
        if (color != null) {
            display = Component.literal(name == null ? "" : name).withStyle(color);
        }
        stack.set(DataComponents.CUSTOM_NAME, display);
        if (lore != null && lore.length > 0) {
            List<Component> lines = new ArrayList<>();
            for (String line : lore) {
                if (line != null && !line.isBlank()) {
                    lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
                }
            }
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        return stack;
    }

    /**
     * True only when the module is enabled and its name is in the listed set; an enabled module
     * with any other name still counts as not ready.
     */
    private static boolean ready(String module) {
        if (!SchoolEco.moduleEnabled(module)) {
            return false;
        }
        return switch (module) {
            case "economy", "selling", "dynamic_market", "daily_rewards", "bank", "homes", "teleport", "leaderboards", "placeholders", "admin_panel", "backups", "teams", "player_shops", "auction_house", "buy_orders", "jobs", "transaction_history", "economy_health", "hud" -> true;
            default -> false;
        };
    }

    /**
     * The module open checks before showing a page; null means the page is allowed once the
     * economy is ready. Pages in one flow share a module, so all four team pages need 'teams'.
     */
    private static String requiredModule(Page page) {
        return switch (page) {
            case ECONOMY, PAY_PLAYERS, PAY_AMOUNT, PAY_CONFIRM -> "economy";
            case SELL, SELL_PREVIEW, PRICES, PRICE_EDIT -> "selling";
            case MARKET -> "dynamic_market";
            case SHOPS, SHOP_DETAIL, SHOP_CREATE_CATEGORIES, SHOP_CREATE_ITEMS, SHOP_CREATE_DETAILS, SHOP_CREATE_REVIEW ->
                    "player_shops";
            case AUCTIONS -> "auction_house";
            case ORDERS -> "buy_orders";
            case LEADERBOARDS -> "leaderboards";
            case TEAMS, TEAM_INVITES, TEAM_INVITE_PLAYERS, TEAM_MEMBERS -> "teams";
            case ADMIN -> "admin_panel";
            case PLACEHOLDERS -> "placeholders";
            case TRANSACTIONS -> "transaction_history";
            case BANK -> "bank";
            case DAILY -> "daily_rewards";
            case HOMES, HOME_DELETE -> "homes";
            case TELEPORT, TP_PLAYERS, TP_INCOMING, TP_SENT -> "teleport";
            case ECONOMY_HEALTH -> "economy_health";
            case BACKUPS -> "backups";
            default -> null;
        };
    }

    /**
     * Window title sent with the menu. The switch expression has no default, so every Page
     * constant must appear here or the class does not compile.
     */
    private static String titleFor(Page page) {
        return switch (page) {
            case MAIN -> "Simple Eco Remaster";
            case ECONOMY -> "Economy";
            case COMMERCE -> "Commerce";
            case TRAVEL -> "Travel";
            case COMMUNITY -> "Community";
            case PROGRESS -> "Progress";
            case SERVER -> "Server Pulse";
            case PAY_PLAYERS -> "Pay Player";
            case PAY_AMOUNT -> "Pay Amount";
            case PAY_CONFIRM -> "Confirm Payment";
            case SELL -> "Sell Center";
            case SELL_PREVIEW -> "Sell Preview";
            case PRICES -> "Prices";
            case PRICE_EDIT -> "Price Editor";
            case MARKET -> "Market Trends";
            case SHOPS -> "Marketplace";
            case SHOP_DETAIL -> "Shop Detail";
            case SHOP_CREATE_CATEGORIES -> "Create Shop - Category";
            case SHOP_CREATE_ITEMS -> "Create Shop - Item";
            case SHOP_CREATE_DETAILS -> "Create Shop - Details";
            case SHOP_CREATE_REVIEW -> "Create Shop - Review";
            case AUCTIONS -> "Auction House";
            case ORDERS -> "Buy Orders";
            case LEADERBOARDS -> "Leaderboards";
            case PROFILE -> "Profile";
            case HELP -> "Help";
            case SETTINGS -> "Settings";
            case CURRENCIES -> "Currencies";
            case FRIENDS -> "Friends";
            case FRIEND_ADD -> "Add Friend";
            case TEAMS -> "Teams";
            case TEAM_INVITES -> "Team Invites";
            case TEAM_INVITE_PLAYERS -> "Invite Players";
            case TEAM_MEMBERS -> "Team Members";
            case ADMIN -> "Admin Panel";
            case PLACEHOLDERS -> "Placeholder Debug";
            case TRANSACTIONS -> "Transaction History";
            case BANK -> "Bank";
            case DAILY -> "Daily Rewards";
            case HOMES -> "Homes";
            case HOME_DELETE -> "Delete Home";
            case TELEPORT -> "Teleport";
            case TP_PLAYERS -> "Teleport Players";
            case TP_INCOMING -> "Incoming Requests";
            case TP_SENT -> "Sent Requests";
            case ECONOMY_HEALTH -> "Economy Health";
            case BACKUPS -> "Data Backups";
            case ADMIN_MODULES -> "Admin Module Control";
        };
    }

    /**
     * Display lookup: an id that does not parse, or does not resolve to a real item, gives a
     * barrier, never null or air.
     */
    private static Item itemFromId(String itemId) {
        Identifier id = Identifier.tryParse(SellUtil.normalizeItemId(itemId));
        if (id == null) {
            return Items.BARRIER;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? Items.BARRIER : item;
    }

    /**
     * The same lookup as itemFromId, but it returns null on failure, so callers can tell an
     * unknown id from a real barrier.
     */
    private static Item registeredItem(String itemId) {
        Identifier id = Identifier.tryParse(SellUtil.normalizeItemId(itemId));
        if (id == null) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? null : item;
    }

    /**
     * Zero-based index of the last page for totalItems entries. For example, 0 or 28 items give 0,
     * 29 gives 1, and 57 gives 2.
     */
    private static int maxPage(int totalItems) {
        return Math.max(0, (totalItems - 1) / CONTENT_SLOTS.length);
    }

    /**
     * Returns 0 for null or non-numeric input instead of throwing, so a malformed action part acts
     * as zero.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Same rule as parseInt for long values: null or non-numeric input gives 0.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Day number in the server's default time zone, so the daily rollover follows the server's
     * local midnight.
     */
    private static long today() {
        return LocalDate.now(ZoneId.systemDefault()).toEpochDay();
    }

    // Every seventh streak day pays a bonus; other days grow with the streak up to a cap.
    private static long dailyReward(long streak) {
        // Multiples of seven pay 3,000, for example days 7, 14 and 21.
        if (streak > 0 && streak % 7 == 0) {
            return 3000L;
        }
        // Other days pay 500 plus 150 per day after the first, capped at six steps: day 1 pays
        // 500, day 3 pays 800, day 8 pays 1,400, and a streak of 0 or less pays 500.
        return 500L + Math.max(0, Math.min(6, streak - 1)) * 150L;
    }

    /**
     * Adds only positive, non-null values through addNonNegative; a null map gives 0.
     */
    private static long sum(Map<String, Long> values) {
        long total = 0L;
        if (values == null) {
            return total;
        }
        for (Long value : values.values()) {
            if (value != null && value > 0) {
                total = StackValueCalculator.addNonNegative(total, value);
            }
        }
        return total;
    }

    private static String onOff(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    /**
     * A rank of zero or below means unranked and shows 'None'.
     */
    private String rankText(ServerPlayer player) {
        int rank = SchoolEco.rank(player.getUUID());
        return rank <= 0 ? "None" : "#" + rank;
    }

    /**
     * Resolves through playerTeams and then teams; a missing team or a blank name shows 'None'.
     */
    private String teamName() {
        String teamId = SchoolEco.DATA.playerTeams.get(owner.getStringUUID());
        TeamData team = teamId == null ? null : SchoolEco.DATA.teams.get(teamId);
        return team == null || team.name == null || team.name.isBlank() ? "None" : team.name;
    }

    /**
     * Counts how many players' last sale was each item and returns the most common one. On a tie,
     * the first one met in HashMap iteration wins, because only a strictly larger count replaces
     * it.
     */
    private String topLastSaleItem() {
        Map<String, Integer> counts = new HashMap<>();
        for (String value : SchoolEco.DATA.lastSaleItem.values()) {
            if (value != null && !value.isBlank()) {
                counts.merge(value, 1, Integer::sum);
            }
        }
        String best = "None";
        int bestCount = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > bestCount) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return best;
    }

    /**
     * Checks in order: no snapshot; high inflation or an average balance over 100 times the
     * starting money (over 100,000 when players start with 1,000); one player or fewer; otherwise
     * stable.
     */
    private String healthSuggestion(EconomySnapshot snapshot) {
        if (snapshot == null) {
            return "Run a market update for fresh data.";
        }
        if ("HIGH".equalsIgnoreCase(snapshot.inflationLevel) || snapshot.averageBalance > EcoConfig.current().startingMoney * 100L) {
            return "Consider lowering high-volume sell prices or adding money sinks.";
        }
        if (snapshot.playerCount <= 1) {
            return "More player data will make health checks smarter.";
        }
        return "Economy looks stable.";
    }
}

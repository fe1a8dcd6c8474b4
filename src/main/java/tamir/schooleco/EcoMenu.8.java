package tamir.schooleco;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class EcoMenu extends ChestMenu {
    /**
     * Four rows of seven slots inside a 9-wide chest grid, skipping the outer columns and the top
     * and bottom rows. Slots 45 to 53 hold the navigation buttons.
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
    /**
     * Zero-based index of the current content page.
     */
    private int contentPage;
    /**
     * Maps a chest slot to the action string run when that slot is clicked.
     */
    private final Map<Integer, String> actions = new HashMap<>();

    private record ModuleOption(String id, String name, Item icon, String description) {
    }

    private boolean endsWithAny(String value, String... suffixes) {
        for (String suffix : suffixes) {
            if (value.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private CustomShop customShop(String shopId) {
        if (shopId == null || shopId.isBlank()) {
            return null;
        }
        // fixNulls runs before the map is read. The id is normalized because shops are keyed by
        // their normalized id.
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

    private String moduleDisplayName(String module) {
        for (ModuleOption option : MODULE_OPTIONS) {
            if (option.id().equals(module)) {
                return option.name();
            }
        }
        // A module with no matching option is shown by its raw id.
        return module;
    }

    private String balance(String uuidString) {
        // A malformed UUID string, or any failure during the lookup, shows a zero balance.
        try {
            return MoneyUtil.money(SchoolEco.balance(UUID.fromString(uuidString)));
        } catch (Exception ignored) {
            return MoneyUtil.money(0L);
        }
    }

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
        // Only the path is used, so the namespace is dropped. Non-vanilla dimensions that share a
        // path get the same label.
        return SellUtil.cleanName(id);
    }

    private String roleLabel(String role) {
        // A null role and any role other than owner or admin both show as Member.
        return switch (role == null ? "member" : role) {
            case "owner" -> "Owner";
            case "admin" -> "Admin";
            default -> "Member";
        };
    }

    /**
     * Fallback order: the stored name, then a lookup by UUID, then "Unknown".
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

    private Item accentPane() {
        // Keep these groups in step with accentColor so the pane and text colors match. Pages not
        // listed here use lime.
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

    private List<ServerPlayer> onlineTargets() {
        // The list is a copy, so removing the viewer and sorting it does not touch the server's
        // own player list.
        List<ServerPlayer> players = new ArrayList<>(SchoolEco.getServer(owner).getPlayerList().getPlayers());
        players.removeIf(player -> player.getUUID().equals(owner.getUUID()));
        players.sort(Comparator.comparing(player -> player.getName().getString(), String.CASE_INSENSITIVE_ORDER));
        return players;
    }

    private ServerPlayer playerFromUuid(String uuid) {
        try {
            return SchoolEco.getServer(owner).getPlayerList().getPlayer(UUID.fromString(uuid));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Previous sits in slot 45 and Next in slot 53, each only when that page exists. The action
     * has the form "page:<PAGE>:<n>:<payload>", so pagePayload is appended after the third colon.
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

    private void title(int slot, Item item, String name, ChatFormatting color, String... lore) {
        inventory.setItem(slot, menuItem(item, name, color, lore));
    }

    private void button(int slot, Item item, String name, ChatFormatting color, String action, String... lore) {
        inventory.setItem(slot, menuItem(item, name, color, lore));
        // A blank or null action records nothing, so any action already mapped to this slot stays
        // in effect.
        if (action != null && !action.isBlank()) {
            actions.put(slot, action);
        }
    }

    private void backButton(Page target) {
        button(48, Items.ARROW, "Back", ChatFormatting.YELLOW, "open:" + target.name());
    }

    private void closeButton() {
        button(49, Items.BARRIER, "Close", ChatFormatting.RED, "close");
    }

    private static ItemStack menuItem(Item item, String name, ChatFormatting color, String... lore) {
        // A null item shows as a barrier and a null name as empty text.
        ItemStack stack = new ItemStack(item == null ? Items.BARRIER : item);
        Component display = Component.literal(name == null ? "" : name);
        if (color != null) {
            display = Component.literal(name == null ? "" : name).withStyle(color);
        }
        stack.set(DataComponents.CUSTOM_NAME, display);
        // Blank lore lines are dropped. If every line is blank, an empty lore list is still set.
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

    private static boolean ready(String module) {
        if (!SchoolEco.moduleEnabled(module)) {
            return false;
        }
        // A module counts as ready only if it is enabled and also listed here. An enabled module
        // missing from this list still returns false.
        return switch (module) {
            case "economy", "selling", "dynamic_market", "daily_rewards", "bank", "homes", "teleport", "leaderboards", "placeholders", "admin_panel", "backups", "teams", "player_shops", "auction_house", "buy_orders", "jobs", "transaction_history", "economy_health", "hud" -> true;
            default -> false;
        };
    }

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
            // Null means the page needs no module.
            default -> null;
        };
    }

    private static String titleFor(Page page) {
        // There is no default branch, so this switch expression must name every Page constant.
        // Adding a constant without a title will not compile.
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

    private static Item itemFromId(String itemId) {
        Identifier id = Identifier.tryParse(SellUtil.normalizeItemId(itemId));
        if (id == null) {
            return Items.BARRIER;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // Unknown ids and air both show as a barrier so the slot is never empty. registeredItem
        // below returns null instead, so callers can tell a missing item apart.
        return item == null || item == Items.AIR ? Items.BARRIER : item;
    }

    private static Item registeredItem(String itemId) {
        Identifier id = Identifier.tryParse(SellUtil.normalizeItemId(itemId));
        if (id == null) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? null : item;
    }

    private static int maxPage(int totalItems) {
        // Pages are zero-based, 28 items per page. 28 items give max page 0 and 29 give 1. With 0
        // items, (0 - 1) / 28 truncates to 0, so an empty list still has page 0.
        return Math.max(0, (totalItems - 1) / CONTENT_SLOTS.length);
    }

    /**
     * A null or non-numeric value returns 0 instead of throwing, so malformed action payloads fall
     * back to the first page or zero.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    private static long today() {
        // Day numbers follow the server's local midnight, not UTC.
        return LocalDate.now(ZoneId.systemDefault()).toEpochDay();
    }

    // Every seventh streak day pays a bonus; other days grow with the streak up to a cap.
    private static long dailyReward(long streak) {
        if (streak > 0 && streak % 7 == 0) {
            return 3000L;
        }
        // Worked values: streak 0 or 1 pays 500, 2 pays 650, 6 pays 1250 and 8 pays 1400, the cap
        // of 500 + 6 × 150. Streak 7, 14 and so on take the 3000 branch above instead.
        return 500L + Math.max(0, Math.min(6, streak - 1)) * 150L;
    }

    private static long sum(Map<String, Long> values) {
        long total = 0L;
        if (values == null) {
            return total;
        }
        for (Long value : values.values()) {
            // Null and non-positive entries are skipped, so only positive amounts add to the
            // total.
            if (value != null && value > 0) {
                total = StackValueCalculator.addNonNegative(total, value);
            }
        }
        return total;
    }

    private static String onOff(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    private String rankText(ServerPlayer player) {
        int rank = SchoolEco.rank(player.getUUID());
        // A rank of zero or below means the player is unranked.
        return rank <= 0 ? "None" : "#" + rank;
    }

    private String teamName() {
        String teamId = SchoolEco.DATA.playerTeams.get(owner.getStringUUID());
        TeamData team = teamId == null ? null : SchoolEco.DATA.teams.get(teamId);
        return team == null || team.name == null || team.name.isBlank() ? "None" : team.name;
    }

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
            // The strict comparison keeps the first entry seen on a tie. HashMap iteration order
            // is unspecified, so which of the tied items wins is not fixed. With no recorded sales
            // the result is "None".
            if (entry.getValue() > bestCount) {
                best = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return best;
    }

    private String healthSuggestion(EconomySnapshot snapshot) {
        if (snapshot == null) {
            return "Run a market update for fresh data.";
        }
        // The inflation check runs before the player-count check. With a starting balance of 1000,
        // an average above 100000 already counts as high.
        if ("HIGH".equalsIgnoreCase(snapshot.inflationLevel) || snapshot.averageBalance > EcoConfig.current().startingMoney * 100L) {
            return "Consider lowering high-volume sell prices or adding money sinks.";
        }
        if (snapshot.playerCount <= 1) {
            return "More player data will make health checks smarter.";
        }
        return "Economy looks stable.";
    }
}

package tamir.schooleco;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EcoMenu extends ChestMenu {
    private final ServerPlayer owner;
    private int contentPage;
    private final String payload;

    private record ShopItemCategory(String id, String name, net.minecraft.world.item.Item icon, String description) {
    }

    private void handleShopAction(String action) {
        if (!SchoolEco.DATA.shopEnabled) {
            owner.sendSystemMessage(SchoolEco.prefix("The shop is currently disabled on this server."));
            return;
        }
        CustomShop shop = customShop(payload);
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
        // A count above the max stack size is rejected. Because of this, a single empty slot
        // always holds the whole purchase.
        if (purchase.isEmpty() || purchase.getCount() < 1 || purchase.getCount() > purchase.getMaxStackSize()) {
            owner.sendSystemMessage(SchoolEco.prefix("That shop item has invalid stack data."));
            SchoolEco.LOGGER.warn("Rejected invalid stack in shop {} entry {}: {} x{}.", shop.id, index, entry.item.itemId, entry.item.count);
            return;
        }
        if (!canFitPurchase(purchase)) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have enough inventory space for that purchase."));
            return;
        }
        // Payment is taken only after the space check passes, so a full inventory never costs
        // money. A price of 0 skips both the charge here and the refund below.
        if (entry.price > 0 && !CurrencyManager.take(owner.getUUID(), shop.currencyId, entry.price)) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have enough " + shop.currencyId + " for that purchase."));
            return;
        }

        // The snapshot is taken after payment and before delivery. It restores exactly the
        // pre-delivery slots if deliverPurchase throws, and the catch refunds the same price.
        List<ItemStack> snapshot = snapshotMainInventory();
        try {
            deliverPurchase(purchase.copy());
            owner.getInventory().setChanged();
            SchoolEco.recordPurchase(owner, SellUtil.cleanName(entry.item.itemId), entry.item.count, entry.price, shop.currencyId);
            owner.sendSystemMessage(SchoolEco.prefix("Bought " + entry.item.count + "x "
                    + SellUtil.cleanName(entry.item.itemId) + " for "
                    + CurrencyManager.format(shop.currencyId, entry.price) + "."));
            open(owner, Page.SHOP_DETAIL, contentPage, shop.id);
        } catch (RuntimeException e) {
            restoreMainInventory(snapshot);
            if (entry.price > 0) CurrencyManager.add(owner.getUUID(), shop.currencyId, entry.price);
            owner.sendSystemMessage(SchoolEco.prefix("The purchase could not be completed; your payment was refunded."));
            SchoolEco.LOGGER.error("Rolled back failed shop purchase in {} entry {} for {}.", shop.id, index, owner.getName().getString(), e);
        }
    }

    /**
     * Checks only the first 36 slots, the same range deliverPurchase fills. An empty slot counts
     * as a full stack of the purchase; a matching stack counts as its free space. For example,
     * buying 10 with a matching stack of 60 out of 64 leaves 6, and an empty slot then covers the
     * rest.
     */
    private boolean canFitPurchase(ItemStack purchase) {
        int remaining = purchase.getCount();
        int size = Math.min(36, owner.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) {
            ItemStack current = owner.getInventory().getItem(slot);
            if (current.isEmpty()) remaining -= purchase.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(current, purchase)) remaining -= Math.max(0, current.getMaxStackSize() - current.getCount());
            if (remaining <= 0) return true;
        }
        return false;
    }

    /**
     * Fills in the same order the space check assumes: first top up matching stacks, then use
     * empty slots. The purchase stack is consumed as it goes and must be a copy. current.grow
     * changes the inventory stack in place.
     */
    private void deliverPurchase(ItemStack purchase) {
        int size = Math.min(36, owner.getInventory().getContainerSize());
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
                ItemStack placed = purchase.copyWithCount(moved);
                owner.getInventory().setItem(slot, placed);
                purchase.shrink(moved);
            }
        }
        // Leftover items mean the slots changed since canFitPurchase ran. Throwing makes
        // handleShopAction restore the snapshot and refund instead of delivering part of the
        // purchase.
        if (!purchase.isEmpty()) throw new IllegalStateException("Container changed after capacity preflight");
    }

    private List<ItemStack> snapshotMainInventory() {
        List<ItemStack> snapshot = new ArrayList<>();
        int size = Math.min(36, owner.getInventory().getContainerSize());
        for (int slot = 0; slot < size; slot++) snapshot.add(owner.getInventory().getItem(slot).copy());
        return snapshot;
    }

    private void restoreMainInventory(List<ItemStack> snapshot) {
        // The restore is limited to the snapshot length in case the container size differs from
        // when the snapshot was taken.
        int size = Math.min(Math.min(36, owner.getInventory().getContainerSize()), snapshot.size());
        for (int slot = 0; slot < size; slot++) owner.getInventory().setItem(slot, snapshot.get(slot).copy());
        owner.getInventory().setChanged();
    }

    private void handleHomeAction(String action) {
        if (!SchoolEco.moduleEnabled("homes")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        String[] parts = action.split(":");
        // Expects "home:<op>:<number>". Shorter actions and unknown ops are ignored without a
        // message.
        if (parts.length < 3) return;
        int slot = parseInt(parts[2]);
        switch (parts[1]) {
            case "set" -> {
                setHome(slot);
                owner.sendSystemMessage(SchoolEco.prefix("Home " + slot + " set."));
                open(owner, Page.HOMES, 0, "");
            }
            case "go" -> {
                HomePosition home = getHome(slot);
                // The menu closes before the module check, so it closes even when teleport is
                // disabled or the home is unset.
                owner.closeContainer();
                if (!SchoolEco.moduleEnabled("teleport")) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                    return;
                }
                if (home == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("Home " + slot + " is not set."));
                    return;
                }
                TeleportManager.startHome(owner, home);
            }
            case "delete" -> {
                deleteHome(slot);
                owner.sendSystemMessage(SchoolEco.prefix("Home " + slot + " deleted."));
                open(owner, Page.HOMES, 0, "");
            }
        }
    }

    private void handleTeleportAction(String action) {
        if (!SchoolEco.moduleEnabled("teleport")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return;
        }
        // Every teleport action closes the menu first, including unrecognised ones, which do
        // nothing else.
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

    private void handleAdminAction(String action) {
        if (!PermissionUtil.admin(owner.createCommandSourceStack(), "simpleeco.admin")) {
            owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("admin_no_permission")));
            return;
        }
        if (action.startsWith("admin:module:")) {
            String module = action.substring("admin:module:".length());
            EcoConfig.Modules modules = EcoConfig.current().modules;
            // Only ids in MODULE_OPTIONS are toggled, so a crafted action cannot write an
            // arbitrary module key into the config.
            if (MODULE_OPTIONS.stream().noneMatch(option -> option.id().equals(module))) {
                owner.sendSystemMessage(SchoolEco.prefix("Unknown module: " + module + "."));
                return;
            }
            // The click flips the current state. The cleanup below runs only when a module is
            // being disabled.
            boolean enabled = !modules.isEnabled(module);
            if (!EcoConfig.setModuleEnabled(module, enabled)) {
                owner.sendSystemMessage(SchoolEco.prefix("That module could not be updated."));
                return;
            }
            SchoolEco.applyModuleCompatibilityFlags();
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
            open(owner, Page.ADMIN_MODULES, contentPage, "");
            return;
        }
        switch (action) {
            case "admin:save" -> {
                // Every save runs even if an earlier one fails. Only the economy and config
                // results decide the failure message.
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
                    Path backup = BackupManager.createBackup();
                    SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Created backup " + backup.getFileName());
                    owner.sendSystemMessage(SchoolEco.prefix("Created backup: " + backup.getFileName()));
                } catch (IOException e) {
                    owner.sendSystemMessage(SchoolEco.prefix("Backup failed. Check the server console."));
                    e.printStackTrace();
                }
                // The backups page reopens whether the backup succeeded or not.
                open(owner, Page.BACKUPS, 0, "");
            }
            case "admin:help" -> {
                owner.closeContainer();
                EcoCommands.ecoHelp(owner.createCommandSourceStack());
            }
        }
    }

    private void deposit(long requested) {
        // The bank call returns the amount actually moved, which can be smaller than requested. A
        // result of 0 or less means nothing moved, and nothing is logged or saved.
        long amount = SchoolEco.depositToBank(owner.getUUID(), requested);
        if (amount <= 0) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have money to deposit."));
            return;
        }
        SchoolEco.recordTransaction(owner.getName().getString() + " deposited " + MoneyUtil.money(amount) + " into bank");
        SchoolEco.save();
        owner.sendSystemMessage(SchoolEco.prefix("Deposited " + MoneyUtil.money(amount) + "."));
    }

    private void withdraw(long requested) {
        // As with deposit, the returned amount, not the requested one, is reported and logged.
        long amount = SchoolEco.withdrawFromBank(owner.getUUID(), requested);
        if (amount <= 0) {
            owner.sendSystemMessage(SchoolEco.prefix("You do not have bank money to withdraw."));
            return;
        }
        SchoolEco.recordTransaction(owner.getName().getString() + " withdrew " + MoneyUtil.money(amount) + " from bank");
        SchoolEco.save();
        owner.sendSystemMessage(SchoolEco.prefix("Withdrew " + MoneyUtil.money(amount) + "."));
    }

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
        // The streak continues only if the last claim was exactly the previous day; any gap or a
        // first claim resets it to 1. For example, last = today - 1 with a previous streak of 4
        // gives 5.
        long streak = last == today - 1 ? previousStreak + 1 : 1L;
        long reward = dailyReward(streak);
        // The claim day and streak are recorded before the reward is paid, and one save persists
        // both together.
        SchoolEco.DATA.lastDailyClaim.put(key, today);
        SchoolEco.DATA.dailyStreak.put(key, streak);
        SchoolEco.add(owner.getUUID(), reward);
        SchoolEco.recordTransaction(owner.getName().getString() + " claimed daily reward " + MoneyUtil.money(reward));
        SchoolEco.save();
        owner.sendSystemMessage(SchoolEco.prefix("Claimed " + MoneyUtil.money(reward) + ". Streak: " + streak + "."));
        open(owner, Page.DAILY, 0, "");
    }

    private void setHome(int homeNumber) {
        HomePosition position = new HomePosition(owner.level().dimension().identifier().toString(), owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        SchoolEco.DATA.multiHomes.computeIfAbsent(owner.getStringUUID(), key -> new HashMap<>()).put(Integer.toString(homeNumber), position);
        // Home 1 is also mirrored into the single-home map. getHome falls back to it and
        // deleteHome clears it, so both maps stay in step.
        if (homeNumber == 1) SchoolEco.DATA.homes.put(owner.getStringUUID(), position);
        SchoolEco.save();
    }

    private HomePosition getHome(int homeNumber) {
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(owner.getStringUUID());
        HomePosition home = homes == null ? null : homes.get(Integer.toString(homeNumber));
        // Only home 1 has a fallback. A missing entry in multiHomes for any other number returns
        // null.
        if (home == null && homeNumber == 1) home = SchoolEco.DATA.homes.get(owner.getStringUUID());
        return home;
    }

    private void deleteHome(int homeNumber) {
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(owner.getStringUUID());
        if (homes != null) homes.remove(Integer.toString(homeNumber));
        if (homeNumber == 1) SchoolEco.DATA.homes.remove(owner.getStringUUID());
        SchoolEco.save();
    }

    private void payAmountButton(int slot, ServerPlayer target, long amount) {
        long wallet = SchoolEco.balance(owner.getUUID());
        long max = EcoConfig.current().maxPaymentAmount;
        // A disabled button gets a null action, so clicking it does nothing. Zero, more than the
        // wallet, or more than the configured maximum all disable it.
        boolean canPay = amount > 0 && amount <= wallet && amount <= max;
        button(slot, canPay ? Items.EMERALD : EcoItems.dye("gray"), MoneyUtil.money(amount), canPay ? ChatFormatting.GREEN : ChatFormatting.GRAY,
                canPay ? "pay:amount:" + target.getStringUUID() + ":" + amount : null,
                "To: " + target.getName().getString(),
                canPay ? "Click to confirm." : "Unavailable with current wallet or limit.");
    }

    private List<TeamData> teamInvites() {
        // Data is normalised before reading, so team.invites can be checked directly. Null teams
        // are skipped.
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

    private List<CustomShop> sortedShops() {
        SchoolEco.DATA.fixNulls();
        List<CustomShop> shops = new ArrayList<>(SchoolEco.DATA.customShops.values());
        // fix runs before the null removal, so the loop has to skip null entries itself.
        for (CustomShop shop : shops) if (shop != null) shop.fix();
        shops.removeIf(nullShop -> nullShop == null);
        shops.sort(Comparator.comparing(sorted -> sorted.name, String.CASE_INSENSITIVE_ORDER));
        return shops;
    }

    private ShopItemCategory shopItemCategory(String id) {
        if (id != null) {
            for (ShopItemCategory category : SHOP_ITEM_CATEGORIES) {
                if (category.id().equals(id)) return category;
            }
        }
        // A null or unknown id falls back to the first category instead of failing.
        return SHOP_ITEM_CATEGORIES.getFirst();
    }

    private List<Item> shopItems(String category) {
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == null || item == Items.AIR) continue;
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (matchesShopCategory(category, item, id)) items.add(item);
        }
        // Items are sorted by display name ignoring case, with ties broken by full registry id, so
        // the order is the same on every call.
        items.sort(Comparator.comparing(sortedItem -> SellUtil.cleanName(BuiltInRegistries.ITEM.getKey(sortedItem).toString()), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(sortedItem -> BuiltInRegistries.ITEM.getKey(sortedItem).toString()));
        return items;
    }

    private boolean matchesShopCategory(String category, Item item, String id) {
        // If the id has no ':', indexOf returns -1 and the whole id becomes the path.
        String path = id.substring(id.indexOf(':') + 1);
        // Categories overlap because the tests match substrings. For example, a path ending in
        // "_spawn_egg" contains "egg" and so also counts as food. An unknown category matches
        // every item.
        return switch (category) {
            case "blocks" -> item instanceof BlockItem;
            case "tools" -> isTool(path);
            case "combat" -> isCombat(path);
            case "redstone" -> isRedstoneOrTransport(path);
            case "food" -> isFoodOrFarming(path, id);
            case "spawn_eggs" -> path.endsWith("_spawn_egg");
            // misc is the complement of all the other tests, so an item lands here only if no
            // other category claims it.
            case "misc" -> !(item instanceof BlockItem)
                    && !isFoodOrFarming(path, id)
                    && !isTool(path)
                    && !isCombat(path)
                    && !isRedstoneOrTransport(path)
                    && !path.endsWith("_spawn_egg");
            default -> true;
        };
    }

    private boolean isFoodOrFarming(String path, String id) {
        return EconomyBotConfig.categoryFor(id).equals("farming") || containsAny(path,
                "apple", "bread", "beef", "pork", "chicken", "mutton", "rabbit", "fish", "salmon", "cod", "stew", "soup",
                "cookie", "cake", "pie", "carrot", "potato", "beetroot", "melon", "pumpkin", "berry", "seed", "wheat",
                "egg", "honey", "milk");
    }

    private boolean isTool(String path) {
        return endsWithAny(path, "_pickaxe", "_axe", "_shovel", "_hoe", "_shears", "_fishing_rod", "_brush", "_flint_and_steel")
                || containsAny(path, "bucket", "compass", "clock", "spyglass", "lead");
    }

    private boolean isCombat(String path) {
        return endsWithAny(path, "_sword", "_helmet", "_chestplate", "_leggings", "_boots", "_horse_armor")
                || containsAny(path, "bow", "crossbow", "arrow", "shield", "trident", "mace");
    }

    private boolean isRedstoneOrTransport(String path) {
        return containsAny(path, "redstone", "repeater", "comparator", "piston", "observer", "hopper", "dispenser", "dropper",
                "rail", "minecart", "boat", "chest_boat", "furnace_minecart");
    }

    private boolean containsAny(String value, String... fragments) {
        // Matches anywhere in the value and stops at the first hit. An empty fragment list returns
        // false.
        for (String fragment : fragments) if (value.contains(fragment)) return true;
        return false;
    }
}

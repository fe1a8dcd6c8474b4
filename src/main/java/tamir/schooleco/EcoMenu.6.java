package tamir.schooleco;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Chest menu whose buttons send string actions back here. The owner is the only player it acts
 * for. The page and payload identify what is shown, and contentPage is the current list page
 * within it.
 */
public class EcoMenu extends ChestMenu {
    private final ServerPlayer owner;
    private final Page page;
    private int contentPage;
    private final String payload;

    /**
     * Actions are routed by exact name or by prefix. Only "close" is matched in the switch;
     * everything else falls through to the prefix chain. Anything unmatched is reported to the
     * player and logged with the page it came from.
     */
    private void handleAction(String action) throws CommandSyntaxException {
        switch (action) {
            case "close" -> owner.closeContainer();
            default -> {
                if (action.startsWith("open:")) {
                    // "open:NAME[:payload]" is split at the first colon only, so the payload may
                    // itself contain colons. For example, "open:PRICE_EDIT:minecraft:stone" opens
                    // PRICE_EDIT with payload "minecraft:stone". Page.valueOf throws if NAME is
                    // not a Page constant.
                    String payload = action.substring("open:".length());
                    String pageName = payload;
                    String nextPayload = "";
                    int colon = payload.indexOf(':');
                    if (colon >= 0) {
                        pageName = payload.substring(0, colon);
                        nextPayload = payload.substring(colon + 1);
                    }
                    open(owner, Page.valueOf(pageName), 0, nextPayload);
                } else if (action.startsWith("page:")) {
                    // The limit of 4 keeps any colons inside the payload. For example,
                    // "page:SHOPS:2:a:b" gives parts {"page", "SHOPS", "2", "a:b"}.
                    String[] parts = action.split(":", 4);
                    Page target = Page.valueOf(parts[1]);
                    int nextPage = parseInt(parts[2]);
                    String nextPayload = parts.length > 3 ? parts[3] : "";
                    // Paging within the same page and payload only redraws this menu, clamping a
                    // negative page to 0. A different target or payload opens a fresh menu with
                    // nextPage passed as given.
                    if (target == page && Objects.equals(nextPayload, payload)) {
                        contentPage = Math.max(0, nextPage);
                        draw();
                    } else {
                        open(owner, target, nextPage, nextPayload);
                    }
                } else if (action.equals("balance")) {
                    // These commands close the menu first, then run as the owner's own command
                    // source, so they behave like the typed command.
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
                    // The module check comes before the menu is closed, so a disabled feature
                    // leaves the menu open.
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
                    if (!SchoolEco.moduleEnabled("hud")) {
                        SidebarManager.clear(owner);
                        owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
                        return;
                    }
                    // Any "hud:" action not ending in ":on" turns the HUD off. The flag is saved
                    // before the sidebar is refreshed or cleared.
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
                    // Running the market update needs both the module and the admin node. Only a
                    // successful run is recorded as an admin action.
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
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("menu_action_failed")));
                    SchoolEco.LOGGER.warn("Unknown menu action {} for {} on page {}.", action, owner.getName().getString(), page);
                }
            }
        }
    }

    /**
     * "creator:start" needs the shop permission and begins a draft. Every other creator action
     * requires a live draft, otherwise the menu closes.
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
            // From here on the payload carries the chosen category id, so the item, details and
            // review pages all return to the same category.
            String category = shopItemCategory(action.substring("creator:category:".length())).id();
            open(owner, Page.SHOP_CREATE_ITEMS, 0, category);
        } else if (action.startsWith("creator:item:")) {
            String itemId = action.substring("creator:item:".length());
            if (!ShopCreationManager.selectItem(owner, itemId)) {
                owner.sendSystemMessage(SchoolEco.prefix("That item is no longer registered."));
                // Reopens on the current contentPage so the player keeps their place in the item
                // list.
                open(owner, Page.SHOP_CREATE_ITEMS, contentPage, shopItemCategory(payload).id());
                return;
            }
            open(owner, Page.SHOP_CREATE_DETAILS, 0, shopItemCategory(payload).id());
        } else if (action.startsWith("creator:amount:")) {
            String value = action.substring("creator:amount:".length());
            if (value.equals("custom")) {
                ShopValueMenu.open(owner, ShopValueMenu.Field.AMOUNT, payload);
            } else {
                // "max" sets the amount outright. Any other value is a signed delta added to the
                // draft amount.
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
                ShopCreationManager.Draft draft = ShopCreationManager.draft(owner);
                // "free" zeroes the price by adjusting it by minus the current draft price.
                if (draft != null) ShopCreationManager.adjustPrice(owner, -draft.price());
            } else {
                ShopCreationManager.adjustPrice(owner, parseLong(value));
            }
            open(owner, Page.SHOP_CREATE_DETAILS, 0, payload);
        } else if (action.equals("creator:review")) {
            open(owner, Page.SHOP_CREATE_REVIEW, 0, payload);
        } else if (action.equals("creator:save")) {
            ShopCreationManager.save(owner);
        } else if (action.equals("creator:cancel")) {
            ShopCreationManager.cancel(owner);
            owner.sendSystemMessage(SchoolEco.prefix("Shop draft cancelled."));
            open(owner, Page.SHOPS, 0, "");
        }
    }

    /**
     * "show" and "item" need no permission. All other price actions require the admin node and
     * edit the item named by this menu's payload.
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
        // Barrier and air are never priced, so these return before anything is written or
        // recorded.
        if (item == Items.BARRIER || item == Items.AIR) return;
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        long current = PriceManager.getPrice(item);
        // next starts at the current price, so an unrecognised price action still rewrites and
        // logs the unchanged price.
        long next = current;
        if (action.startsWith("price:delta:")) {
            // The result is floored at 0. For example, a current price of 50 with
            // "price:delta:-100" gives 0.
            next = Math.max(0, current + parseLong(action.substring("price:delta:".length())));
        } else if (action.equals("price:set:0")) {
            next = 0;
        } else if (action.equals("price:base")) {
            next = PriceManager.getBasePrice(id);
        }
        PriceManager.setPrice(item, next);
        SchoolEco.recordAdminAction(owner.createCommandSourceStack(), "Set " + id + " price to " + MoneyUtil.money(next));
        open(owner, Page.PRICE_EDIT, 0, id);
    }

    /**
     * Format is "bank:<op>:<amount|all>". Any op other than "deposit" is treated as a withdrawal.
     * "all" is passed as Long.MAX_VALUE instead of a computed balance.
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
        open(owner, Page.BANK, 0, "");
    }

    /**
     * Payment is a three-step flow: "target" picks a player, "amount" builds the confirm payload,
     * and "confirm" pays. Unknown steps are ignored.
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
                // The confirm page payload is "<uuid>|<amount>". For example,
                // "pay:amount:<uuid>:250" gives "<uuid>|250".
                open(owner, Page.PAY_CONFIRM, 0, parts[2] + "|" + amount);
            }
            case "confirm" -> {
                if (parts.length < 4) return;
                // Nothing from the earlier steps is trusted here. Online status, self-payment, the
                // amount range and the balance are all checked again at confirm time.
                ServerPlayer target = playerFromUuid(parts[2]);
                long amount = parseLong(parts[3]);
                if (target == null) {
                    owner.sendSystemMessage(SchoolEco.prefix("That player is no longer online."));
                    open(owner, Page.PAY_PLAYERS, 0, "");
                    return;
                }
                if (owner.getUUID().equals(target.getUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("pay_self")));
                    open(owner, Page.PAY_PLAYERS, 0, "");
                    return;
                }
                // Valid amounts are 1 to maxPaymentAmount inclusive. Failures return to the amount
                // page for the same target.
                if (amount <= 0 || amount > EcoConfig.current().maxPaymentAmount) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("invalid_amount")));
                    open(owner, Page.PAY_AMOUNT, 0, target.getStringUUID());
                    return;
                }
                // The payer's message is only sent after transfer reports success. On failure no
                // money is moved by this method.
                if (!SchoolEco.transfer(owner, target, amount)) {
                    owner.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_enough_money")));
                    open(owner, Page.PAY_AMOUNT, 0, target.getStringUUID());
                    return;
                }
                owner.sendSystemMessage(SchoolEco.prefix("Paid " + target.getName().getString() + " " + MoneyUtil.money(amount) + "."));
                target.sendSystemMessage(SchoolEco.prefix(owner.getName().getString() + " paid you " + MoneyUtil.money(amount) + "."));
                open(owner, Page.ECONOMY, 0, "");
            }
        }
    }

    /**
     * "friend:chatoff" has no target. All other friend actions are "friend:<op>:<uuid>".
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
                // Adding yourself only sends a message and leaves the menu as it is.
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
                // The request is stored on the target's profile. The contains check keeps repeated
                // clicks from adding duplicates, though both players are still messaged each time.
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
                // Accepting looks for the request on the owner's own profile, which is where the
                // sender's "add" put it.
                if (!profile.requests.contains(targetUuid)) {
                    owner.sendSystemMessage(SchoolEco.prefix("No request from that player."));
                    open(owner, Page.FRIENDS, 0, "");
                    return;
                }
                SocialManager.addFriendship(owner.getStringUUID(), targetUuid);
                owner.sendSystemMessage(SchoolEco.prefix("You are now friends with " + SchoolEco.nameFor(targetUuid) + "."));
                // The new friend is only notified if they are online. The friendship is added
                // either way.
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
                // Friend chat and team chat are exclusive. Setting a private target clears team
                // chat mode, and the team toggle does the reverse.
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
            // Toggles the stored flag. A missing entry counts as off, and turning it off removes
            // the entry rather than storing false.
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
            // The menu is closed before any check, so every outcome is shown in chat.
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
                // A player with any entry in playerTeams cannot be invited.
                if (SchoolEco.DATA.playerTeams.containsKey(target.getStringUUID())) {
                    owner.sendSystemMessage(SchoolEco.prefix("That player is already in a team."));
                    open(owner, Page.TEAM_INVITE_PLAYERS, 0, "");
                    return;
                }
                // The size limit is checked both when inviting and when accepting, because the
                // team may fill up between the two.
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
                // The team id from the action is normalised before lookup, so it must match the
                // stored key form.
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
                // Joining updates the invite list, members, role and playerTeams index together
                // and then saves once. Leaving any of these out would make team and player records
                // disagree.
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
}

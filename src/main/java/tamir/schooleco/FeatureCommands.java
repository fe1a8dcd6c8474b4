/*
 * Registers chat-command trees for player shops, teams, friends and extra currencies, and holds
 * the handler behind each command node. Each root builder gates its whole tree with a
 * PermissionUtil player check, plus a module switch for shops and teams, and adds admin checks on
 * individual branches. Handlers read and change the shared SchoolEco.DATA store, such as the shop,
 * team, player-to-team, chat-mode and currency maps, and most call SchoolEco.save() right after a
 * change. Each handler returns 1 when the command took effect and 0 after telling the player why
 * it was refused. Several handlers call fixNulls() or fix() before reading, so that collections
 * they touch are prepared first.
 */
package tamir.schooleco;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * All members are static, and the class keeps no state of its own; everything it changes lives in
 * SchoolEco.DATA or is handed to the manager classes.
 */
public class FeatureCommands {
    /**
     * Must run before the server builds its command dispatcher, because the trees are added only
     * inside the Fabric registration callback and never registered directly.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The same builder runs once per literal, so "market" and "makret" get identical
            // trees; the literal is also passed to openShopMenu, so each spelling reports its own
            // name.
            dispatcher.register(marketRoot("market"));
            dispatcher.register(marketRoot("makret"));
            dispatcher.register(teamRoot());
            // Like the market pair, "friend" and "friends" are built by one method and accept
            // exactly the same subcommands.
            dispatcher.register(friendRoot("friend"));
            dispatcher.register(friendRoot("friends"));
            dispatcher.register(currencyRoot());
            dispatcher.register(shardsRoot());

            SchoolEco.LOGGER.info("Registered Simple Eco feature commands: market (plus legacy makret), team, friend/friends, currency, and shards.");
        });
    }

    /**
     * The root needs the player shop permission and an enabled "player_shops" module. Every branch
     * except list and open also needs the shop admin permission, on top of the root check. For
     * additem, price must be at least 0 and amount is optional between 1 and 64. When amount is
     * left out, the handler receives 0, which marketAddItem reads as "use the held stack's count".
     * The removeitem index starts at 1 and the handler turns it into a list position.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> marketRoot(String name) {
        return Commands.literal(name)
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.shop") && SchoolEco.moduleEnabled("player_shops"))
                .executes(ctx -> EcoCommands.openShopMenu(ctx.getSource(), name))
                .then(Commands.literal("list")
                        .executes(ctx -> marketList(ctx.getSource())))
                .then(Commands.literal("open")
                        .then(Commands.argument("shop", StringArgumentType.word())
                                .executes(ctx -> marketOpenShop(ctx.getSource(), StringArgumentType.getString(ctx, "shop")))))
                .then(Commands.literal("create")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.shops"))
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> marketCreate(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("delete")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.shops"))
                        .then(Commands.argument("shop", StringArgumentType.word())
                                .executes(ctx -> marketDelete(ctx.getSource(), StringArgumentType.getString(ctx, "shop")))))
                .then(Commands.literal("currency")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.shops"))
                        .then(Commands.argument("shop", StringArgumentType.word())
                                .then(Commands.argument("currency", StringArgumentType.word())
                                        .executes(ctx -> marketCurrency(ctx.getSource(), StringArgumentType.getString(ctx, "shop"), StringArgumentType.getString(ctx, "currency"))))))
                .then(Commands.literal("additem")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.shops"))
                        .then(Commands.argument("shop", StringArgumentType.word())
                                .then(Commands.argument("price", LongArgumentType.longArg(0))
                                        .executes(ctx -> marketAddItem(ctx.getSource(), StringArgumentType.getString(ctx, "shop"), LongArgumentType.getLong(ctx, "price"), 0))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> marketAddItem(ctx.getSource(), StringArgumentType.getString(ctx, "shop"), LongArgumentType.getLong(ctx, "price"), IntegerArgumentType.getInteger(ctx, "amount")))))))
                .then(Commands.literal("removeitem")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.shops"))
                        .then(Commands.argument("shop", StringArgumentType.word())
                                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                                        .executes(ctx -> marketRemoveItem(ctx.getSource(), StringArgumentType.getString(ctx, "shop"), IntegerArgumentType.getInteger(ctx, "index"))))));
    }

    /**
     * The root needs the team permission and an enabled "teams" module. Running the bare command
     * or "menu" opens the team menu. When "accept" and "deny" have no team argument, they act on
     * the first invite found. Only "maxplayers" needs admin rights, and "money add" takes amounts
     * from 1 upward.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> teamRoot() {
        return Commands.literal("team")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.team") && SchoolEco.moduleEnabled("teams"))
                .executes(ctx -> openTeam(ctx.getSource()))
                .then(Commands.literal("menu")
                        .executes(ctx -> openTeam(ctx.getSource())))
                .then(Commands.literal("info")
                        .executes(ctx -> teamStatus(ctx.getSource())))
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> teamCreate(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> teamInvite(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("accept")
                        .executes(ctx -> teamAcceptAny(ctx.getSource()))
                        .then(Commands.argument("team", StringArgumentType.word())
                                .executes(ctx -> teamAccept(ctx.getSource(), StringArgumentType.getString(ctx, "team")))))
                .then(Commands.literal("deny")
                        .executes(ctx -> teamDenyAny(ctx.getSource()))
                        .then(Commands.argument("team", StringArgumentType.word())
                                .executes(ctx -> teamDeny(ctx.getSource(), StringArgumentType.getString(ctx, "team")))))
                .then(Commands.literal("leave")
                        .executes(ctx -> teamLeave(ctx.getSource())))
                .then(Commands.literal("disband")
                        .executes(ctx -> teamDisband(ctx.getSource())))
                .then(Commands.literal("home")
                        .then(Commands.literal("set")
                                .executes(ctx -> teamSetHome(ctx.getSource())))
                        .then(Commands.literal("go")
                                .executes(ctx -> teamHome(ctx.getSource()))))
                .then(Commands.literal("chat")
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> teamChat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))))
                .then(Commands.literal("chatmode")
                        .then(Commands.literal("on")
                                .executes(ctx -> teamChatMode(ctx.getSource(), true)))
                        .then(Commands.literal("off")
                                .executes(ctx -> teamChatMode(ctx.getSource(), false))))
                .then(Commands.literal("money")
                        .then(Commands.literal("add")
                                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> teamMoneyAdd(ctx.getSource(), LongArgumentType.getLong(ctx, "amount"))))))
                .then(Commands.literal("top")
                        .executes(ctx -> teamTop(ctx.getSource())))
                .then(Commands.literal("maxplayers")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin"))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> teamMaxPlayers(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))));
    }

    /**
     * Unlike the market and team roots, this one checks no module switch, so friend commands stay
     * available whenever the player holds the friend permission.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> friendRoot(String name) {
        // Under "chat", the literal "off" sits beside a player argument, so "chat off" turns
        // private chat off and "chat <player>" turns it on with that friend.
        return Commands.literal(name)
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.friend"))
                .executes(ctx -> openFriends(ctx.getSource()))
                .then(Commands.literal("menu")
                        .executes(ctx -> openFriends(ctx.getSource())))
                .then(Commands.literal("add")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> friendAdd(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("accept")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> friendAccept(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> friendRemove(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("list")
                        .executes(ctx -> friendList(ctx.getSource())))
                .then(Commands.literal("chat")
                        .then(Commands.literal("off")
                                .executes(ctx -> friendChatOff(ctx.getSource())))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> friendChat(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("msg")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("message", StringArgumentType.greedyString())
                                        .executes(ctx -> friendMessage(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), StringArgumentType.getString(ctx, "message"))))));
    }

    /**
     * The root has no executes of its own, so a bare /currency only fails with a usage error.
     * Create and symbol need the general admin node, give, take and set need the balance node, and
     * the afk branch needs the inflation node. Give and take require at least 1, set allows 0, and
     * the AFK interval cannot go below 10 seconds.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> currencyRoot() {
        return Commands.literal("currency")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.currency"))
                .then(Commands.literal("create")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin"))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> currencyCreate(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "name"))))))
                .then(Commands.literal("symbol")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin"))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("symbol", StringArgumentType.word())
                                        .executes(ctx -> currencySymbol(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "symbol"))))))
                .then(Commands.literal("give")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.balance"))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> currencyGive(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), StringArgumentType.getString(ctx, "id"), LongArgumentType.getLong(ctx, "amount")))))))
                .then(Commands.literal("take")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.balance"))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> currencyTake(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), StringArgumentType.getString(ctx, "id"), LongArgumentType.getLong(ctx, "amount")))))))
                .then(Commands.literal("set")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.balance"))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                                .executes(ctx -> currencySet(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), StringArgumentType.getString(ctx, "id"), LongArgumentType.getLong(ctx, "amount")))))))
                .then(Commands.literal("afk")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.inflation"))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.literal("on")
                                        .executes(ctx -> currencyAfk(ctx.getSource(), StringArgumentType.getString(ctx, "id"), true)))
                                .then(Commands.literal("off")
                                        .executes(ctx -> currencyAfk(ctx.getSource(), StringArgumentType.getString(ctx, "id"), false)))
                                .then(Commands.literal("amount")
                                        .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> currencyAfkAmount(ctx.getSource(), StringArgumentType.getString(ctx, "id"), LongArgumentType.getLong(ctx, "amount")))))
                                .then(Commands.literal("seconds")
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(10))
                                                .executes(ctx -> currencyAfkSeconds(ctx.getSource(), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "seconds")))))))
                .then(Commands.literal("balance")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> currencyBalance(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("list")
                        .executes(ctx -> currencyList(ctx.getSource())));
    }

    /**
     * A shortcut that shows the balance of the currency with id "shards". It uses the currency
     * permission and, if no such currency exists, replies with the same "Currency not found." as
     * /currency balance.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> shardsRoot() {
        return Commands.literal("shards")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.currency"))
                .executes(ctx -> currencyBalance(ctx.getSource(), "shards"))
                .then(Commands.literal("balance")
                        .executes(ctx -> currencyBalance(ctx.getSource(), "shards")));
    }

    /**
     * Finds the shop through shop(), which normalizes the id and runs fix() on the match, then
     * returns whether EcoMenu managed to open it.
     */
    private static int marketOpenShop(CommandSourceStack source, String shopId) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException when the sender is not a player
        // (for example the console); this is why every handler declares that exception.
        ServerPlayer player = source.getPlayerOrException();
        CustomShop shop = shop(shopId);
        if (shop == null) {
            SchoolEco.msg(player, "Shop not found.");
            return 0;
        }

        // Passes the stored shop.id rather than the typed text, so the menu always gets the
        // normalized key.
        return EcoMenu.openShop(player, shop.id) ? 1 : 0;
    }

    /**
     * Sends the "Opening" notice only when EcoMenu reports that the menu opened, and returns 1 or
     * 0 to match.
     */
    private static int openFriends(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean opened = EcoMenu.openFriends(player);
        if (opened) {
            player.sendSystemMessage(SchoolEco.prefix("Opening the Simple Eco friends menu..."));
        }
        return opened ? 1 : 0;
    }

    private static int openTeam(CommandSourceStack source) throws CommandSyntaxException {
        return EcoMenu.openTeam(source.getPlayerOrException()) ? 1 : 0;
    }

    /**
     * Lists each shop as "id (name, currency …)", sorted by display name through sortedShops().
     */
    private static int marketList(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // fixNulls() runs before isEmpty() so the map is prepared before it is read.
        SchoolEco.DATA.fixNulls();
        if (SchoolEco.DATA.customShops.isEmpty()) {
            SchoolEco.msg(player, "No custom shops exist yet.");
            return 0;
        }

        player.sendSystemMessage(Component.literal("Custom shops:"));
        for (CustomShop shop : sortedShops()) {
            player.sendSystemMessage(Component.literal("- " + shop.id + " (" + shop.name + ", currency " + shop.currencyId + ")"));
        }
        return 1;
    }

    /**
     * Builds a shop whose key comes from its name. For example, "My Shop!" goes through
     * normalizeId to "my_shop". If that key is taken, uniqueShopId adds a counter suffix. The new
     * shop starts with no items and uses the built-in "money" currency.
     */
    private static int marketCreate(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.fixNulls();
        String id = uniqueShopId(normalizeId(name));
        CustomShop shop = new CustomShop();
        shop.id = id;
        // Keeps the typed text as the display name and falls back to the generated id only when
        // the name is blank.
        shop.name = name == null || name.isBlank() ? id : name;
        shop.currencyId = "money";
        // The map key is the generated id, not the display name, so delete, open and every admin
        // branch must be given the id shown by /market list.
        SchoolEco.DATA.customShops.put(id, shop);
        SchoolEco.save();

        SchoolEco.msg(player, "Created shop " + shop.name + " with id " + shop.id + ".");
        return 1;
    }

    /**
     * Removes by CurrencyManager.normalize(shopId), the same key form that shop() uses. Save runs
     * only when something was actually removed.
     */
    private static int marketDelete(CommandSourceStack source, String shopId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CustomShop removed = SchoolEco.DATA.customShops.remove(CurrencyManager.normalize(shopId));
        if (removed == null) {
            SchoolEco.msg(player, "Shop not found.");
            return 0;
        }

        SchoolEco.save();
        SchoolEco.msg(player, "Deleted shop " + removed.name + ".");
        return 1;
    }

    /**
     * Only a currency that CurrencyManager.exists accepts can be assigned, and the normalized id
     * is stored so it matches the currency's key.
     */
    private static int marketCurrency(CommandSourceStack source, String shopId, String currencyId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CustomShop shop = shop(shopId);
        if (shop == null) {
            SchoolEco.msg(player, "Shop not found.");
            return 0;
        }

        String currency = CurrencyManager.normalize(currencyId);
        if (!CurrencyManager.exists(currency)) {
            SchoolEco.msg(player, "Currency not found. Use /currency create first.");
            return 0;
        }

        shop.currencyId = currency;
        // fix() runs after the change, as after every edit to a shop in this file.
        shop.fix();
        SchoolEco.save();
        SchoolEco.msg(player, "Shop currency set to " + currency + ".");
        return 1;
    }

    /**
     * Stores a copy of the main-hand stack as a new shop entry at the given price. The held item
     * stays in the player's hand. Amount 0 only comes from the form without an amount and means
     * "keep the held count": holding 16 with no amount stores 16, while "additem shop 5 3" stores
     * 3 whatever is held. The entry is appended, so its removeitem index is the new list size.
     */
    private static int marketAddItem(CommandSourceStack source, String shopId, long price, int amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CustomShop shop = shop(shopId);
        if (shop == null) {
            SchoolEco.msg(player, "Shop not found.");
            return 0;
        }

        ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (hand.isEmpty()) {
            SchoolEco.msg(player, "Hold the item you want to add to the shop.");
            return 0;
        }

        // Working on a copy keeps setCount from changing the stack in the player's hand.
        ItemStack copy = hand.copy();
        copy.setCount(amount <= 0 ? hand.getCount() : amount);

        CustomShopItem item = new CustomShopItem();
        item.item = SimpleStack.from(copy);
        item.price = price;
        item.fix();
        shop.items.add(item);
        SchoolEco.save();

        // The price is formatted in the shop's own currency, so the message follows whatever
        // /market currency last set.
        SchoolEco.msg(player, "Added item to " + shop.name + " for " + CurrencyManager.format(shop.currencyId, price) + ".");
        return 1;
    }

    /**
     * One condition covers both a missing shop and an index outside 1..size, so both give the same
     * message.
     */
    private static int marketRemoveItem(CommandSourceStack source, String shopId, int index) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CustomShop shop = shop(shopId);
        if (shop == null || index < 1 || index > shop.items.size()) {
            SchoolEco.msg(player, "Shop item not found.");
            return 0;
        }

        // index - 1 is an int, so List.remove(int) removes by position. Later items move down one
        // place, so their removeitem indexes shift after each removal.
        shop.items.remove(index - 1);
        SchoolEco.save();
        SchoolEco.msg(player, "Removed item #" + index + " from " + shop.name + ".");
        return 1;
    }

    /**
     * Sends a request by adding the sender's UUID to the target's request list, which is where
     * friendAccept later looks. Comparing UUIDs blocks self-requests. Existing friends are
     * refused.
     */
    private static int friendAdd(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (player.getUUID().equals(target.getUUID())) {
            SchoolEco.msg(player, "You cannot add yourself.");
            return 0;
        }

        String playerUuid = player.getStringUUID();
        String targetUuid = target.getStringUUID();
        if (SocialManager.areFriends(playerUuid, targetUuid)) {
            SchoolEco.msg(player, "You are already friends.");
            return 0;
        }

        FriendProfile targetProfile = SocialManager.profile(targetUuid);
        // The contains check stops duplicate entries. A repeated request still notifies both
        // players and returns 1, but it does not save again.
        if (!targetProfile.requests.contains(playerUuid)) {
            targetProfile.requests.add(playerUuid);
            SchoolEco.save();
        }

        SchoolEco.msg(player, "Friend request sent to " + target.getName().getString() + ".");
        SchoolEco.msg(target, player.getName().getString() + " sent you a friend request. Open the Friends menu to accept it.");
        return 1;
    }

    /**
     * Looks in the accepting player's own request list for the other player's UUID, so only the
     * player who received a request can accept it. SocialManager.addFriendship does all of the
     * pairing work.
     */
    private static int friendAccept(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String playerUuid = player.getStringUUID();
        String targetUuid = target.getStringUUID();
        FriendProfile profile = SocialManager.profile(playerUuid);
        if (!profile.requests.contains(targetUuid)) {
            SchoolEco.msg(player, "No request from that player.");
            return 0;
        }

        SocialManager.addFriendship(playerUuid, targetUuid);
        SchoolEco.msg(player, "You are now friends with " + target.getName().getString() + ".");
        SchoolEco.msg(target, player.getName().getString() + " accepted your friend request.");
        return 1;
    }

    /**
     * Calls removeFriendship without first checking that the two are friends. Both players get the
     * removal message either way, and the result is always 1.
     */
    private static int friendRemove(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SocialManager.removeFriendship(player.getStringUUID(), target.getStringUUID());
        SchoolEco.msg(player, "Removed " + target.getName().getString() + " from your friends.");
        SchoolEco.msg(target, player.getName().getString() + " removed you from their friends.");
        return 1;
    }

    /**
     * Prints the friend count and then one line per stored UUID. The name is shown when findPlayer
     * resolves the UUID on this server, and the raw UUID string otherwise.
     */
    private static int friendList(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FriendProfile profile = SocialManager.profile(player.getStringUUID());
        player.sendSystemMessage(Component.literal("Friends: " + profile.friends.size()));
        for (String uuid : profile.friends) {
            ServerPlayer friend = SocialManager.findPlayer(source.getServer(), uuid);
            player.sendSystemMessage(Component.literal("- " + (friend == null ? uuid : friend.getName().getString())));
        }
        return 1;
    }

    /**
     * Points the player's chat at one friend. Since privateChatTargets maps one player to one
     * target, a later call replaces the earlier friend.
     */
    private static int friendChat(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!SocialManager.areFriends(player.getStringUUID(), target.getStringUUID())) {
            SchoolEco.msg(player, "You must be friends first.");
            return 0;
        }

        SchoolEco.DATA.privateChatTargets.put(player.getStringUUID(), target.getStringUUID());
        // Turning on private chat clears team chat mode. teamChatMode does the reverse, so a
        // player is never left in both modes by these commands.
        SchoolEco.DATA.teamChatMode.remove(player.getStringUUID());
        SchoolEco.save();
        SchoolEco.msg(player, "Friend chat enabled with " + target.getName().getString() + ". Use the Friends menu to turn it off.");
        return 1;
    }

    /**
     * Always succeeds and saves, even when no private chat target was set.
     */
    private static int friendChatOff(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.privateChatTargets.remove(player.getStringUUID());
        SchoolEco.save();
        SchoolEco.msg(player, "Friend chat disabled.");
        return 1;
    }

    /**
     * Sends a single message without switching chat modes. The friendship check is the only gate
     * here; delivery and formatting are left to SocialManager.sendPrivate.
     */
    private static int friendMessage(CommandSourceStack source, ServerPlayer target, String message) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!SocialManager.areFriends(player.getStringUUID(), target.getStringUUID())) {
            SchoolEco.msg(player, "You must be friends first.");
            return 0;
        }

        SocialManager.sendPrivate(player, target, message);
        return 1;
    }

    /**
     * Reports the member count and the team bank formatted with MoneyUtil.money. The bank only
     * grows through teamMoneyAdd in this class.
     */
    private static int teamStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null) {
            SchoolEco.msg(player, "You are not in a team. Use /team create <name>.");
            return 0;
        }

        SchoolEco.msg(player, "Team " + team.name + " has " + team.members.size() + " members and " + MoneyUtil.money(team.bank) + " banked.");
        return 1;
    }

    /**
     * Creates a team led by the caller. The team is stored in two places that must stay in step:
     * DATA.teams maps team id to TeamData, and DATA.playerTeams maps player UUID to team id.
     * Accept, leave and disband update both maps together.
     */
    private static int teamCreate(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.fixNulls();
        // Membership is judged by playerTeams alone, so a player with an entry there cannot create
        // or join another team.
        if (SchoolEco.DATA.playerTeams.containsKey(player.getStringUUID())) {
            SchoolEco.msg(player, "Leave your current team first.");
            return 0;
        }

        // Key derivation matches shops: "Red Team" becomes "red_team", and uniqueTeamId adds a
        // counter suffix when that key is taken.
        String id = uniqueTeamId(normalizeId(name));
        TeamData team = new TeamData();
        team.id = id;
        team.name = name == null || name.isBlank() ? id : name;
        team.leaderUuid = player.getStringUUID();
        team.members.add(player.getStringUUID());
        // The creator is both leaderUuid and the holder of the "owner" role. teamLeave gives both
        // to the next member when the leader leaves.
        team.roles.put(player.getStringUUID(), "owner");
        team.fix();
        SchoolEco.DATA.teams.put(id, team);
        SchoolEco.DATA.playerTeams.put(player.getStringUUID(), id);
        SchoolEco.save();

        SchoolEco.msg(player, "Created team " + team.name + ".");
        return 1;
    }

    /**
     * The checks run in order: the caller has a team, the caller may invite, the target is in no
     * team, and the team has a free slot. Capacity counts only members, not pending invites, so
     * more invites than free slots can be sent; teamAccept checks capacity again.
     */
    private static int teamInvite(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null) {
            SchoolEco.msg(player, "You are not in a team.");
            return 0;
        }

        if (!team.canInvite(player.getStringUUID())) {
            SchoolEco.msg(player, "You do not have permission to invite players.");
            return 0;
        }

        if (SchoolEco.DATA.playerTeams.containsKey(target.getStringUUID())) {
            SchoolEco.msg(player, "That player is already in a team.");
            return 0;
        }

        if (team.members.size() >= SchoolEco.DATA.maxTeamMembers) {
            SchoolEco.msg(player, "Your team is full.");
            return 0;
        }

        // A repeat invite is not stored twice and does not save again, but the target still gets
        // the clickable invite message.
        if (!team.invites.contains(target.getStringUUID())) {
            team.invites.add(target.getStringUUID());
            SchoolEco.save();
        }

        SchoolEco.msg(player, "✅ Invited " + target.getName().getString() + " to " + team.name + ".");
        sendTeamInviteMessage(target, team);
        return 1;
    }

    /**
     * Picks whichever team firstInvite finds first and hands its id to teamAccept, which repeats
     * every check.
     */
    private static int teamAcceptAny(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData invite = firstInvite(player);
        if (invite == null) {
            SchoolEco.msg(player, "You do not have any team invites.");
            return 0;
        }

        return teamAccept(source, invite.id);
    }

    /**
     * Joins a team by id. The player must be teamless, the normalized id must name a team that
     * holds an invite for this player, and the team must still have room.
     */
    private static int teamAccept(CommandSourceStack source, String teamId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.fixNulls();
        if (SchoolEco.DATA.playerTeams.containsKey(player.getStringUUID())) {
            SchoolEco.msg(player, "Leave your current team first.");
            return 0;
        }

        // Uses CurrencyManager.normalize on the typed id, the same key form used for shop lookups,
        // so case and spacing typed by the player are evened out before the map lookup.
        TeamData team = SchoolEco.DATA.teams.get(CurrencyManager.normalize(teamId));
        if (team == null || !team.invites.contains(player.getStringUUID())) {
            SchoolEco.msg(player, "No invite from that team.");
            return 0;
        }

        if (team.members.size() >= SchoolEco.DATA.maxTeamMembers) {
            SchoolEco.msg(player, "That team is full.");
            return 0;
        }

        // The invite is used up here, so accepting twice does not add the player twice; the second
        // attempt also fails the playerTeams check.
        team.invites.remove(player.getStringUUID());
        team.members.add(player.getStringUUID());
        team.roles.put(player.getStringUUID(), "member");
        // Writing the player-to-team entry is what the other team commands rely on; without it,
        // this player would count as teamless.
        SchoolEco.DATA.playerTeams.put(player.getStringUUID(), team.id);
        SchoolEco.save();

        SchoolEco.msg(player, "✅ Joined team " + team.name + ".");
        return 1;
    }

    private static int teamDenyAny(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData invite = firstInvite(player);
        if (invite == null) {
            SchoolEco.msg(player, "You do not have any team invites.");
            return 0;
        }

        return teamDeny(source, invite.id);
    }

    /**
     * The result of invites.remove is both the check and the removal: false means no invite was
     * pending, and the refusal leaves nothing changed.
     */
    private static int teamDeny(CommandSourceStack source, String teamId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.fixNulls();
        TeamData team = SchoolEco.DATA.teams.get(CurrencyManager.normalize(teamId));
        if (team == null || !team.invites.remove(player.getStringUUID())) {
            SchoolEco.msg(player, "No invite from that team.");
            return 0;
        }

        SchoolEco.save();
        SchoolEco.msg(player, "Team invite denied.");
        return 1;
    }

    /**
     * Removes the caller from the member list, the role map, the player-to-team map and team chat
     * mode. A team left empty is deleted outright, together with its bank. If the leader leaves a
     * team that still has members, the member now first in the list becomes leader and owner: with
     * members [A, B, C] and leader A leaving, B takes over.
     */
    private static int teamLeave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null) {
            SchoolEco.msg(player, "You are not in a team.");
            return 0;
        }

        String uuid = player.getStringUUID();
        team.members.remove(uuid);
        team.roles.remove(uuid);
        SchoolEco.DATA.playerTeams.remove(uuid);
        SchoolEco.DATA.teamChatMode.remove(uuid);
        if (team.members.isEmpty()) {
            SchoolEco.DATA.teams.remove(team.id);
        } else if (team.leaderUuid.equals(uuid)) {
            team.leaderUuid = team.members.get(0);
            team.roles.put(team.leaderUuid, "owner");
        }

        SchoolEco.save();
        SchoolEco.msg(player, "Left team " + team.name + ".");
        return 1;
    }

    /**
     * Only the player whose UUID is leaderUuid can disband. Every member loses their
     * player-to-team entry and team chat mode before the team is removed, so no member is left
     * pointing at a deleted id.
     */
    private static int teamDisband(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null) {
            SchoolEco.msg(player, "You are not in a team.");
            return 0;
        }

        if (!team.leaderUuid.equals(player.getStringUUID())) {
            SchoolEco.msg(player, "Only the team owner can disband the team.");
            return 0;
        }

        // Iterates over a snapshot of the member list while clearing each member's entries in the
        // shared maps.
        for (String member : new ArrayList<>(team.members)) {
            SchoolEco.DATA.playerTeams.remove(member);
            SchoolEco.DATA.teamChatMode.remove(member);
        }

        SchoolEco.DATA.teams.remove(team.id);
        SchoolEco.save();
        SchoolEco.msg(player, "Disbanded team " + team.name + ".");
        return 1;
    }

    /**
     * Any member can set the home; no role is checked. The dimension id, position and both
     * rotation angles are recorded, and any earlier home is replaced.
     */
    private static int teamSetHome(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null) {
            SchoolEco.msg(player, "You are not in a team.");
            return 0;
        }

        // The dimension is stored as its identifier string so HomePosition can be saved alongside
        // the rest of the data.
        team.home = new HomePosition(player.level().dimension().identifier().toString(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        SchoolEco.save();
        SchoolEco.msg(player, "Team home set.");
        return 1;
    }

    /**
     * Handles both a missing team and a team without a home through the same "no home set"
     * message, and leaves the actual travel to TeleportManager.startHome.
     */
    private static int teamHome(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null || team.home == null) {
            SchoolEco.msg(player, "Your team has no home set.");
            return 0;
        }

        TeleportManager.startHome(player, team.home);
        return 1;
    }

    /**
     * Passes the message straight to SocialManager.sendTeamChat and returns 1 whatever that call
     * does; this method checks for no team itself.
     */
    private static int teamChat(CommandSourceStack source, String message) throws CommandSyntaxException {
        SocialManager.sendTeamChat(source.getPlayerOrException(), message);
        return 1;
    }

    /**
     * Enabling requires a team and clears any private chat target, keeping the two chat modes
     * exclusive. Disabling is always allowed, even for a player with no team.
     */
    private static int teamChatMode(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (enabled && SocialManager.teamFor(player) == null) {
            SchoolEco.msg(player, "You are not in a team.");
            return 0;
        }

        if (enabled) {
            SchoolEco.DATA.teamChatMode.put(player.getStringUUID(), true);
            SchoolEco.DATA.privateChatTargets.remove(player.getStringUUID());
        } else {
            SchoolEco.DATA.teamChatMode.remove(player.getStringUUID());
        }

        SchoolEco.save();
        SchoolEco.msg(player, "Team chat mode " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    /**
     * Moves money from the player's balance into the team bank, which has no withdraw path in this
     * class.
     */
    private static int teamMoneyAdd(CommandSourceStack source, long amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TeamData team = SocialManager.teamFor(player);
        if (team == null) {
            SchoolEco.msg(player, "You are not in a team.");
            return 0;
        }

        // Detects overflow without computing the sum. Bank > MAX - amount means bank + amount
        // would pass Long.MAX_VALUE; for example, bank = MAX - 5 and amount = 10 is refused.
        // amount is at least 1 here, so MAX - amount itself cannot overflow.
        if (team.bank > Long.MAX_VALUE - amount) {
            SchoolEco.msg(player, "The team bank cannot hold that amount.");
            return 0;
        }

        // The overflow check must come before SchoolEco.take, so the player is never charged for a
        // deposit the bank cannot hold.
        if (!SchoolEco.take(player.getUUID(), amount)) {
            SchoolEco.msg(player, "You do not have enough money.");
            return 0;
        }

        // The earlier check already ensures the sum fits in a long.
        team.bank = StackValueCalculator.addNonNegative(team.bank, amount);
        SchoolEco.save();
        SchoolEco.msg(player, "Added " + MoneyUtil.money(amount) + " to team " + team.name + ". This cannot be withdrawn.");
        return 1;
    }

    /**
     * Shows at most ten teams, ordered by bank from highest to lowest. Ties keep the order of the
     * teams map's values, because List.sort is stable.
     */
    private static int teamTop(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<TeamData> teams = new ArrayList<>(SchoolEco.DATA.teams.values());
        teams.sort(Comparator.<TeamData>comparingLong(team -> team.bank).reversed());
        player.sendSystemMessage(Component.literal("Team leaderboard:"));
        int place = 1;
        for (TeamData team : teams) {
            // place starts at 1 and goes up after each line, so the loop stops once ten teams have
            // been printed.
            if (place > 10) {
                break;
            }
            player.sendSystemMessage(Component.literal("#" + place + " " + team.name + " - " + MoneyUtil.money(team.bank)));
            place++;
        }
        // place still being 1 after the loop means nothing was printed, which happens only when
        // the map is empty.
        if (place == 1) {
            SchoolEco.msg(player, "No teams exist.");
        }
        return 1;
    }

    /**
     * Changes the shared team size limit. Teams already above the new limit keep their members;
     * the limit only affects later invite and accept checks.
     */
    private static int teamMaxPlayers(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The argument node already requires at least 1; Math.max keeps the stored value at least
        // 1 even if this method is called with a smaller number.
        SchoolEco.DATA.maxTeamMembers = Math.max(1, amount);
        SchoolEco.save();
        SchoolEco.msg(player, "Max team players set to " + SchoolEco.DATA.maxTeamMembers + ".");
        return 1;
    }

    /**
     * Returns the first team, in map iteration order, whose invite list holds the player, or null
     * if none does. Null entries in the map are skipped.
     */
    private static TeamData firstInvite(ServerPlayer player) {
        SchoolEco.DATA.fixNulls();
        for (TeamData team : SchoolEco.DATA.teams.values()) {
            if (team != null && team.invites.contains(player.getStringUUID())) {
                return team;
            }
        }
        return null;
    }

    /**
     * Sends the invited player a chat line with two buttons that run "/team accept <id>" and
     * "/team deny <id>". The buttons use team.id, not the display name, because those command
     * nodes read a single word and look the team up by key. normalizeId keeps ids to lowercase
     * letters, digits, underscore and hyphen, all of which a single-word argument accepts.
     */
    private static void sendTeamInviteMessage(ServerPlayer target, TeamData team) {
        // team.color is placed in front of the name, so the name shows in the team's color and
        // "§7" then returns the rest of the text to gray.
        MutableComponent message = Component.literal("§b👥 You were invited to join " + team.color + team.name + "§7. ");
        message.append(Component.literal("§a[ACCEPT]")
                .setStyle(Style.EMPTY
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.RunCommand("/team accept " + team.id))));
        message.append(Component.literal(" "));
        message.append(Component.literal("§c[DENY]")
                .setStyle(Style.EMPTY
                        .withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent.RunCommand("/team deny " + team.id))));
        target.sendSystemMessage(message);
    }

    /**
     * Requires the admin permission through requireOp. After saving, every online player's sidebar
     * is redrawn or cleared at once, so the change shows without waiting for another update.
     */
    private static int sidebarEnabled(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireOp(player)) {
            return 0;
        }

        SchoolEco.DATA.sidebar.enabled = enabled;
        SchoolEco.save();
        for (ServerPlayer target : source.getServer().getPlayerList().getPlayers()) {
            if (enabled) {
                SidebarManager.update(target);
            } else {
                SidebarManager.clear(target);
            }
        }
        SchoolEco.msg(player, "Sidebar " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    /**
     * Requires admin permission, stores the new title and saves. Players see the new title the
     * next time their sidebar is drawn.
     */
    private static int sidebarTitle(CommandSourceStack source, String title) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireOp(player)) {
            return 0;
        }

        SchoolEco.DATA.sidebar.title = title;
        SchoolEco.save();
        SchoolEco.msg(player, "Sidebar title updated.");
        return 1;
    }

    /**
     * Sets sidebar line number slot, counting from 1. A list shorter than slot is first padded
     * with empty strings: with 2 lines and slot 5, three blanks are added to reach 5 entries, and
     * index 4 is replaced.
     */
    private static int sidebarLine(CommandSourceStack source, int slot, String text) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireOp(player)) {
            return 0;
        }

        SchoolEco.DATA.sidebar.fix();
        while (SchoolEco.DATA.sidebar.lines.size() < slot) {
            SchoolEco.DATA.sidebar.lines.add("");
        }
        SchoolEco.DATA.sidebar.lines.set(slot - 1, text);
        SchoolEco.DATA.sidebar.fix();
        SchoolEco.save();
        SchoolEco.msg(player, "Sidebar line " + slot + " updated.");
        return 1;
    }

    /**
     * Removes line slot only when it exists, moving later lines up by one. The confirmation is
     * sent even when there was no such line, and in that case nothing is saved.
     */
    private static int sidebarClearLine(CommandSourceStack source, int slot) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireOp(player)) {
            return 0;
        }

        if (slot <= SchoolEco.DATA.sidebar.lines.size()) {
            SchoolEco.DATA.sidebar.lines.remove(slot - 1);
            SchoolEco.save();
        }

        SchoolEco.msg(player, "Sidebar line " + slot + " removed.");
        return 1;
    }

    /**
     * Stores the normalized style name and replaces every line with that style's preset. "kills",
     * "playtime" and "team" have their own presets; any other name gets the six-line default but
     * is still stored as given. Placeholders in braces are the names sidebarInfo lists.
     */
    private static int sidebarStyle(CommandSourceStack source, String style) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireOp(player)) {
            return 0;
        }

        String normalized = CurrencyManager.normalize(style);
        SchoolEco.DATA.sidebar.style = normalized;
        // Clearing first means custom lines from sidebarLine are lost when a style is applied.
        SchoolEco.DATA.sidebar.lines.clear();
        if (normalized.equals("kills")) {
            SchoolEco.DATA.sidebar.lines.add("Player: {player}");
            SchoolEco.DATA.sidebar.lines.add("Kills: {kills}");
            SchoolEco.DATA.sidebar.lines.add("Deaths: {deaths}");
            SchoolEco.DATA.sidebar.lines.add("Money: {money}");
        } else if (normalized.equals("playtime")) {
            SchoolEco.DATA.sidebar.lines.add("Player: {player}");
            SchoolEco.DATA.sidebar.lines.add("Playtime: {playtime}");
            SchoolEco.DATA.sidebar.lines.add("Money: {money}");
            SchoolEco.DATA.sidebar.lines.add("Team: {team}");
        } else if (normalized.equals("team")) {
            SchoolEco.DATA.sidebar.lines.add("Team: {team}");
            SchoolEco.DATA.sidebar.lines.add("Team Money: {team_money}");
            SchoolEco.DATA.sidebar.lines.add("Money: {money}");
            SchoolEco.DATA.sidebar.lines.add("Shards: {shards}");
        } else {
            // The fallback preset, used for any style name not matched above.
            SchoolEco.DATA.sidebar.lines.add("Player: {player}");
            SchoolEco.DATA.sidebar.lines.add("Money: {money}");
            SchoolEco.DATA.sidebar.lines.add("Shards: {shards}");
            SchoolEco.DATA.sidebar.lines.add("Kills: {kills}");
            SchoolEco.DATA.sidebar.lines.add("Deaths: {deaths}");
            SchoolEco.DATA.sidebar.lines.add("Team: {team}");
        }
        SchoolEco.save();
        SchoolEco.msg(player, "Sidebar style set to " + normalized + ".");
        return 1;
    }

    /**
     * Needs no admin check. It lists the supported placeholders and then the current lines,
     * numbered from 1 to match the slot numbers sidebarLine and sidebarClearLine take.
     */
    private static int sidebarInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.sidebar.fix();
        SchoolEco.msg(player, "Sidebar placeholders: {player}, {money}, {shards}, {kills}, {deaths}, {playtime}, {team}, {team_money}");
        for (int i = 0; i < SchoolEco.DATA.sidebar.lines.size(); i++) {
            player.sendSystemMessage(Component.literal((i + 1) + ": " + SchoolEco.DATA.sidebar.lines.get(i)));
        }
        return 1;
    }

    /**
     * Creates or updates a currency under its normalized id. The id "money" is refused because it
     * is the built-in currency. computeIfAbsent reuses an existing definition, so re-creating an
     * id renames it and resets its symbol while keeping other fields such as the AFK settings.
     */
    private static int currencyCreate(CommandSourceStack source, String id, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String currencyId = CurrencyManager.normalize(id);
        if (currencyId.equals("money")) {
            SchoolEco.msg(player, "money is the built-in currency.");
            return 0;
        }

        CurrencyDefinition currency = SchoolEco.DATA.currencies.computeIfAbsent(currencyId, key -> new CurrencyDefinition());
        currency.id = currencyId;
        currency.name = name;
        // The symbol starts out as the full name until /currency symbol changes it.
        currency.symbol = name;
        currency.fix();
        SchoolEco.save();
        SchoolEco.msg(player, "Currency " + currency.name + " created.");
        return 1;
    }

    /**
     * Works only on currencies in DATA.currencies; requireCurrency has already told the player
     * when the id is unknown.
     */
    private static int currencySymbol(CommandSourceStack source, String id, String symbol) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CurrencyDefinition currency = requireCurrency(player, id);
        if (currency == null) {
            return 0;
        }

        currency.symbol = symbol;
        currency.fix();
        SchoolEco.save();
        SchoolEco.msg(player, "Currency symbol updated.");
        return 1;
    }

    /**
     * Checks the id with CurrencyManager.exists and then leaves the credit to CurrencyManager.add;
     * the command node ensures the amount is at least 1.
     */
    private static int currencyGive(CommandSourceStack source, ServerPlayer target, String id, long amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!CurrencyManager.exists(id)) {
            SchoolEco.msg(player, "Currency not found.");
            return 0;
        }

        CurrencyManager.add(target.getUUID(), id, amount);
        SchoolEco.msg(player, "Gave " + target.getName().getString() + " " + CurrencyManager.format(id, amount) + ".");
        return 1;
    }

    /**
     * CurrencyManager.take returning false is treated as "not enough", and the refusal message
     * shows the normalized id.
     */
    private static int currencyTake(CommandSourceStack source, ServerPlayer target, String id, long amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!CurrencyManager.exists(id)) {
            SchoolEco.msg(player, "Currency not found.");
            return 0;
        }

        if (!CurrencyManager.take(target.getUUID(), id, amount)) {
            SchoolEco.msg(player, "That player does not have enough " + CurrencyManager.normalize(id) + ".");
            return 0;
        }

        SchoolEco.msg(player, "Took " + CurrencyManager.format(id, amount) + " from " + target.getName().getString() + ".");
        return 1;
    }

    /**
     * Replaces the target's balance outright; the command node allows 0, which clears it.
     */
    private static int currencySet(CommandSourceStack source, ServerPlayer target, String id, long amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!CurrencyManager.exists(id)) {
            SchoolEco.msg(player, "Currency not found.");
            return 0;
        }

        CurrencyManager.set(target.getUUID(), id, amount);
        SchoolEco.msg(player, "Set " + target.getName().getString() + " to " + CurrencyManager.format(id, amount) + ".");
        return 1;
    }

    /**
     * Turns AFK earning on or off for one custom currency and saves; the amount and interval
     * settings are left unchanged.
     */
    private static int currencyAfk(CommandSourceStack source, String id, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CurrencyDefinition currency = requireCurrency(player, id);
        if (currency == null) {
            return 0;
        }

        currency.afkEarnEnabled = enabled;
        SchoolEco.save();
        SchoolEco.msg(player, "AFK earning for " + currency.name + " is " + (enabled ? "on" : "off") + ".");
        return 1;
    }

    /**
     * Stores the amount credited each AFK interval, then runs fix() on the definition as the other
     * edits do.
     */
    private static int currencyAfkAmount(CommandSourceStack source, String id, long amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CurrencyDefinition currency = requireCurrency(player, id);
        if (currency == null) {
            return 0;
        }

        currency.afkEarnAmount = amount;
        currency.fix();
        SchoolEco.save();
        SchoolEco.msg(player, "AFK amount for " + currency.name + " set to " + amount + ".");
        return 1;
    }

    /**
     * Stores the AFK interval in seconds; the command node enforces a minimum of 10.
     */
    private static int currencyAfkSeconds(CommandSourceStack source, String id, int seconds) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        CurrencyDefinition currency = requireCurrency(player, id);
        if (currency == null) {
            return 0;
        }

        currency.afkEarnSeconds = seconds;
        currency.fix();
        SchoolEco.save();
        SchoolEco.msg(player, "AFK interval for " + currency.name + " set to " + seconds + " seconds.");
        return 1;
    }

    /**
     * Shows the caller's own balance in a currency that CurrencyManager.exists accepts, formatted
     * with that currency's format.
     */
    private static int currencyBalance(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!CurrencyManager.exists(id)) {
            SchoolEco.msg(player, "Currency not found.");
            return 0;
        }

        SchoolEco.msg(player, "Balance: " + CurrencyManager.format(id, CurrencyManager.balance(player.getUUID(), id)) + ".");
        return 1;
    }

    /**
     * "money" is written in by hand because currencyCreate refuses that id. The listed ids come
     * from the keys of DATA.currencies.
     */
    private static int currencyList(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SchoolEco.DATA.fixNulls();
        player.sendSystemMessage(Component.literal("Currencies: money, " + String.join(", ", SchoolEco.DATA.currencies.keySet())));
        return 1;
    }

    /**
     * Looks only in DATA.currencies, unlike the exists check used by give, take, set and balance.
     * On a miss it tells the player the exact create command to run and returns null, so callers
     * only need a null check.
     */
    private static CurrencyDefinition requireCurrency(ServerPlayer player, String id) {
        SchoolEco.DATA.fixNulls();
        String currencyId = CurrencyManager.normalize(id);
        CurrencyDefinition currency = SchoolEco.DATA.currencies.get(currencyId);
        if (currency == null) {
            SchoolEco.msg(player, "Currency not found. Use /currency create " + currencyId + " <name>.");
            return null;
        }
        return currency;
    }

    /**
     * Normalizes the id before looking it up, and runs fix() on a found shop so callers get one
     * that has been prepared.
     */
    private static CustomShop shop(String id) {
        SchoolEco.DATA.fixNulls();
        CustomShop shop = SchoolEco.DATA.customShops.get(CurrencyManager.normalize(id));
        if (shop != null) {
            shop.fix();
        }
        return shop;
    }

    /**
     * Returns a new sorted list, so sorting never reorders the stored map.
     */
    private static List<CustomShop> sortedShops() {
        SchoolEco.DATA.fixNulls();
        List<CustomShop> shops = new ArrayList<>(SchoolEco.DATA.customShops.values());
        shops.sort(Comparator.comparing(shop -> shop.name));
        return shops;
    }

    /**
     * Uses baseId itself when it is free, and otherwise tries base_N, counting up from the stored
     * counter. DATA.nextCustomShopId goes up by exactly one on every call, even when no suffix is
     * needed. The local suffix++ is not written back. Example: counter 3, with "market" and
     * "market_3" taken, returns "market_4" and leaves the counter at 4. normalizeId returns "item"
     * for names with no usable characters, so the "shop" fallback is not reached from
     * marketCreate.
     */
    private static String uniqueShopId(String baseId) {
        String base = baseId == null || baseId.isBlank() ? "shop" : baseId;
        String id = base;
        int suffix = SchoolEco.DATA.nextCustomShopId++;
        while (SchoolEco.DATA.customShops.containsKey(id)) {
            id = base + "_" + suffix++;
        }
        return id;
    }

    /**
     * Same scheme as uniqueShopId, using DATA.nextTeamId and the fallback base "team".
     */
    private static String uniqueTeamId(String baseId) {
        String base = baseId == null || baseId.isBlank() ? "team" : baseId;
        String id = base;
        int suffix = SchoolEco.DATA.nextTeamId++;
        while (SchoolEco.DATA.teams.containsKey(id)) {
            id = base + "_" + suffix++;
        }
        return id;
    }

    /**
     * Turns free text into a key: trims it, lowercases it, replaces spaces with underscores, then
     * drops everything except a-z, 0-9, underscore and hyphen. " Blue Team! " becomes "blue_team".
     * Text with nothing left after this, such as "!!!" or non-Latin letters only, becomes "item".
     */
    private static String normalizeId(String value) {
        String id = value == null ? "" : value.trim().toLowerCase().replace(' ', '_');
        id = id.replaceAll("[^a-z0-9_\\-]", "");
        return id.isBlank() ? "item" : id;
    }

    /**
     * Builds a command source from the player so the same PermissionUtil.admin check used by
     * command nodes applies here, and tells the player when they are refused.
     */
    private static boolean requireOp(ServerPlayer player) {
        if (!PermissionUtil.admin(player.createCommandSourceStack(), "simpleeco.admin")) {
            SchoolEco.msg(player, "§c❌ You do not have permission to use this.");
            return false;
        }
        return true;
    }
}

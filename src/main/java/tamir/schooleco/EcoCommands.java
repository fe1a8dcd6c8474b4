/*
 * Registers the economy mod's chat commands with Brigadier and maps each command to a handler that
 * checks permissions, server readiness and module flags before acting. Most player handlers either
 * open a menu through EcoMenu and report the result via menuResult, or change balances, homes and
 * HUD settings in SchoolEco.DATA and then call SchoolEco.save. Admin balance commands take a typed
 * name that resolveTarget turns into a UUID. It checks online players first, then stored names, a
 * raw UUID and the server name cache. Each handler returns 1 on success and 0 when a check fails.
 */
package tamir.schooleco;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EcoCommands {
    /**
     * Must be called during mod setup so the callback is in place before the server builds its
     * command tree. All nodes are added inside that one callback, so they are registered again
     * each time the dispatcher is rebuilt.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The root /eco node requires the menu permission. Every subcommand below therefore
            // needs that permission in addition to its own, because Brigadier hides children of a
            // node the source cannot use. The hud branch adds no requirement of its own, so the
            // menu permission alone reaches it.
            dispatcher.register(Commands.literal("eco")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.menu"))
                    .executes(ctx -> openMenu(ctx.getSource()))
                    .then(Commands.literal("menu").executes(ctx -> openMenu(ctx.getSource())))
                    .then(Commands.literal("help").executes(ctx -> ecoHelp(ctx.getSource())))
                    .then(Commands.literal("top")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.balance"))
                        .executes(ctx -> moneyTop(ctx.getSource())))
                    .then(Commands.literal("profile")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.profile"))
                        .executes(ctx -> openProfile(ctx.getSource())))
                    .then(Commands.literal("bank")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.bank"))
                        .executes(ctx -> openBank(ctx.getSource())))
                    .then(Commands.literal("daily")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.daily"))
                        .executes(ctx -> openDaily(ctx.getSource())))
                    .then(Commands.literal("market")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.shop"))
                        .executes(ctx -> openMarket(ctx.getSource())))
                    .then(Commands.literal("history")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.history"))
                        .executes(ctx -> openTransactions(ctx.getSource())))
                    .then(Commands.literal("placeholders")
                        .requires(source -> PermissionUtil.player(source, "simpleeco.command.menu"))
                        .executes(ctx -> placeholderDebug(ctx.getSource())))
                    .then(Commands.literal("hud")
                        .then(Commands.literal("on").executes(ctx -> setHud(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> setHud(ctx.getSource(), false))))
                    .then(Commands.literal("admin")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin"))
                        .executes(ctx -> openAdmin(ctx.getSource())))
                    .then(Commands.literal("give")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.balance"))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(EcoCommands::suggestPlayers)
                            .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> ecoGive(ctx.getSource(), StringArgumentType.getString(ctx, "player"), LongArgumentType.getLong(ctx, "amount"))))))
                    .then(Commands.literal("remove")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.balance"))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(EcoCommands::suggestPlayers)
                            .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> ecoRemove(ctx.getSource(), StringArgumentType.getString(ctx, "player"), LongArgumentType.getLong(ctx, "amount"))))))
                    .then(Commands.literal("set")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.balance"))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(EcoCommands::suggestPlayers)
                            .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                .executes(ctx -> ecoSet(ctx.getSource(), StringArgumentType.getString(ctx, "player"), LongArgumentType.getLong(ctx, "amount"))))))
                    .then(Commands.literal("reset")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.reset"))
                        .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(EcoCommands::suggestPlayers)
                            .executes(ctx -> ecoReset(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
                    .then(Commands.literal("resetall")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.reset"))
                        .then(Commands.literal("confirm")
                            .executes(ctx -> ecoResetAll(ctx.getSource()))))
                    .then(Commands.literal("reload")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.reload"))
                        .executes(ctx -> ecoReload(ctx.getSource())))
                    .then(Commands.literal("save")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.reload"))
                        .executes(ctx -> ecoSave(ctx.getSource())))
                    .then(Commands.literal("backup")
                        .requires(source -> PermissionUtil.admin(source, "simpleeco.admin.backup"))
                        .then(Commands.literal("create")
                            .executes(ctx -> createBackup(ctx.getSource())))));
            // Standalone aliases reuse the same handlers and permissions as their /eco
            // counterparts, so changing a handler changes both spellings. /shop and /store pass
            // their own name through so logs and messages show the alias that was typed.
            dispatcher.register(Commands.literal("menu")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.menu"))
                .executes(ctx -> openMenu(ctx.getSource())));
            dispatcher.register(Commands.literal("shop")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.shop"))
                .executes(ctx -> openShopMenu(ctx.getSource(), "shop")));
            dispatcher.register(Commands.literal("store")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.shop"))
                .executes(ctx -> openShopMenu(ctx.getSource(), "store")));
            dispatcher.register(Commands.literal("profile")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.profile"))
                .executes(ctx -> openProfile(ctx.getSource())));
            dispatcher.register(Commands.literal("bank")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.bank"))
                .executes(ctx -> openBank(ctx.getSource())));
            dispatcher.register(Commands.literal("daily")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.daily"))
                .executes(ctx -> openDaily(ctx.getSource())));
            dispatcher.register(Commands.literal("balance")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.balance"))
                .executes(ctx -> balance(ctx.getSource())));
            dispatcher.register(Commands.literal("bal")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.balance"))
                .executes(ctx -> balance(ctx.getSource())));

            // The target here is an EntityArgument, so only a player who is currently online can
            // be paid. The admin commands instead take a plain word and resolve offline names
            // themselves. longArg(1) rejects zero and negative amounts at parse time, before pay
            // runs.
            dispatcher.register(Commands.literal("pay")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.pay"))
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("amount", LongArgumentType.longArg(1))
                        .executes(ctx -> pay(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"), LongArgumentType.getLong(ctx, "amount"))))));

            // Bare /sell opens the sell box. The all and inventory subcommands both lead to the
            // sell preview and both need the separate sell.all permission on top of the sell
            // permission on the root.
            dispatcher.register(Commands.literal("sell")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.sell"))
                .executes(ctx -> openSellBox(ctx.getSource()))
                .then(Commands.literal("hand")
                    .requires(source -> PermissionUtil.player(source, "simpleeco.command.sell"))
                    .executes(ctx -> sellHand(ctx.getSource())))
                .then(Commands.literal("all")
                    .requires(source -> PermissionUtil.player(source, "simpleeco.command.sell.all"))
                    .executes(ctx -> sellAll(ctx.getSource())))
                .then(Commands.literal("inventory")
                    .requires(source -> PermissionUtil.player(source, "simpleeco.command.sell.all"))
                    .executes(ctx -> sellAll(ctx.getSource()))));
            dispatcher.register(Commands.literal("sellgui")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.sell"))
                .executes(ctx -> openSellMenu(ctx.getSource(), "sellgui")));

            // /worth and /price are identical trees: with no argument they price the held item,
            // and with a word argument they look the item up by id.
            dispatcher.register(Commands.literal("worth")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.prices"))
                .executes(ctx -> worthHand(ctx.getSource()))
                .then(Commands.argument("item", StringArgumentType.word())
                    .suggests(EcoCommands::suggestItems)
                    .executes(ctx -> worthItem(ctx.getSource(), StringArgumentType.getString(ctx, "item")))));
            dispatcher.register(Commands.literal("price")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.prices"))
                .executes(ctx -> worthHand(ctx.getSource()))
                .then(Commands.argument("item", StringArgumentType.word())
                    .suggests(EcoCommands::suggestItems)
                    .executes(ctx -> worthItem(ctx.getSource(), StringArgumentType.getString(ctx, "item")))));
            dispatcher.register(Commands.literal("prices")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.prices"))
                .executes(ctx -> openPrices(ctx.getSource())));

            dispatcher.register(Commands.literal("moneytop")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.balance"))
                .executes(ctx -> moneyTop(ctx.getSource())));
            dispatcher.register(Commands.literal("baltop")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.balance"))
                .executes(ctx -> moneyTop(ctx.getSource())));

            // With no argument the home commands default to slot 1. The integer argument is
            // bounded to 1..3 at parse time, so the handlers never see other slot numbers from
            // this path.
            dispatcher.register(Commands.literal("home")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.home"))
                .executes(ctx -> goHome(ctx.getSource(), 1))
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 3))
                    .executes(ctx -> goHome(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))));

            dispatcher.register(Commands.literal("sethome")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.home"))
                .executes(ctx -> setHome(ctx.getSource(), 1))
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 3))
                    .executes(ctx -> setHome(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))));

            dispatcher.register(Commands.literal("delhome")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.home"))
                .executes(ctx -> deleteHome(ctx.getSource(), 1))
                .then(Commands.argument("slot", IntegerArgumentType.integer(1, 3))
                    .executes(ctx -> deleteHome(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "slot")))));

            dispatcher.register(Commands.literal("tpa")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.tp"))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> tpa(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))));

            dispatcher.register(Commands.literal("tpaccept")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.tp"))
                .executes(ctx -> tpAccept(ctx.getSource())));

            dispatcher.register(Commands.literal("tpdeny")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.tp"))
                .executes(ctx -> tpDeny(ctx.getSource())));

            dispatcher.register(Commands.literal("auction")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.auction"))
                .executes(ctx -> openAuctions(ctx.getSource(), "auction")));
            dispatcher.register(Commands.literal("ah")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.auction"))
                .executes(ctx -> openAuctions(ctx.getSource(), "ah")));
            dispatcher.register(Commands.literal("orders")
                .requires(source -> PermissionUtil.player(source, "simpleeco.command.orders"))
                .executes(ctx -> openOrders(ctx.getSource(), "orders")));

            SchoolEco.LOGGER.info("Registered Simple Eco public commands and aliases: eco, menu, shop, store, market, sell, sellgui, balance, bal, pay, prices, auction, ah, orders, team, home, and teleport commands.");
        });
    }

    /**
     * Shows the caller's balance and leaderboard rank. The economy module check runs before the
     * player check, so a console caller of a disabled module sees the feature message rather than
     * the players-only one.
     */
    static int balance(CommandSourceStack source) {
        if (!requireModule(source, "economy")) return 0;
        ServerPlayer player = requirePlayer(source, "balance");
        if (player == null) return 0;
        long bal = SchoolEco.balance(player.getUUID());
        int rank = SchoolEco.rank(player.getUUID());
        player.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("balance", Map.of("balance", MoneyUtil.money(bal)))));
        // A rank of zero or less is shown as "None", which covers players not yet on the
        // leaderboard.
        player.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("rank", Map.of("rank", rank <= 0 ? "None" : "#" + rank))));
        return 1;
    }

    /**
     * Sells the whole main-hand stack at once. getPlayerOrException throws for non-player sources
     * before any module check runs.
     */
    static int sellHand(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "selling")) return 0;
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("hold_item")));
            return 0;
        }
        // The value is computed from the intact stack first. A value of zero or less means the
        // item has no price, and the stack is left untouched.
        long value = SellUtil.stackValue(stack);
        if (value <= 0) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_sellable")));
            return 0;
        }
        String name = SellUtil.cleanName(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        // The count must be read before setCount(0), because afterwards the stack reports zero.
        // The item is removed before the sale is recorded, and setChanged marks the inventory so
        // the emptied slot is synced.
        int count = stack.getCount();
        stack.setCount(0);
        player.getInventory().setChanged();
        SchoolEco.recordSale(player, name, count, value);
        player.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("sell_hand", Map.of("count", Integer.toString(count), "item", name, "amount", MoneyUtil.money(value)))));
        return 1;
    }

    /**
     * Does not sell anything directly; it opens a preview menu and reports through menuResult
     * whether it opened.
     */
    static int sellAll(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "selling")) return 0;
        return menuResult(player, "sell all", "sell preview", EcoMenu.openSellPreview(player));
    }

    /**
     * Sells every sellable stack SellUtil.inventorySales finds and records them as one sale. For
     * example, lines of 10 items worth 50 and 5 items worth 20 give count 15 and total 70. The
     * sale is logged under the second item's name, since lastItem keeps only the final line's
     * name.
     */
    static int sellAllNow(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "selling")) return 0;
        List<SellUtil.SaleLine> lines = SellUtil.inventorySales(player);
        if (lines.isEmpty()) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("sell_none")));
            return 0;
        }
        long total = 0;
        long count = 0;
        String lastItem = "Items";
        for (SellUtil.SaleLine line : lines) {
            // addNonNegative is used for both sums so the running totals go through the same
            // accumulation rule as stack valuation instead of a plain +.
            total = StackValueCalculator.addNonNegative(total, line.total());
            count = StackValueCalculator.addNonNegative(count, line.count());
            lastItem = line.itemName();
            // Each listed stack is emptied in place, so the sale lines must refer to the live
            // inventory stacks for the items to actually leave the player.
            line.stack().setCount(0);
        }
        player.getInventory().setChanged();
        SchoolEco.recordSale(player, lastItem, count, total);
        player.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("sell_all", Map.of("count", Long.toString(count), "amount", MoneyUtil.money(total)))));
        return 1;
    }

    static int worthHand(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "selling")) return 0;
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("hold_item")));
            return 0;
        }
        return sendWorth(player, stack.getItem(), SellUtil.cleanName(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
    }

    /**
     * Reads the cached leaderboard and prints at most the first ten entries in the order the cache
     * returns them. With three tracked players it prints #1 to #3. An empty cache returns 0 with
     * an explanatory line.
     */
    static int moneyTop(CommandSourceStack source) {
        if (!requireModule(source, "leaderboards")) return 0;
        var top = LeaderboardCache.entries();
        if (top.isEmpty()) {
            send(source, "No balances are tracked yet.");
            return 0;
        }
        send(source, "Money leaderboard:");
        int max = Math.min(10, top.size());
        for (int i = 0; i < max; i++) {
            LeaderboardCache.Entry entry = top.get(i);
            send(source, "#" + (i + 1) + " " + entry.name() + " - " + MoneyUtil.money(entry.balance()));
        }
        return 1;
    }

    /**
     * Sends the fixed command list to any source. The admin line is added only when the source
     * passes the simpleeco.admin check.
     */
    static int ecoHelp(CommandSourceStack source) {
        send(source, "Simple Eco Remaster commands:");
        send(source, "/eco or /menu - open the economy menu");
        send(source, "/bal - show your balance and rank");
        send(source, "/pay <player> <amount>");
        send(source, "/sell hand");
        send(source, "/sell all");
        send(source, "/price [item]");
        send(source, "/baltop");
        if (PermissionUtil.admin(source, "simpleeco.admin")) {
            send(source, "Admin: /eco admin, /eco give/remove/set/reset, /eco save, /eco reload, /eco backup create");
        }
        return 1;
    }

    /**
     * Console sources have no menu to open, so they get two server-wide values printed as text.
     * Players get the placeholder menu instead.
     */
    static int placeholderDebug(CommandSourceStack source) throws CommandSyntaxException {
        if (!requireModule(source, "placeholders")) return 0;
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            send(source, "%simpleeco_server_total_money% -> " + MoneyUtil.money(LeaderboardCache.totalMoney()));
            send(source, "%simpleeco_server_players_tracked% -> " + LeaderboardCache.playersTracked());
            return 1;
        }
        return menuResult(player, "eco placeholders", "placeholder debug", EcoMenu.openPlaceholders(player));
    }

    static int openPrices(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source, "prices");
        if (player == null) return 0;
        if (!requireModule(source, "selling")) return 0;
        return menuResult(player, "prices", "prices", EcoMenu.openPrices(player));
    }

    /**
     * Opens the main hub without any module check, so it works whatever modules are enabled. Only
     * the server log records console rejections, through this dedicated message.
     */
    private static int openMenu(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            send(source, EcoMessages.get("players_only"));
            SchoolEco.LOGGER.info("Rejected player-only command /eco from console.");
            return 0;
        }
        return menuResult(player, "eco", "main hub", EcoMenu.openMain(player));
    }

    private static int openProfile(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source, "eco profile");
        if (player == null) return 0;
        return menuResult(player, "eco profile", "profile", EcoMenu.openProfile(player));
    }

    private static int openBank(CommandSourceStack source) {
        if (!requireModule(source, "bank")) return 0;
        ServerPlayer player = requirePlayer(source, "eco bank");
        if (player == null) return 0;
        return menuResult(player, "eco bank", "bank", EcoMenu.openBank(player));
    }

    private static int openDaily(CommandSourceStack source) {
        if (!requireModule(source, "daily_rewards")) return 0;
        ServerPlayer player = requirePlayer(source, "eco daily");
        if (player == null) return 0;
        return menuResult(player, "eco daily", "daily rewards", EcoMenu.openDaily(player));
    }

    private static int openMarket(CommandSourceStack source) {
        if (!requireModule(source, "dynamic_market")) return 0;
        ServerPlayer player = requirePlayer(source, "eco market");
        if (player == null) return 0;
        return menuResult(player, "eco market", "market trends", EcoMenu.openMarket(player));
    }

    private static int openTransactions(CommandSourceStack source) {
        if (!requireModule(source, "transaction_history")) return 0;
        ServerPlayer player = requirePlayer(source, "eco history");
        if (player == null) return 0;
        return menuResult(player, "eco history", "transactions", EcoMenu.openTransactions(player));
    }

    /**
     * The admin panel needs both the admin permission on the command node and the admin_panel
     * module. This handler checks the module; the node's requires clause checks the permission.
     */
    private static int openAdmin(CommandSourceStack source) {
        if (!requireModule(source, "admin_panel")) return 0;
        ServerPlayer player = requirePlayer(source, "eco admin");
        if (player == null) return 0;
        return menuResult(player, "eco admin", "admin panel", EcoMenu.openAdmin(player));
    }

    /**
     * Checks readiness on its own before requirePlayer so an uninitialised server reports that
     * first. requireModule then repeats the readiness check, and the shopEnabled flag in saved
     * data can still close the shop while the module is on.
     */
    static int openShopMenu(CommandSourceStack source, String command) {
        if (!SchoolEco.isReady(source == null ? null : source.getServer())) {
            send(source, EcoMessages.get("not_initialized"));
            return 0;
        }
        ServerPlayer player = requirePlayer(source, command);
        if (player == null) return 0;
        if (!requireModule(source, "player_shops")) return 0;
        if (!SchoolEco.DATA.shopEnabled) {
            player.sendSystemMessage(SchoolEco.prefix("The shop is currently disabled on this server."));
            return 0;
        }
        return menuResult(player, command, "shop", EcoMenu.openShops(player));
    }

    private static int openSellMenu(CommandSourceStack source, String command) {
        if (!requireModule(source, "selling")) return 0;
        ServerPlayer player = requirePlayer(source, command);
        if (player == null) return 0;
        return menuResult(player, command, "selling", EcoMenu.openSell(player));
    }

    /**
     * The sell box reports success through its own boolean, bypassing menuResult, so no "Opening"
     * message or access log line is produced for it.
     */
    private static int openSellBox(CommandSourceStack source) {
        if (!requireModule(source, "selling")) return 0;
        ServerPlayer player = requirePlayer(source, "sell");
        if (player == null) return 0;
        return SellBoxMenu.open(player) ? 1 : 0;
    }

    private static int openAuctions(CommandSourceStack source, String command) {
        if (!requireModule(source, "auction_house")) return 0;
        ServerPlayer player = requirePlayer(source, command);
        if (player == null) return 0;
        return menuResult(player, command, "auction", EcoMenu.openAuctions(player));
    }

    private static int openOrders(CommandSourceStack source, String command) {
        if (!requireModule(source, "buy_orders")) return 0;
        ServerPlayer player = requirePlayer(source, command);
        if (player == null) return 0;
        return menuResult(player, command, "orders", EcoMenu.openOrders(player));
    }

    /**
     * Validates in order: module, self-payment, amount within the configured maximum, then sender
     * balance. Both a failed pre-check and a false result from transfer send the same
     * not-enough-money message. The early balance check avoids calling transfer when the sender
     * clearly cannot pay.
     */
    private static int pay(CommandSourceStack source, ServerPlayer target, long amount) throws CommandSyntaxException {
        if (!requireModule(source, "economy")) return 0;
        ServerPlayer sender = source.getPlayerOrException();
        if (sender.getUUID().equals(target.getUUID())) {
            sender.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("pay_self")));
            return 0;
        }
        // The amount <= 0 branch repeats the parse-time minimum of 1. The upper bound comes from
        // the live config, so a reload changes the limit without re-registering commands.
        if (amount <= 0 || amount > EcoConfig.current().maxPaymentAmount) {
            sender.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("invalid_amount")));
            return 0;
        }

        if (SchoolEco.balance(sender.getUUID()) < amount) {
            sender.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_enough_money")));
            return 0;
        }

        if (!SchoolEco.transfer(sender, target, amount)) {
            sender.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_enough_money")));
            return 0;
        }

        sender.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("pay_success", Map.of("player", target.getName().getString(), "amount", MoneyUtil.money(amount)))));
        target.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("pay_received", Map.of("player", sender.getName().getString(), "amount", MoneyUtil.money(amount)))));
        return 1;
    }

    /**
     * An id that SellUtil.itemFromId cannot map comes back as AIR and is reported as not sellable,
     * the same message as a known item with no price.
     */
    private static int worthItem(CommandSourceStack source, String itemId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "selling")) return 0;
        Item item = SellUtil.itemFromId(itemId);
        if (item == Items.AIR) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_sellable")));
            return 0;
        }

        return sendWorth(player, item, SellUtil.cleanName(BuiltInRegistries.ITEM.getKey(item).toString()));
    }

    /**
     * Shared by both worth paths. A price of zero or less from PriceManager means unsellable, so
     * the player sees that message instead of a zero value.
     */
    private static int sendWorth(ServerPlayer player, Item item, String name) {
        long price = PriceManager.getPrice(item);
        if (price <= 0) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("not_sellable")));
            return 0;
        }

        player.sendSystemMessage(SchoolEco.prefix(EcoMessages.format("worth", Map.of("item", name, "amount", MoneyUtil.money(price)))));
        return 1;
    }

    /**
     * Checks the hud module directly instead of through requireModule, so no readiness check or
     * console handling happens here. The preference is saved before the sidebar is refreshed or
     * cleared, keyed by the player's UUID string.
     */
    private static int setHud(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!SchoolEco.moduleEnabled("hud")) {
            player.sendSystemMessage(SchoolEco.prefix(EcoMessages.get("feature_disabled")));
            return 0;
        }
        // fixNulls runs before touching hudEnabled so the map exists when the put happens; the
        // same guard precedes every direct DATA map access in this class.
        SchoolEco.DATA.fixNulls();
        SchoolEco.DATA.hudEnabled.put(player.getStringUUID(), enabled);
        SchoolEco.save();
        if (enabled) SidebarManager.update(player);
        else SidebarManager.clear(player);
        player.sendSystemMessage(SchoolEco.prefix("HUD " + (enabled ? "enabled." : "disabled.")));
        return 1;
    }

    /**
     * Adds the amount to the resolved player's balance, whether they are online or offline. The
     * target is recorded so an offline name is remembered, the action goes to the admin log, and
     * an online target is also told directly.
     */
    private static int ecoGive(CommandSourceStack source, String targetName, long amount) {
        PlayerTarget target = resolveTarget(source, targetName);
        if (target == null) {
            send(source, EcoMessages.get("player_not_found"));
            return 0;
        }
        SchoolEco.add(target.uuid(), amount);
        recordTarget(target);
        SchoolEco.recordAdminAction(source, "Added " + MoneyUtil.money(amount) + " to " + target.name());
        send(source, "Added " + MoneyUtil.money(amount) + " to " + target.name() + "'s balance.");
        if (target.online() != null) target.online().sendSystemMessage(SchoolEco.prefix("Added " + MoneyUtil.money(amount) + " to your balance."));
        return 1;
    }

    private static int ecoRemove(CommandSourceStack source, String targetName, long amount) {
        PlayerTarget target = resolveTarget(source, targetName);
        if (target == null) {
            send(source, EcoMessages.get("player_not_found"));
            return 0;
        }
        // The messages use the value SchoolEco.remove returns rather than the requested amount, so
        // they report what was actually taken.
        long removed = SchoolEco.remove(target.uuid(), amount);
        recordTarget(target);
        SchoolEco.recordAdminAction(source, "Removed " + MoneyUtil.money(removed) + " from " + target.name());
        send(source, "Removed " + MoneyUtil.money(removed) + " from " + target.name() + "'s balance.");
        if (target.online() != null) target.online().sendSystemMessage(SchoolEco.prefix("Removed " + MoneyUtil.money(removed) + " from your balance."));
        return 1;
    }

    private static int ecoSet(CommandSourceStack source, String targetName, long amount) {
        PlayerTarget target = resolveTarget(source, targetName);
        if (target == null) {
            send(source, EcoMessages.get("player_not_found"));
            return 0;
        }
        // The balance is read back after setting it, and that stored value is what the messages
        // and admin log show rather than the raw argument.
        SchoolEco.setBalance(target.uuid(), amount);
        recordTarget(target);
        long bal = SchoolEco.balance(target.uuid());
        SchoolEco.recordAdminAction(source, "Set " + target.name() + " to " + MoneyUtil.money(bal));
        send(source, "Set " + target.name() + "'s balance to " + MoneyUtil.money(bal) + ".");
        if (target.online() != null) target.online().sendSystemMessage(SchoolEco.prefix("Your balance was set to " + MoneyUtil.money(bal) + "."));
        return 1;
    }

    private static int ecoReset(CommandSourceStack source, String targetName) {
        PlayerTarget target = resolveTarget(source, targetName);
        if (target == null) {
            send(source, EcoMessages.get("player_not_found"));
            return 0;
        }
        // Resetting means setting the balance to the configured starting money, not deleting the
        // account entry.
        SchoolEco.setBalance(target.uuid(), SchoolEco.startingMoney());
        recordTarget(target);
        SchoolEco.recordAdminAction(source, "Reset " + target.name() + "'s balance");
        send(source, "Reset " + target.name() + "'s balance.");
        if (target.online() != null) target.online().sendSystemMessage(SchoolEco.prefix("Your balance was reset."));
        return 1;
    }

    /**
     * Only reached through the literal "confirm" subcommand. It overwrites every key already
     * present in balances with the starting money; players without an entry get none created. The
     * leaderboard cache is invalidated before saving so rankings are rebuilt from the new values.
     */
    private static int ecoResetAll(CommandSourceStack source) {
        SchoolEco.DATA.fixNulls();
        for (String uuid : SchoolEco.DATA.balances.keySet()) {
            // Putting values for existing keys while iterating keySet does not change the key set,
            // so the loop does not hit a concurrent modification.
            SchoolEco.DATA.balances.put(uuid, SchoolEco.startingMoney());
        }
        LeaderboardCache.invalidate();
        SchoolEco.recordAdminAction(source, "Reset every tracked balance");
        SchoolEco.save();
        send(source, "Reset every tracked balance to " + MoneyUtil.money(SchoolEco.startingMoney()) + ".");
        return 1;
    }

    private static int ecoReload(CommandSourceStack source) {
        SchoolEco.reloadConfigs();
        SchoolEco.recordAdminAction(source, "Reloaded config");
        send(source, EcoMessages.get("reload"));
        return 1;
    }

    /**
     * Every store is saved even if the main economy save fails. The return value and message
     * depend only on the SchoolEco.save result; the other four saves report nothing back here.
     */
    private static int ecoSave(CommandSourceStack source) {
        boolean saved = SchoolEco.save();
        PriceManager.save();
        PriceTooltipManager.save();
        EcoConfig.save();
        EcoMessages.save();
        if (!saved) {
            send(source, "Economy data could not be saved. Check the server log for details.");
            return 0;
        }
        SchoolEco.recordAdminAction(source, "Forced data save");
        send(source, EcoMessages.get("save"));
        return 1;
    }

    /**
     * A failed backup prints the stack trace to the console and returns 0. Nothing is written to
     * the admin log in that case.
     */
    private static int createBackup(CommandSourceStack source) {
        if (!requireModule(source, "backups")) return 0;
        try {
            Path backup = BackupManager.createBackup();
            SchoolEco.recordAdminAction(source, "Created backup " + backup.getFileName());
            send(source, "Created backup: " + backup.getFileName());
            return 1;
        } catch (IOException e) {
            send(source, "Backup failed. Check the server console.");
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Records the dimension, position and facing as a HomePosition under the slot number as a
     * string key. Slot 1 is also written to the single-home map so code reading that map sees the
     * same home.
     */
    private static int setHome(CommandSourceStack source, int slot) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "homes")) return 0;
        SchoolEco.DATA.fixNulls();
        HomePosition homePosition = new HomePosition(
                player.level().dimension().identifier().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );
        // computeIfAbsent creates the player's slot map on their first sethome so later slots add
        // to the same map.
        SchoolEco.DATA.multiHomes.computeIfAbsent(player.getStringUUID(), x -> new HashMap<>())
                .put(Integer.toString(slot), homePosition);
        if (slot == 1) SchoolEco.DATA.homes.put(player.getStringUUID(), homePosition);
        SchoolEco.save();
        player.sendSystemMessage(SchoolEco.prefix("Home " + slot + " set."));
        return 1;
    }

    /**
     * Needs both the homes and teleport modules. It looks in the multi-home map first and, only
     * for slot 1, falls back to the single-home map, so homes set there still resolve. The actual
     * move is delegated to TeleportManager.
     */
    private static int goHome(CommandSourceStack source, int slot) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "homes")) return 0;
        if (!requireModule(source, "teleport")) return 0;
        SchoolEco.DATA.fixNulls();
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(player.getStringUUID());
        HomePosition home = homes == null ? null : homes.get(Integer.toString(slot));
        if (home == null && slot == 1) home = SchoolEco.DATA.homes.get(player.getStringUUID());
        if (home == null) {
            player.sendSystemMessage(SchoolEco.prefix("Home " + slot + " is not set."));
            return 0;
        }
        TeleportManager.startHome(player, home);
        return 1;
    }

    /**
     * Removes the slot from the multi-home map and, for slot 1, from the single-home map too, so
     * the fallback in goHome cannot bring it back. The "deleted" message is sent even when no home
     * existed.
     */
    private static int deleteHome(CommandSourceStack source, int slot) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "homes")) return 0;
        SchoolEco.DATA.fixNulls();
        Map<String, HomePosition> homes = SchoolEco.DATA.multiHomes.get(player.getStringUUID());
        if (homes != null) homes.remove(Integer.toString(slot));
        if (slot == 1) SchoolEco.DATA.homes.remove(player.getStringUUID());
        SchoolEco.save();
        player.sendSystemMessage(SchoolEco.prefix("Home " + slot + " deleted."));
        return 1;
    }

    /**
     * The three teleport handlers only check the module and delegate to TeleportManager. Any
     * request state and its messages live there, and each handler returns 1 whatever that call
     * does.
     */
    private static int tpa(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "teleport")) return 0;
        TeleportManager.requestToPlayer(player, target);
        return 1;
    }

    private static int tpAccept(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "teleport")) return 0;
        TeleportManager.accept(player);
        return 1;
    }

    private static int tpDeny(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!requireModule(source, "teleport")) return 0;
        TeleportManager.deny(player);
        return 1;
    }

    /**
     * Gate used by most handlers: the server must be ready first, then the module must be enabled.
     * Each failure sends its own message and returns false so callers can return 0 at once.
     */
    private static boolean requireModule(CommandSourceStack source, String module) {
        if (!SchoolEco.isReady(source == null ? null : source.getServer())) {
            send(source, EcoMessages.get("not_initialized"));
            return false;
        }
        if (SchoolEco.moduleEnabled(module)) return true;
        send(source, EcoMessages.get("feature_disabled"));
        return false;
    }

    /**
     * Suggests only item ids with a non-null positive price, matching the rule sendWorth uses to
     * decide what is sellable.
     */
    private static CompletableFuture<Suggestions> suggestItems(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(
                PriceManager.allPrices().entrySet().stream()
                        .filter(entry -> entry.getValue() != null && entry.getValue() > 0)
                        .map(Map.Entry::getKey),
                builder
        );
    }

    /**
     * Combines online player names with every stored name so offline players can be suggested for
     * admin commands. Null and blank names are dropped and duplicates removed, so a player both
     * online and stored appears once.
     */
    private static CompletableFuture<Suggestions> suggestPlayers(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        if (ctx.getSource().getServer() != null) {
            names.addAll(List.of(ctx.getSource().getServer().getPlayerList().getPlayerNamesArray()));
        }
        if (SchoolEco.DATA != null) {
            SchoolEco.DATA.fixNulls();
            names.addAll(SchoolEco.DATA.playerNames.values());
        }
        return SharedSuggestionProvider.suggest(names.stream().filter(name -> name != null && !name.isBlank()).distinct(), builder);
    }

    /**
     * Resolution order: an online player by case-insensitive name, then a stored name, then the
     * raw text as a UUID already present in balances, then the server's name cache. A blank or
     * null input returns null, which callers report as player not found.
     */
    private static PlayerTarget resolveTarget(CommandSourceStack source, String raw) {
        if (raw == null || raw.isBlank()) return null;

        ServerPlayer online = findOnline(source, raw);
        if (online != null) {
            // Recording an online match refreshes the stored name for that UUID before the admin
            // action runs.
            SchoolEco.recordPlayer(online);
            return new PlayerTarget(online.getUUID(), online.getName().getString(), online);
        }

        if (SchoolEco.DATA != null) {
            SchoolEco.DATA.fixNulls();
            PlayerTarget best = null;
            long bestSeen = Long.MIN_VALUE;
            // Several stored UUIDs can share a name. System accounts and keys that are not valid
            // UUIDs are skipped, and the entry with the highest lastSeen wins, with a missing
            // lastSeen counted as 0. For example, two "Alex" entries seen at 100 and 250 resolve
            // to the second; on equal values the first one iterated is kept, because the
            // comparison is strict.
            for (var entry : SchoolEco.DATA.playerNames.entrySet()) {
                String storedName = entry.getValue();
                if (storedName == null || !storedName.equalsIgnoreCase(raw)) continue;
                if (SchoolEco.isSystemAccount(entry.getKey())) continue;
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    long seen = SchoolEco.DATA.lastSeen.getOrDefault(entry.getKey(), 0L);
                    if (best == null || seen > bestSeen) {
                        best = new PlayerTarget(uuid, storedName, null);
                        bestSeen = seen;
                    }
                } catch (IllegalArgumentException ignored) {
                    // skip invalid stored UUID keys
                }
            }
            if (best != null) return best;

            try {
                UUID uuid = UUID.fromString(raw);
                // A raw UUID only resolves if that UUID already has a balance entry, so an
                // arbitrary well-formed UUID is not accepted here.
                if (SchoolEco.DATA.balances.containsKey(raw)) {
                    return new PlayerTarget(uuid, SchoolEco.nameFor(raw), null);
                }
            } catch (IllegalArgumentException ignored) {
                // not a UUID
            }
        }

        return resolveFromServerCache(source, raw).orElse(null);
    }

    /**
     * Looks the name up in the server's profile cache. Any Throwable, including one from a missing
     * server, is swallowed and turned into an empty result, so resolveTarget ends with null
     * instead of failing.
     */
    private static Optional<PlayerTarget> resolveFromServerCache(CommandSourceStack source, String raw) {
        try {
            return source.getServer().services().nameToIdCache().get(raw)
                    .map(entry -> new PlayerTarget(entry.id(), entry.name(), null));
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }

    /**
     * Scans online players linearly and returns the first case-insensitive name match. It assumes
     * the source has a server.
     */
    private static ServerPlayer findOnline(CommandSourceStack source, String raw) {
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (player.getName().getString().equalsIgnoreCase(raw)) return player;
        }
        return null;
    }

    /**
     * Online targets go through recordPlayer. For offline targets the name is stored against the
     * UUID, the leaderboard cache is invalidated so it picks up the name, and the data is saved
     * immediately.
     */
    private static void recordTarget(PlayerTarget target) {
        if (target.online() != null) {
            SchoolEco.recordPlayer(target.online());
        } else if (SchoolEco.DATA != null) {
            SchoolEco.DATA.fixNulls();
            SchoolEco.DATA.playerNames.put(target.uuid().toString(), target.name());
            LeaderboardCache.invalidate();
            SchoolEco.save();
        }
    }

    /**
     * Prepends the configured prefix text and ignores a null source. Passing false to sendSuccess
     * keeps the feedback out of the broadcast to other operators.
     */
    private static void send(CommandSourceStack source, String message) {
        if (source != null) {
            source.sendSuccess(() -> Component.literal(EcoMessages.get("prefix") + message), false);
        }
    }

    /**
     * Returns the player behind the source, or null after telling the source and logging the
     * command name. A null source is tolerated and only produces the log line.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source, String command) {
        ServerPlayer player = source == null ? null : source.getPlayer();
        if (player != null) return player;

        send(source, EcoMessages.get("players_only"));
        SchoolEco.LOGGER.info("Rejected player-only Simple Eco command /{} from a non-player source.", command);
        return null;
    }

    /**
     * When the menu failed to open this returns 0 without messaging, leaving any explanation to
     * the EcoMenu call. On success it tells the player and logs which command opened which menu.
     */
    private static int menuResult(ServerPlayer player, String command, String menuName, boolean opened) {
        if (!opened) return 0;
        player.sendSystemMessage(SchoolEco.prefix("Opening the Simple Eco " + menuName + "..."));
        SchoolEco.LOGGER.info("Command /{} passed public access checks for {} and opened menu {}.", command, player.getName().getString(), menuName);
        return 1;
    }

    /**
     * Result of resolveTarget. online is set only when the name matched a connected player, and
     * handlers use it to decide whether to message the target directly.
     */
    private record PlayerTarget(UUID uuid, String name, ServerPlayer online) {}
}

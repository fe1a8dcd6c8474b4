/*
 * Registers the economy's placeholders with the Text Placeholder API when that library is present,
 * working wholly through reflection so the mod loads without it. register creates one dynamic
 * proxy handler per entry of PATHS. Each request on a handler calls resolve with the request's
 * context, and the text it returns, or null, becomes a value or an invalid result of the API.
 * resolve reads the server and player from the context by reflection and checks the module flag
 * and world readiness. It then answers server-wide paths from LeaderboardCache and per-player
 * paths from SchoolEco.DATA.
 */
package tamir.schooleco;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Placeholders for the optional Text Placeholder API, written %simpleeco:balance% there (the debug
 * page shows them as %simpleeco_balance%). Each value is computed on request, the same way the
 * placeholder debug page computes it, and never creates an account.
 */
public final class EcoPlaceholders {
    private static final List<String> PATHS = List.of("balance", "balance_formatted", "balance_short", "rank",
            "top_1_name", "top_1_balance", "total_earned", "total_spent", "items_sold", "current_job", "home_count",
            "team_name", "auction_listings", "orders_completed", "daily_streak", "market_event", "market_trend_diamond",
            "bank_balance", "server_total_money", "server_players_tracked");

    private EcoPlaceholders() {
    }

    /**
     * Looks the API up by reflection, as PermissionUtil does for permissions, and registers one
     * handler per path. Does nothing when the API is absent.
     */
    public static void register() {
        try {
            // When the library is absent, Class.forName throws ClassNotFoundException and the
            // catch below ends registration quietly; a LinkageError from an incompatible library
            // is caught the same way.
            Class<?> api = Class.forName("eu.pb4.placeholders.api.Placeholders");
            Class<?> handler = Class.forName("eu.pb4.placeholders.api.PlaceholderHandler");
            Class<?> result = Class.forName("eu.pb4.placeholders.api.PlaceholderResult");
            Method register = api.getMethod("register", Identifier.class, handler);
            Method value = result.getMethod("value", String.class);
            Method invalid = result.getMethod("invalid", String.class);
            for (String path : PATHS) {
                // The proxy answers onPlaceholderRequest(context, argument); Object methods get
                // identity behaviour.
                Object proxy = Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler}, (self, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        // equals compares identity, hashCode is the identity hash, and the
                        // remaining Object method a proxy receives, toString, returns the path.
                        return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(self) : path;
                    }
                    String text;
                    try {
                        // args[0] is the request context. A failure here is logged and answered as
                        // invalid rather than thrown into the API.
                        text = resolve(path, args[0]);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        SchoolEco.LOGGER.warn("Placeholder {}:{} failed.", SchoolEco.PLACEHOLDER_ID, path, e);
                        text = null;
                    }
                    // Both factories are static, hence the null receiver; the result object they
                    // return is what the API gets from the handler.
                    return text == null ? invalid.invoke(null, "Simple Eco data is not available") : value.invoke(null, text);
                });
                register.invoke(null, Identifier.fromNamespaceAndPath(SchoolEco.PLACEHOLDER_ID, path), proxy);
            }
            SchoolEco.LOGGER.info("Text Placeholder API detected; registered {} Simple Eco placeholders.", PATHS.size());
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Null (invalid) while the placeholders module is off, before the world data is ready, and for
     * a per-player path without a player.
     */
    private static String resolve(String path, Object context) throws ReflectiveOperationException {
        MinecraftServer server = (MinecraftServer) context.getClass().getMethod("server").invoke(context);
        // These checks come before any path is read, so with the placeholders module off or the
        // world data not ready every path gives invalid.
        if (!SchoolEco.moduleEnabled("placeholders") || !SchoolEco.isReady(server)) return null;
        boolean market = SchoolEco.moduleEnabled("dynamic_market");
        // Server-wide paths are resolved first and need no player, so they also work in contexts
        // without one. The two market paths only report whether dynamic_market is on, as "Stable"
        // or "Disabled" for the diamond trend.
        String shared = switch (path) {
            case "server_total_money" -> MoneyUtil.money(LeaderboardCache.totalMoney());
            case "server_players_tracked" -> String.valueOf(LeaderboardCache.playersTracked());
            case "top_1_name" -> Optional.ofNullable(LeaderboardCache.top(1)).map(LeaderboardCache.Entry::name).orElse("None");
            case "top_1_balance" -> Optional.ofNullable(LeaderboardCache.top(1)).map(top -> MoneyUtil.money(top.balance())).orElse("0");
            case "market_event" -> market ? "Dynamic Market" : "Disabled";
            case "market_trend_diamond" -> market ? "Stable" : "Disabled";
            default -> null;
        };
        if (shared != null) return shared;
        // Reached only for per-player paths; a context without a player makes them invalid.
        ServerPlayer player = (ServerPlayer) context.getClass().getMethod("player").invoke(context);
        if (player == null) return null;
        UUID uuid = player.getUUID();
        EconomyData data = SchoolEco.DATA;
        return switch (path) {
            case "balance" -> String.valueOf(SchoolEco.balance(uuid));
            case "balance_formatted" -> MoneyUtil.money(SchoolEco.balance(uuid));
            case "balance_short" -> MoneyUtil.shortFormat(SchoolEco.balance(uuid));
            case "rank" -> {
                int rank = SchoolEco.rank(uuid);
                yield rank <= 0 ? "None" : String.valueOf(rank);
            }
            case "total_earned" -> MoneyUtil.money(SchoolEco.stat(data.totalEarned, uuid));
            case "total_spent" -> MoneyUtil.money(SchoolEco.stat(data.totalSpent, uuid));
            case "items_sold" -> String.valueOf(SchoolEco.stat(data.itemsSold, uuid));
            case "current_job" -> SchoolEco.stringStat(data.currentJobs, uuid, "None");
            // A player with no multiHomes entry counts 0 homes instead of failing on a null map.
            case "home_count" -> String.valueOf(data.multiHomes.getOrDefault(uuid.toString(), Map.of()).size());
            case "team_name" -> {
                String teamId = data.playerTeams.get(uuid.toString());
                TeamData team = teamId == null ? null : data.teams.get(teamId);
                // A player not in a team, a team id with no team behind it, or a team with a blank
                // or null name all show "None".
                yield team == null || team.name == null || team.name.isBlank() ? "None" : team.name;
            }
            // As on the debug page, this shows completed auctions.
            case "auction_listings" -> String.valueOf(SchoolEco.stat(data.auctionsCompleted, uuid));
            case "orders_completed" -> String.valueOf(SchoolEco.stat(data.ordersCompleted, uuid));
            case "daily_streak" -> String.valueOf(SchoolEco.stat(data.dailyStreak, uuid));
            case "bank_balance" -> MoneyUtil.money(SchoolEco.stat(data.bankBalances, uuid));
            // Reached only for a path handled by neither switch, which makes it invalid.
            default -> null;
        };
    }
}

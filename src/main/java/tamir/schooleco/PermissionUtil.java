/*
 * Decides whether a command source holds a permission node by asking the Fabric Permissions API,
 * which is located through reflection, and falls back to built-in defaults when the API is absent
 * or fails. Player checks first resolve an older mapped node and use its answer as the default for
 * the newer node. Admin checks chain a wildcard node, a parent node and the specific node, and
 * start from operator status. The reflected methods are looked up once, on the first check, and
 * kept in static fields.
 */
package tamir.schooleco;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;

public final class PermissionUtil {
    // Older permission nodes whose result is used as the default for the newer command nodes.
    private static final Map<String, String> LEGACY_PUBLIC_NODES = Map.ofEntries(
            Map.entry("simpleeco.command.menu", "simpleeco.use"),
            Map.entry("simpleeco.command.shop", "simpleeco.use"),
            Map.entry("simpleeco.command.sell", "simpleeco.sell"),
            Map.entry("simpleeco.command.sell.all", "simpleeco.sell.all"),
            Map.entry("simpleeco.command.balance", "simpleeco.balance"),
            Map.entry("simpleeco.command.pay", "simpleeco.pay"),
            Map.entry("simpleeco.command.prices", "simpleeco.sell"),
            Map.entry("simpleeco.command.home", "simpleeco.homes.use"),
            Map.entry("simpleeco.command.tp", "simpleeco.teleport.use"),
            Map.entry("simpleeco.command.bank", "simpleeco.bank.use"),
            Map.entry("simpleeco.command.daily", "simpleeco.daily.use")
    );

    /**
     * Cached reflected overloads of the API's check method; each stays null when the API or that
     * overload cannot be found.
     */
    private static Method fabricCheckBoolean;
    private static Method fabricCheckLevel;
    /**
     * Set on the first lookup so that a missing API is not searched for again on every check.
     */
    private static boolean lookedUp;

    private PermissionUtil() {
    }

    /**
     * For example, "simpleeco.command.sell" first checks "simpleeco.sell" with default true, and
     * that result becomes the default for the command node, so a denial of the old node carries
     * over unless the new node is granted explicitly. Nodes not in the map default to true.
     */
    public static boolean player(CommandSourceStack source, String permission) {
        String legacyNode = LEGACY_PUBLIC_NODES.get(permission);
        boolean legacyDefault = legacyNode == null || check(source, legacyNode, publicDefault(), 0);
        return check(source, permission, legacyDefault, 0);
    }

    public static boolean admin(CommandSourceStack source, String permission) {
        if (source == null) {
            return false;
        }
        // Each step's result is the fallback for the next, more specific node: operator status
        // feeds "simpleeco.admin.*", which feeds "simpleeco.admin", which feeds the requested
        // node. A grant or denial at any level therefore holds unless a narrower node overrides
        // it.
        boolean opFallback = adminDefault(SchoolEco.isOp(source));
        boolean wildcard = check(source, "simpleeco.admin.*", opFallback, 2);
        boolean parent = check(source, "simpleeco.admin", wildcard, 2);
        return check(source, permission, parent, 2);
    }

    static boolean check(CommandSourceStack source, String permission, boolean fallback, int level) {
        // A null source or an empty node never reaches the provider and just yields the caller's
        // fallback.
        if (source == null || permission == null || permission.isBlank()) {
            return fallback;
        }
        lookup();
        try {
            // The boolean overload is preferred because it returns the caller's fallback for unset
            // nodes, which keeps the chains in player and admin intact.
            if (fabricCheckBoolean != null) {
                Object result = fabricCheckBoolean.invoke(null, source, permission, fallback);
                if (result instanceof Boolean bool) {
                    return bool;
                }
            }
            if (fabricCheckLevel == null) {
                return fallback;
            }
            // The level overload receives the numeric level instead of the fallback, so the
            // chained default is used here only when the call fails or returns a non-Boolean.
            Object result = fabricCheckLevel.invoke(null, source, permission, level);
            return result instanceof Boolean bool ? bool : fallback;
        } catch (ReflectiveOperationException | RuntimeException e) {
            SchoolEco.LOGGER.warn("Permission provider failed while checking {}. Using fallback {}.", permission, fallback, e);
            return fallback;
        }
    }

    static boolean publicDefault() {
        return true;
    }

    static boolean adminDefault(boolean operator) {
        return operator;
    }

    // Resolves the optional Fabric Permissions API once via reflection.
    private static void lookup() {
        if (lookedUp) {
            return;
        }
        // The flag is set before the attempts, so a failed lookup is still treated as finished.
        lookedUp = true;
        try {
            Class<?> permissions = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            fabricCheckBoolean = permissions.getMethod("check", CommandSourceStack.class, String.class, boolean.class);
            SchoolEco.LOGGER.info("Fabric Permissions API detected; explicit Simple Eco permission grants and denials are enabled.");
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        // Kept separate from the first attempt so that a missing boolean overload does not stop
        // the level overload from being found.
        try {
            Class<?> permissions = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            fabricCheckLevel = permissions.getMethod("check", CommandSourceStack.class, String.class, int.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }
}

/*
 * Checks how permission nodes decide access and how switched-off modules block commands. Nodes are
 * set per player by a scripted perm step and recorded in granted, then cleared through the
 * Permissions API after each test. For player commands, an unset node follows its older node, and
 * an explicit value on the newer node wins. For admin commands, a specific node outweighs the
 * simpleeco.admin.* wildcard, which outweighs operator status; simpleeco.admin also grants access,
 * and the console counts as operator. Module tests switch each module off, expect the disabled
 * message and restore the old state in finally.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** X1 permission fallbacks (player nodes, admin nodes, console as operator) and the module gates. */
class PermissionsAndModulesTest extends ServerFixture {
    private static final String DENIED = "Unknown or not allowed here: ";
    private static final String OFF = "§6[Eco] §fThis feature is currently disabled on this server.";
    /**
     * Entries are "uuid node" strings that clearPermissions splits back apart.
     */
    private final List<String> granted = new ArrayList<>();

    /** Sets a node through the permissions stand-in, remembered so it is cleared after the test. */
    private void perm(String name, String node, boolean value) {
        run("perm " + name + " " + node + " " + value);
        granted.add(player(name).getStringUUID() + " " + node);
    }

    @AfterEach
    void clearPermissions() {
        // Each entry is split at its first space into UUID and node; a UUID string holds no
        // spaces. Each node is then set to null.
        for (String g : granted) Permissions.set(UUID.fromString(g.substring(0, g.indexOf(' '))), g.substring(g.indexOf(' ') + 1), null);
    }

    @Test
    void playerNodesDefaultToTheirLegacyNodeAndAnExplicitSettingWins() {
        run("join alice", "join bob");
        // Denying simpleeco.pay blocks /pay and leaves bob's balance untouched, while /bal still
        // answers.
        perm("alice", "simpleeco.pay", false);
        assertTrue(run("alice /pay bob 5").contains("[alice] " + DENIED));
        assertEquals(1000, SchoolEco.balance(player("bob").getUUID()));
        assertTrue(run("alice /bal").contains("Balance: $1,000"));
        // An explicit true on simpleeco.command.pay grants paying again despite the false
        // simpleeco.pay.
        perm("alice", "simpleeco.command.pay", true);
        assertTrue(run("alice /pay bob 5").contains("Paid bob $5."));
        // Denying only the history command node is enough to block /eco history.
        perm("bob", "simpleeco.command.history", false);
        assertTrue(run("bob /eco history").contains("[bob] " + DENIED));
    }

    @Test
    void adminNodesFallBackFromOpThroughWildcardAndParent() {
        run("join alice", "join bob");
        // A non-operator with no admin node is refused.
        assertTrue(run("alice /eco give bob 5").contains("[alice] " + DENIED));
        perm("alice", "simpleeco.admin", true);
        assertTrue(run("alice /eco give bob 5").contains("[bob] §6[Eco] §fAdded $5 to your balance."));
        // A false on the specific balance node overrides the simpleeco.admin grant for give. Reset
        // still passes, so it is not gated by that node.
        perm("alice", "simpleeco.admin.balance", false);
        assertTrue(run("alice /eco give bob 5").contains(DENIED));
        assertTrue(run("alice /eco reset bob").contains("Reset bob's balance."));
        // Operator status alone is enough for set.
        run("op bob");
        assertTrue(run("bob /eco set alice 7").contains("Set alice's balance to $7."));
        // A false wildcard outweighs operator status, and a true specific node then grants access
        // again.
        perm("bob", "simpleeco.admin.*", false);
        assertTrue(run("bob /eco set alice 8").contains(DENIED));
        perm("bob", "simpleeco.admin.balance", true);
        assertTrue(run("bob /eco set alice 9").contains("Set alice's balance to $9."));
    }

    @Test
    void consoleCountsAsOperator() {
        run("join alice");
        // The console sees the Admin help line; a plain player's help lists player commands
        // without it.
        assertTrue(run("/eco help").contains("[console] §6[Eco] §fAdmin: /eco admin"));
        String out = run("alice /eco help");
        assertTrue(out.contains("/pay <player> <amount>") && !out.contains("Admin:"), out);
        assertTrue(run("/eco set alice 5").contains("Set alice's balance to $5."));
    }

    @Test
    void disabledModulesAnswerWithTheDisabledMessageAndChangeNothing() {
        run("join alice", "join bob", "give alice minecraft:diamond 1");
        // Each pair is a module name and a command that module gates.
        String[][] gates = {{"economy", "alice /bal"}, {"economy", "alice /pay bob 5"}, {"selling", "alice /sell hand"},
            {"selling", "alice /sell"}, {"bank", "alice /bank"}, {"daily_rewards", "alice /daily"},
            {"leaderboards", "alice /baltop"}, {"transaction_history", "alice /eco history"}, {"hud", "alice /eco hud on"}};
        for (String[] g : gates) {
            boolean was = SchoolEco.moduleEnabled(g[0]);
            EcoConfig.setModuleEnabled(g[0], false);
            try {
                String out = run(g[1]);
                // The reply must be the disabled message, and no menu may open.
                assertTrue(out.contains("[alice] " + OFF) && !out.contains("menu \""), g[1] + ": " + out);
            } finally {
                EcoConfig.setModuleEnabled(g[0], was);
            }
        }
        // The Economy page is opened before the bank module is switched off, so the bank button is
        // clicked from an already open page. The title must stay Economy.
        run("alice /eco", "alice click 10");
        EcoConfig.setModuleEnabled("bank", false);
        try {
            assertTrue(run("alice click 14").contains("[alice] " + OFF));
            assertEquals("Economy", player("alice").menuTitle.getString());
        } finally {
            EcoConfig.setModuleEnabled("bank", true);
        }
        // Unchanged balances, the diamond still in hand and no HUD entry show that no gated
        // command took effect.
        assertEquals(1000, SchoolEco.balance(player("alice").getUUID()));
        assertEquals(1000, SchoolEco.balance(player("bob").getUUID()));
        assertEquals(Items.DIAMOND, player("alice").getMainHandItem().getItem());
        assertFalse(SchoolEco.DATA.hudEnabled.containsKey(player("alice").getStringUUID()));
    }
}

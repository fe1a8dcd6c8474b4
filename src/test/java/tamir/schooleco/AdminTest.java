/*
 * Drives the admin panel, /eco save, /eco reload and /eco backup create through scripted commands
 * and checks both the chat output and the files under config/simpleeco. Because it extends
 * ConfigRestoringFixture, the config.json that a module toggle or a save rewrites, and the
 * prices.json a reload refills, are put back and reloaded after each test.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import me.lucko.fabric.api.permissions.v0.Permissions;

import org.junit.jupiter.api.Test;

/** Jobs 34-36: the admin panel and module toggles, save/reload and the config files, backups. */
class AdminTest extends ConfigRestoringFixture {
    /**
     * The config files that must exist after a join and that a backup copies byte for byte; the
     * backup test compares each one with its copy.
     */
    private static final List<String> FILES = List.of("config.json", "messages.json", "prices.json", "price-tooltips.json", "economy-bot.json");

    @Test
    void adminPanelTogglesAModuleInConfigJsonAndNeedsTheAdminNode() {
        run("join alice", "op alice");
        // Click 20 on the admin panel opens Module Control, and click 31 there flips the HUD
        // module, as the asserted menus and message show.
        String out = run("alice /eco admin", "alice click 20", "alice click 31");
        assertTrue(out.contains("[alice] menu \"Admin Panel\"") && out.contains("[alice] menu \"Admin Module Control\""), out);
        assertTrue(out.contains("[alice] §6[Eco] §fHUD is now disabled.") && out.contains("\"HUD: Disabled\""), out);
        assertTrue(read(CFG.resolve("config.json")).contains("\"hud\": false"));
        // The toggle has to be logged, with the acting player, as the first entry of adminActions.
        assertTrue(SchoolEco.DATA.adminActions.get(0).endsWith("alice: Disabled hud from the module control center"));

        UUID alice = player("alice").getUUID();
        // Denying simpleeco.admin to a player who is op shows that the node decides, not op
        // status; the same click must then leave the HUD off.
        Permissions.set(alice, "simpleeco.admin", false);
        try {
            assertTrue(run("alice click 31").contains("[alice] §6[Eco] §f" + EcoMessages.get("admin_no_permission")));
            assertFalse(EcoConfig.current().modules.isEnabled("hud"));
        } finally {
            // Null removes the override, so the final click is allowed again; the finally block
            // clears the denial even when an assertion fails.
            Permissions.set(alice, "simpleeco.admin", null);
        }
        assertTrue(run("alice click 31").contains("HUD is now enabled."));
        assertTrue(read(CFG.resolve("config.json")).contains("\"hud\": true"));
    }

    @Test
    void saveWritesDataAndReloadReplacesUnsavedChangesAndFillsPrices() throws IOException {
        run("join alice");
        for (String f : FILES) assertTrue(Files.exists(CFG.resolve(f)), f);
        String key = player("alice").getStringUUID();
        SchoolEco.DATA.balances.put(key, 777L);
        // Changed only in memory, so finding it in config.json proves that /eco save writes the
        // config as well as the world data.
        EcoConfig.current().autosaveSeconds = 123; // config.json is put back after the test
        assertTrue(run("/eco save").contains("[console] §6[Eco] §f" + EcoMessages.get("save")));
        assertTrue(read(economyFile()).contains("\"" + key + "\": 777"));
        assertTrue(read(CFG.resolve("config.json")).contains("\"autosaveSeconds\": 123"));

        // Set after the save, so this value is unsaved and reload must replace it with the saved
        // 777.
        SchoolEco.DATA.balances.put(key, 5L);
        Path prices = CFG.resolve("prices.json");
        // The pattern includes the trailing comma, so it only matches a diamond entry that is not
        // the last one in the object.
        Files.writeString(prices, read(prices).replaceFirst("\"minecraft:diamond\": \\d+,", ""));
        assertFalse(read(prices).contains("\"minecraft:diamond\":"));
        String out = run("/eco reload", "alice /bal");
        assertTrue(out.contains("[console] §6[Eco] §f" + EcoMessages.get("reload")), out);
        assertTrue(out.contains("Balance: $777"), out);
        // Reload must write the missing price back at its base value; the newline right after the
        // number rules out a longer number with the same leading digits.
        assertTrue(read(prices).contains("\"minecraft:diamond\": " + PriceManager.getBasePrice("minecraft:diamond") + "\n"));
    }

    @Test
    void backupSavesFirstCopiesTheFilesAndIsListed() throws IOException {
        // A directory, which the fixture's restore leaves in place because it only handles regular
        // files; the finally block deletes it.
        Path backups = CFG.resolve("backups");
        try {
            run("join alice", "op alice");
            String key = player("alice").getStringUUID();
            SchoolEco.DATA.balances.put(key, 4242L);
            // The backup folder is named by a yyyyMMdd-HHmmss stamp, captured from the message so
            // the folder can be found.
            Matcher m = Pattern.compile("Created backup: (\\d{8}-\\d{6})").matcher(run("/eco backup create"));
            assertTrue(m.find());
            Path dir = backups.resolve(m.group(1));
            for (String f : FILES) assertEquals(read(CFG.resolve(f)), read(dir.resolve(f)), f);
            // The world data copy must hold the balance set just before, which shows that the
            // backup saves first.
            assertTrue(read(dir.resolve("world-economy.json")).contains("\"" + key + "\": 4242"));
            assertTrue(SchoolEco.DATA.adminActions.get(0).endsWith("Console: Created backup " + m.group(1)));
            String page = run("alice /eco admin", "alice click 12");
            assertTrue(page.contains("[alice] menu \"Data Backups\"") && page.contains("\"" + m.group(1) + "\" | Stored in config/simpleeco/backups."), page);
        } finally {
            if (Files.exists(backups)) try (Stream<Path> s = Files.walk(backups)) {
                // Reverse order puts files before their folders, because Files.delete fails on a
                // directory that is not empty.
                for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
    }
}

/*
 * Drives the dynamic market: when the scheduled cycle runs and what it skips, the default bot
 * config, the market page and its admin-only run button, the one-time price repair at world start,
 * and the economy health page. The tests change EconomyBotManager's config object and PriceManager
 * prices directly, then advance ticks or click menu slots and check prices, chat and the files
 * under config/simpleeco, which the fixture puts back afterwards.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Jobs 14-17: the dynamic market cycle, the market page and manual run, the one-time price repair, economy health. */
class MarketTest extends ConfigRestoringFixture {

    @Test
    void cycleRunsOnTheTickOnlyWithEnoughPlayersAndSkipsFrozenItems() {
        EconomyBotConfig config = EconomyBotManager.config();
        // A 0-minute interval plus the clearServerState reschedule makes the cycle due at once, so
        // only the player gate and the tick check decide whether it runs.
        config.updateIntervalMinutes = 0;
        config.frozenItems.add("minecraft:emerald");
        EconomyBotManager.clearServerState(); // reschedules with the 0-minute interval: due now
        run("join alice", "give alice minecraft:diamond");
        long diamond = PriceManager.getPrice(Items.DIAMOND), emerald = PriceManager.getPrice(Items.EMERALD);

        run("tick 20"); // 1 player < minimumPlayersForUpdate 3: skipped
        assertEquals(diamond, PriceManager.getPrice(Items.DIAMOND));
        // Still 0 because a skipped cycle records no run time.
        assertEquals(0L, SchoolEco.DATA.lastAutoPriceAdjustmentMillis);

        config.minimumPlayersForUpdate = 1;
        // Added to the earlier 20 ticks this reaches tick 39, so nothing changes yet; the single
        // tick that follows is the 40th, when the clock is read again.
        run("tick 19");
        assertEquals(diamond, PriceManager.getPrice(Items.DIAMOND), "clock is read every 20th tick");
        String out = run("tick", "alice tooltip");
        long now = PriceManager.getPrice(Items.DIAMOND);
        // Diamond starts above its rule base price, so the cycle lowers it.
        assertTrue(now < diamond, "diamond moves toward its rule base price");
        assertEquals(emerald, PriceManager.getPrice(Items.EMERALD), "frozen item untouched");
        // The \D after the number makes the match exact, so the saved price must equal the new one
        // and not merely start with it.
        assertTrue(read(CFG.resolve("prices.json")).matches("(?s).*\"minecraft:diamond\": " + now + "\\D.*"));
        // The tooltip must already show the new price in the same run.
        assertTrue(out.contains("tooltip: Sell: " + MoneyUtil.money(now) + "/ea"), out);
        assertEquals(1, SchoolEco.DATA.lastAutoPricePlayerCount);
        assertTrue(read(economyFile()).contains("\"lastAutoPricePlayerCount\": 1"));
        // Each change is also appended to the market history file.
        assertTrue(read(CFG.resolve("economy-history.json")).contains("\"itemId\": \"minecraft:diamond\""));
    }

    @Test
    void aMissingBotConfigIsWrittenWithTheDefaultWealthCurve() {
        // Loading a path with no file must write the defaults there, including the default wealth
        // curve.
        Path file = world.resolve("economy-bot.json");
        EconomyBotConfig.load(file);
        assertTrue(read(file).contains("\"medianBalance\": 100000"), read(file));
    }

    @Test
    void marketPageShowsTrendsAndTheRunButtonNeedsTheInflationNode() {
        run("join alice", "join bob", "op alice");
        // Put below its original price, so the run must lift it back.
        PriceManager.setPrice(Items.GOLD_INGOT, 1);
        String page = run("bob /eco market");
        assertTrue(page.contains("[bob] menu \"Market Trends\""), page);
        // Two players at the starting 1000 each give a total of 2000 and an average of 1000.
        assertTrue(page.contains("\"Server Money\" | Total: $2,000 | Average: $1,000 | Players: 2"), page);
        assertFalse(page.contains("Run Market Update"), "button only for admins");

        UUID alice = player("alice").getUUID();
        // Alice is op but denied the inflation node: she still sees the button, yet the click is
        // refused and gold stays at 1.
        Permissions.set(alice, "simpleeco.admin.inflation", false);
        try {
            String out = run("alice /eco market", "alice click 16");
            assertTrue(out.contains("[16] minecraft:lime_dye x1 \"Run Market Update\""), out);
            assertTrue(out.contains("[alice] §6[Eco] §f" + EcoMessages.get("admin_no_permission")), out);
            assertEquals(1, PriceManager.getPrice(Items.GOLD_INGOT));
        } finally {
            Permissions.set(alice, "simpleeco.admin.inflation", null);
        }
        String out = run("alice click 16");
        assertTrue(out.contains("[alice] §6[Eco] §fDynamic market updated."), out);
        // Price floor: a cycle raises a price below its original back to the original.
        assertEquals(PriceManager.getBasePrice("minecraft:gold_ingot"), PriceManager.getPrice(Items.GOLD_INGOT));
        // The page must show the same change count as the last snapshot.
        int changed = EconomyBotManager.lastSnapshot().changedPrices;
        assertTrue(changed > 0 && out.contains("\"Last Changes\" | Changed prices: " + changed), out);
        assertTrue(changed >= 21 && out.contains("[43] ") && !out.contains("[40] minecraft:lime_dye"), "21 changes, none under the button: " + out);
        assertTrue(out.contains("| Trend: Down"), out);
        assertTrue(SchoolEco.DATA.adminActions.get(0).endsWith(" alice: Ran dynamic market update"));
    }

    @Test
    void worldStartRepairsPricesBelowTheirOriginalOnlyOnce() throws IOException {
        long base = PriceManager.getBasePrice("minecraft:gold_ingot");
        // Prices live in config/simpleeco rather than the world, so this low price carries into
        // the worlds started below.
        PriceManager.setPrice(Items.GOLD_INGOT, 1);
        run("stop");
        // A world whose data already says smartBalanceMigrated must leave the low price alone.
        MinecraftServer done = startWorld(world.resolveSibling(world.getFileName() + "-done"), "{\"smartBalanceMigrated\": true}");
        done.stop();
        assertEquals(1, PriceManager.getPrice(Items.GOLD_INGOT), "already migrated: left alone");

        Path dir = world.resolveSibling(world.getFileName() + "-repair");
        // An empty object is not marked migrated, so starting this world raises gold to base, sets
        // the flag, saves it and keeps the old text as a pre-smartbalance backup.
        MinecraftServer server = startWorld(dir, "{}");
        try {
            assertEquals(base, PriceManager.getPrice(Items.GOLD_INGOT));
            assertTrue(SchoolEco.DATA.smartBalanceMigrated);
            Path data = dir.resolve("data/simpleeco");
            assertTrue(read(data.resolve("economy.json")).contains("\"smartBalanceMigrated\": true"));
            try (Stream<Path> s = Files.list(data)) {
                Path bak = s.filter(p -> p.getFileName().toString().startsWith("economy.json.pre-smartbalance-")).findFirst().orElseThrow();
                assertEquals("{}", read(bak));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void economyHealthShowsMoneyRichestAndTodaysSales() {
        run("join alice", "join bob", "op alice");
        String before = run("alice /eco admin", "alice click 22");
        assertTrue(before.contains("[alice] menu \"Economy Health\""), before);
        assertTrue(before.contains("\"Top Sold Item\" | None") && before.contains("\"Money Created Today\" | $0"), before);

        long value = PriceManager.getPrice(Items.DIAMOND);
        String out = run("give alice minecraft:diamond", "alice /sell hand", "alice /eco admin", "alice click 22");
        // Two players at 1000 each, and alice sells one diamond worth value: the total is 2000 +
        // value, and with two players the median equals the average, (2000 + value) / 2.
        String total = MoneyUtil.money(2000 + value), mid = MoneyUtil.money((2000 + value) / 2);
        assertTrue(out.contains("\"Server Money\" | Total: " + total + " | Average: " + mid + " | Median: " + mid), out);
        assertTrue(out.contains("\"Richest Player\" | alice | " + MoneyUtil.money(1000 + value)), out);
        assertTrue(out.contains("\"Money Created Today\" | " + MoneyUtil.money(value)), out);
        assertTrue(out.contains("\"Top Sold Item\" | Diamond"), out);
    }

    /**
     * The economy file is written before the server is built so that it is loaded on start; the
     * caller has to stop the returned server.
     */
    private static MinecraftServer startWorld(Path dir, String economyJson) throws IOException {
        Path file = dir.resolve("data/simpleeco/economy.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, economyJson);
        MinecraftServer server = new MinecraftServer(dir);
        server.start();
        return server;
    }
}

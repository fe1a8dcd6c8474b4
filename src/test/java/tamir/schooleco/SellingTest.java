/*
 * Covers selling from the hand, from the main inventory after a preview, and through a sell box.
 * It also covers price lookup, admin price editing from the prices page, and client tooltip lines.
 * Expected money is computed from PriceManager at run time, so the tests hold for whatever prices
 * are loaded. Results are read from chat output and from the saved economy file. Tests that edit a
 * price or the tooltip config put the old value back in finally.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Jobs 9-13 and 39: selling, price lookup, admin price editing, price sync and client tooltips. */
class SellingTest extends ServerFixture {
    private static final String P = "§6[Eco] §f";
    /**
     * Folder under the test game directory that holds prices.json and price-tooltips.json.
     */
    private static final Path CONFIG = GAME_DIR.resolve("config/simpleeco");

    private JsonObject saved(String map) {
        return JsonParser.parseString(read(economyFile())).getAsJsonObject().getAsJsonObject(map);
    }

    private long saved(String map, String name) {
        JsonObject m = saved(map);
        String key = player(name).getStringUUID();
        // A missing key reads as 0.
        return m.has(key) ? m.get(key).getAsLong() : 0L;
    }

    /**
     * Reads the price from disk rather than memory, proving that an edit was written out.
     */
    private static long storedPrice(String id) {
        return JsonParser.parseString(read(CONFIG.resolve("prices.json"))).getAsJsonObject().get(id).getAsLong();
    }

    private static String money(long amount) {
        return MoneyUtil.money(amount);
    }

    @Test
    void sellHandCreditsTheHeldStack() {
        long d = PriceManager.getPrice(Items.DIAMOND);
        // An empty hand is refused before any sale.
        assertTrue(run("join alice", "alice /sell hand").contains(P + "Hold an item in your main hand."));
        String out = run("give alice minecraft:diamond 3", "alice /sell hand");
        assertTrue(out.contains("[alice] " + P + "Sold 3x Diamond for " + money(3 * d) + "."), out);
        assertTrue(player("alice").getMainHandItem().isEmpty());
        assertEquals(1000 + 3 * d, saved("balances", "alice"));
        assertEquals(3 * d, saved("totalEarned", "alice"));
        assertEquals(3, saved("itemsSold", "alice"));
        // lastSaleValue holds the whole stack's value, 3 diamonds' worth, not the unit price.
        assertEquals(3 * d, saved("lastSaleValue", "alice"));
        assertEquals("Diamond", saved("lastSaleItem").get(player("alice").getStringUUID()).getAsString());
    }

    @Test
    void sellAllPreviewsThenSellsMainInventoryOnly() {
        long d = PriceManager.getPrice(Items.DIAMOND), c = PriceManager.getPrice(Items.STONE);
        String out = run("join alice", "alice /sell all");
        assertTrue(out.contains("\"No Sellable Items\"") && !out.contains("Confirm Sale"), out);
        run("give alice minecraft:diamond 3", "give alice minecraft:stone 10");
        // Slot 40 is the offhand; the diamond placed there must stay unsold, because sell all
        // covers the main inventory only.
        player("alice").getInventory().setItem(40, new ItemStack(Items.DIAMOND));
        out = run("alice /sell all");
        // The preview counts 3 diamonds and 10 stone, 13 items in all.
        assertTrue(out.contains("\"Sell Preview\" | Items: 13 | Total: " + money(3 * d + 10 * c)), out);
        assertTrue(out.contains("\"3x Diamond\" | Value: " + money(3 * d)), out);
        // Values are taken again at confirm time.
        out = run("give alice minecraft:stone 10", "alice click 39");
        assertTrue(out.contains("[alice] " + P + "Sold 23 items for " + money(3 * d + 20 * c) + "."), out);
        assertTrue(player("alice").getInventory().getItem(0).isEmpty() && player("alice").getInventory().getItem(1).isEmpty());
        assertEquals(Items.DIAMOND, player("alice").getInventory().getItem(40).getItem());
        assertEquals(1000 + 3 * d + 20 * c, saved("balances", "alice"));
    }

    @Test
    void sellBoxSellsOnClickAndOnClose() {
        long d = PriceManager.getPrice(Items.DIAMOND);
        run("join alice", "give alice minecraft:diamond 2", "alice /sell");
        // Slot 49 refuses to sell an empty box.
        assertTrue(run("alice click 49").contains(P + "Put the items you want to sell into the box first."));
        // Quick-moving slot 81 puts both diamonds into the box, and the sell button is relabeled
        // with their total.
        assertTrue(run("alice click 81 quick").contains("\"Sell for " + money(2 * d) + "\" | 2 item(s) in the box"));
        run("alice click 45", "alice click 49 quick");
        assertEquals(1000 + 2 * d, saved("balances", "alice"));
        // A sale made from the box records Sell Box as the last sale item. The single-diamond sale
        // made on close records the item's own name.
        assertEquals("Sell Box", saved("lastSaleItem").get(player("alice").getStringUUID()).getAsString());
        String out = run("give alice minecraft:diamond 1", "alice click 81 quick", "alice close");
        assertTrue(out.contains("[alice] " + P + "Sold 1 item(s) for " + money(d) + "."), out);
        assertEquals(1000 + 3 * d, saved("balances", "alice"));
        assertEquals("Diamond", saved("lastSaleItem").get(player("alice").getStringUUID()).getAsString());
        // The inventory listing has no slot lines, so it is empty and no menu control item ended
        // up in it.
        assertFalse(run("inv alice").contains("slot "), "no control item was carried off");
    }

    @Test
    void priceLookupByNameHandAndPricesPage() {
        String worth = "Diamond is worth " + money(PriceManager.getPrice(Items.DIAMOND)) + " each.";
        assertTrue(run("join alice", "alice /worth diamond").contains(P + worth));
        assertTrue(run("give alice minecraft:diamond 1", "alice /price").contains(P + worth));
        assertTrue(run("alice /price minecraft:nosuch").contains(P + "This item is not sellable."));
        // Stone tools are priced at the tool price, given here as a literal $150.
        assertTrue(run("alice /worth stone_sword").contains(P + "Stone sword is worth $150 each."), "stone tools take the tool price");
        // Captures the name and unit price of the item shown in slot 10 of the prices page. For a
        // non-operator, clicking that slot must print the same worth line.
        Matcher m = Pattern.compile("\\[10] \\S+ x1 \"([^\"]+)\" \\| ID: \\S+ \\| Each: (\\S+) \\|").matcher(run("alice /prices"));
        assertTrue(m.find());
        assertTrue(run("alice click 10").contains(P + m.group(1) + " is worth " + m.group(2) + " each."));
    }

    @Test
    void adminEditsAPriceThatIsSavedSyncedAndLogged() {
        // As an operator, clicking a priced item opens the Edit Price page instead of the worth
        // line.
        String out = run("join alice", "op alice", "alice /prices");
        Matcher m = Pattern.compile("\\[10] (\\S+) x1 ").matcher(out);
        assertTrue(m.find());
        String id = m.group(1);
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id));
        long before = PriceManager.getPrice(item);
        try {
            assertTrue(run("alice click 10").contains("\"Edit Price\" | "));
            // The item is put in alice's hand so the tooltip check reads its edited price.
            run("give alice " + id + " 1");
            // Slot 23 raises the price by 10. The new price is written to prices.json, reaches the
            // client tooltip and is logged as the newest admin action.
            assertTrue(run("alice click 23").contains("Current: " + money(before + 10)));
            assertEquals(before + 10, storedPrice(id));
            assertTrue(run("alice tooltip").contains("tooltip: Sell: " + money(before + 10) + "/ea"));
            assertTrue(SchoolEco.DATA.adminActions.get(0).endsWith("alice: Set " + id + " price to " + money(before + 10)));
            // Slot 31 sets the price to 1 and slot 33 restores the base price.
            run("alice click 31");
            assertEquals(1, storedPrice(id));
            run("alice click 33");
            assertEquals(PriceManager.getBasePrice(id), storedPrice(id));
            // Without the prices node the edit is refused and the stored price stays at base. The
            // finally block clears the node and restores the original price.
            run("perm alice simpleeco.admin.prices false");
            assertTrue(run("alice click 23").contains(P + "You do not have permission to use this."));
            assertEquals(PriceManager.getBasePrice(id), storedPrice(id));
        } finally {
            Permissions.set(player("alice").getUUID(), "simpleeco.admin.prices", null);
            PriceManager.setPrice(item, before);
        }
    }

    @Test
    void clientTooltipsFollowTheSyncedPricesAndConfig() throws IOException {
        long d = PriceManager.getPrice(Items.DIAMOND);
        Path tooltips = CONFIG.resolve("price-tooltips.json");
        String original = read(tooltips);
        // With the cache emptied, the tooltip lines below can only come from prices sent after
        // join.
        ClientPriceCache.clear(); // a client that has been sent nothing yet
        String out = run("join alice", "give alice minecraft:diamond 2", "alice tooltip");
        // Sell is per item and Stack Sell covers both diamonds held.
        assertTrue(out.contains("  tooltip: Worth: " + money(2 * d) + "\n  tooltip: Sell: " + money(d) + "/ea\n  tooltip: Stack Sell: " + money(2 * d) + "\n"), out);
        try {
            // A negative buyPriceMultiplier is repaired to the default 2.0, so Worth stays twice the sell price.
            Files.writeString(tooltips, original.replace("\"$\"", "\"€\"").replace("\"buyPriceMultiplier\": 2.0", "\"buyPriceMultiplier\": -3.0"));
            assertTrue(run("/eco reload", "alice tooltip").contains("  tooltip: Worth: " + money(2 * d).replace("$", "€") + "\n"));
            // A symbol over 16 characters is cut to 16, so the sync still reaches the client.
            Files.writeString(tooltips, original.replace("\"$\"", "\"GoldCoinsOfTheRealm\""));
            assertTrue(run("/eco reload", "alice tooltip").contains("  tooltip: Worth: " + money(2 * d).replace("$", "GoldCoinsOfTheRe") + "\n"));
            // Switching tooltips off in config removes every tooltip line.
            Files.writeString(tooltips, original.replace("\"tooltipsEnabled\": true", "\"tooltipsEnabled\": false"));
            assertFalse(run("/eco reload", "alice tooltip").contains("tooltip:"));
        } finally {
            // The original file is written back and reloaded, so later tests see the configured
            // symbol and multiplier.
            Files.writeString(tooltips, original);
            run("/eco reload");
        }
    }
}

/*
 * Checks that joining creates a saved account with a name and a first-seen time. Leaving sells
 * whatever was put into an open sell box, and the result is saved. The HUD writes money, rank and
 * job to the action bar on command and on ticks until switched off. Both tests read maps from the
 * saved economy file by the player's UUID string.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 38 (join and leave tracking) and job 31 (HUD action bar). */
class PlayerLifecycleTest extends ServerFixture {
    private String key;

    private JsonObject saved(String map) {
        return JsonParser.parseString(read(economyFile())).getAsJsonObject().getAsJsonObject(map);
    }

    @Test
    void joinCreatesTheAccountAndLeaveSellsTheBoxAndSaves() {
        long d = PriceManager.getPrice(Items.DIAMOND);
        run("join alice");
        key = player("alice").getStringUUID();
        assertEquals(1000, saved("balances").get(key).getAsLong());
        assertEquals("alice", saved("playerNames").get(key).getAsString());
        long first = saved("firstSeen").get(key).getAsLong();
        // lastSeen is zeroed so the later check proves that leaving wrote a new value, at least as
        // late as firstSeen.
        SchoolEco.DATA.lastSeen.put(key, 0L);
        // The diamond is quick-moved into the sell box and left there; leaving then sells it.
        String out = run("give alice minecraft:diamond 1", "alice /sell", "alice click 81 quick", "leave alice");
        assertTrue(out.contains("[alice] §6[Eco] §fSold 1 item(s) for " + MoneyUtil.money(d) + "."), out);
        assertEquals(1000 + d, saved("balances").get(key).getAsLong());
        assertTrue(saved("lastSeen").get(key).getAsLong() >= first, "leave stores lastSeen");
        // Rejoining keeps the original firstSeen and does not reset the balance to the starting
        // amount.
        run("join alice");
        assertEquals(first, saved("firstSeen").get(key).getAsLong());
        assertEquals(1000 + d, saved("balances").get(key).getAsLong());
    }

    @Test
    void hudShowsMoneyOnTheActionBarUntilTurnedOff() {
        String out = run("join alice", "alice /eco hud on");
        key = player("alice").getStringUUID();
        assertTrue(out.contains("[alice] (action bar) Money: $1,000 | Rank: #1 | Job: None\n"), out);
        assertTrue(saved("hudEnabled").get(key).getAsBoolean());
        // After 100 ticks the action bar shows the $5 give without any command from alice.
        assertTrue(run("/eco give alice 5", "tick 100").contains("[alice] (action bar) Money: $1,005 | Rank: #1 | Job: None\n"));
        out = run("alice /eco hud off");
        // Switching off sends an empty action bar message that blanks the line.
        assertTrue(out.contains("[alice] §6[Eco] §fHUD disabled.\n[alice] (action bar) \n"), out);
        assertFalse(saved("hudEnabled").get(key).getAsBoolean());
        // Once off, no refresh is sent on ticks.
        assertFalse(run("tick 100").contains("(action bar)"));
        // Slot 20 on the Settings page switches the HUD back on and shows it at once.
        out = run("alice /eco", "alice click 33", "alice click 20");
        assertTrue(out.contains("[alice] (action bar) Money: $1,005") && out.contains("\"HUD: On\""), out);
        assertTrue(saved("hudEnabled").get(key).getAsBoolean());
    }
}

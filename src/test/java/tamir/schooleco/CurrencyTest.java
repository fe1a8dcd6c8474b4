/*
 * Exercises custom currencies end to end: creation, symbol, give and take with a balance check,
 * listing, the AFK payout and refusal of the id "money". Balances of a custom currency are kept
 * per player and saved in the world economy file apart from the money balance. Only world data
 * changes here, so plain ServerFixture is used.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jobs 22-23: custom currencies and the AFK payout; the id "money" is refused. */
class CurrencyTest extends ServerFixture {
    @Test
    void customCurrencyIsCreatedGivenTakenAndShown() {
        run("join alice", "op alice", "join bob");
        // Created as "Gold" but used and listed as "gold", so the id is matched and stored in
        // lower case.
        assertTrue(run("alice /currency create Gold Gold Coin").contains("Currency Gold Coin created."));
        assertTrue(run("alice /currency symbol gold GC").contains("Currency symbol updated."));
        assertTrue(run("alice /currency give bob gold 50").contains("Gave bob 50 GC."));
        // Taking more than the 50 held is refused outright rather than taking what is there; the
        // take of 20 then leaves 30.
        assertTrue(run("alice /currency take bob gold 80").contains("That player does not have enough gold."));
        assertTrue(run("alice /currency take bob gold 20").contains("Took 20 GC from bob."));
        assertTrue(run("bob /currency balance gold").contains("[bob] §6[Eco] §fBalance: 30 GC."));
        assertTrue(run("bob /currency balance nope").contains("Currency not found."));
        assertTrue(run("bob /currency list").contains("Currencies: money, gold"));
        // Bob's starting money of 1000 must stay unchanged by moves in another currency.
        assertEquals(1000, SchoolEco.balance(player("bob").getUUID()), "money untouched");
        String file = read(economyFile());
        assertTrue(file.contains("\"symbol\": \"GC\""), file);
        // Whitespace is stripped so the check does not depend on the pretty-printed layout.
        assertTrue(file.replaceAll("\\s", "").contains("\"" + player("bob").getStringUUID() + "\":{\"gold\":30}"), file);
    }

    @Test
    void afkPayoutComesAfterStandingStill() {
        run("join alice", "op alice", "alice /currency create gold Gold", "alice /currency symbol gold GC");
        assertTrue(run("alice /currency afk nope on").contains("Currency not found. Use /currency create nope <name>."));
        run("alice /currency afk gold on", "alice /currency afk gold amount 7", "alice /currency afk gold seconds 10");
        run("tick", "alice move 5 64 5");
        // a move resets the counters: 200 still ticks to qualify, then one payout per 200 ticks
        assertFalse(run("tick 399").contains("AFK reward"));
        // Ten seconds are 200 ticks, so the first payout comes on the 400th tick after the move:
        // 200 to count as AFK plus one interval.
        assertTrue(run("tick").contains("[alice] §6[Eco] §fAFK reward: 7 GC."));
        assertEquals(7, CurrencyManager.balance(player("alice").getUUID(), "gold"));
        // The move falls one tick before the second payout was due, so that payout is lost and 300
        // further ticks fall short of the 400 needed again.
        run("tick 199", "alice move 6 64 5");
        assertFalse(run("tick 300").contains("AFK reward"), "moving restarts the wait");
        assertTrue(read(economyFile()).replaceAll("\\s", "").contains("{\"gold\":7}"));
    }

    @Test
    void eachAfkCurrencyPaysAtItsOwnInterval() {
        run("join alice", "op alice", "alice /currency create gems Gems", "alice /currency create shards Shards",
            "alice /currency afk gems on", "alice /currency afk gems seconds 10", "alice /currency afk shards on", "alice /currency afk shards seconds 20");
        run("tick 2000"); // gems at ticks 400, 600, ... 2000; shards at 800, 1200, 1600, 2000
        // Gems pay every 200 ticks from 400 to 2000, which is (2000 - 400) / 200 + 1 = 9 payouts;
        // shards pay every 400 ticks from 800, which is 4.
        assertEquals(9, CurrencyManager.balance(player("alice").getUUID(), "gems"));
        assertEquals(4, CurrencyManager.balance(player("alice").getUUID(), "shards"));
    }

    @Test
    void moneyIdIsRefused() {
        run("join alice", "op alice");
        // "Money" is refused whatever its case, and its display name must not reach the saved
        // file.
        assertTrue(run("alice /currency create Money Cash").contains("money is the built-in currency."));
        assertFalse(SchoolEco.DATA.currencies.containsKey("money"));
        assertFalse(read(economyFile()).contains("Cash"));
    }
}

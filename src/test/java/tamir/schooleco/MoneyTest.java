/*
 * Checks wallet, leaderboard, payments, bank, daily reward, history, profile, admin balance
 * commands and the rollover of earning totals. Each test runs scripted commands and then reads the
 * saved economy JSON file. Saved maps are keyed by offline-mode UUIDs built from player names,
 * which id reproduces so entries can be looked up by name. Some tests write straight into
 * SchoolEco.DATA or EcoConfig to reach states that commands cannot, and they restore config in
 * finally blocks. A fresh player's wallet reads $1,000, which most expected numbers build on.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Jobs 2-8 and 33, and the money rules they rest on. */
class MoneyTest extends ServerFixture {
    /**
     * Prefix carried by every eco chat line in the expected output.
     */
    private static final String P = "§6[Eco] §f";

    /**
     * Hashes the name with the OfflinePlayer: prefix into a name-based UUID. This yields the same
     * key the saved file uses, without needing a live player object.
     */
    private static String id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Parses the file again on each call, so the result reflects the last save made by the
     * commands run so far.
     */
    private JsonObject saved() {
        return JsonParser.parseString(read(economyFile())).getAsJsonObject();
    }

    private long saved(String map, String name) {
        JsonObject m = saved().getAsJsonObject(map);
        // A missing key reads as 0, so a stat never touched for a player compares equal to zero.
        return m.has(id(name)) ? m.get(id(name)).getAsLong() : 0L;
    }

    @Test
    void balanceShowsWalletAndRank() {
        // Bob gets $1 so that at $1,001 he outranks alice at $1,000, which puts her at rank #2.
        String out = run("join alice", "join bob", "/eco give bob 1", "alice /bal");
        assertTrue(out.contains("[alice] " + P + "Balance: $1,000\n[alice] " + P + "Rank: #2"), out);
        // With alice's entry removed from memory, /balance must still show $1,000 and must not
        // write the entry back.
        SchoolEco.DATA.balances.remove(id("alice"));
        assertTrue(run("alice /balance").contains("Balance: $1,000"));
        assertFalse(SchoolEco.DATA.balances.containsKey(id("alice")));
        assertTrue(run("/bal").contains("[console] " + P + "Only players can use this."));
    }

    @Test
    void leaderboardListsRichestAndSkipsSystemAccounts() {
        assertTrue(run("/baltop").contains("No balances are tracked yet."));
        run("join alice", "join bob", "join carol", "/eco give bob 500", "/eco give alice 200");
        // Carol is marked as a system account, so she must be missing from both the chat
        // leaderboard and the leaderboard page.
        SchoolEco.setSystemAccount(UUID.fromString(id("carol")), true);
        String out = run("alice /eco top");
        assertTrue(out.contains("Money leaderboard:\n[alice] " + P + "#1 bob - $1,500\n[alice] " + P + "#2 alice - $1,200\n"), out);
        assertFalse(out.contains("carol"));
        // Hub slot 10 opens Economy and slot 22 there opens the leaderboard page. Its first entry
        // also reports online status.
        out = run("alice /eco", "alice click 10", "alice click 22");
        assertTrue(out.contains("\"#1 bob\" | Balance: $1,500 | Online: Yes"), out);
    }

    @Test
    void payByCommandAndMenuMovesMoneyAndStats() {
        String out = run("join alice", "join bob", "alice /pay bob 250");
        assertTrue(out.contains("[alice] " + P + "Paid bob $250.") && out.contains("[bob] " + P + "alice paid you $250."), out);
        assertEquals(750, saved("balances", "alice"));
        assertEquals(1250, saved("balances", "bob"));
        assertEquals(250, saved("totalSpent", "alice"));
        assertEquals(250, saved("moneySent", "alice"));
        assertEquals(250, saved("totalEarned", "bob"));
        assertEquals(250, saved("moneyReceived", "bob"));
        // The newest transaction sits at index 0. Matching only the end of the entry skips the
        // timestamp in front.
        assertTrue(saved().getAsJsonArray("recentTransactions").get(0).getAsString().endsWith(" alice paid bob $250"));
        // This walks the menu pay flow: Economy, pay, bob as recipient, the $100 choice at slot
        // 19, then Confirm at slot 21. Alice goes from 750 to 650.
        out = run("alice /eco", "alice click 10", "alice click 12", "alice click 10", "alice click 19", "alice click 21");
        assertTrue(out.contains("[alice] " + P + "Paid bob $100.") && out.contains("[bob] " + P + "alice paid you $100."), out);
        assertEquals(650, saved("balances", "alice"));
        assertEquals(1350, saved("balances", "bob"));
    }

    @Test
    void bankDepositsAndWithdraws() {
        run("join alice", "alice /bank");
        // Slot 19 deposits the whole wallet, so the wallet drops to 0 and the bank holds $1,000.
        assertTrue(run("alice click 19").contains(P + "Deposited $1,000."));
        assertEquals(0, saved("balances", "alice"));
        assertEquals(1000, saved("bankBalances", "alice"));
        assertTrue(saved().getAsJsonArray("recentTransactions").get(0).getAsString().endsWith("alice deposited $1,000 into bank"));
        // With an empty wallet the deposit is refused and the bank balance stays as it was.
        assertTrue(run("alice click 21").contains(P + "You do not have money to deposit."));
        assertEquals(1000, saved("bankBalances", "alice"));
        // Slot 23 withdraws the whole bank balance back into the wallet.
        assertTrue(run("alice click 23").contains(P + "Withdrew $1,000."));
        assertEquals(1000, saved("balances", "alice"));
        assertEquals(0, saved("bankBalances", "alice"));
        assertTrue(run("alice click 31").contains("menu \"Transaction History\""));
    }

    @Test
    void bankMovesAreCappedByWalletBankAndOverflow() {
        run("join alice", "/eco give alice 500", "alice /bank");
        // After a $500 give, slots 20 and 24 move the full $1,500 in and then out again.
        assertTrue(run("alice click 20").contains("Deposited $1,500."));
        assertTrue(run("alice click 24").contains("Withdrew $1,500."));
        // The bank is set 5 below Long.MAX_VALUE, so the deposit is cut to $5. The wallet drops
        // from 1,500 to 1,495 and the bank lands exactly on the maximum.
        SchoolEco.DATA.bankBalances.put(id("alice"), Long.MAX_VALUE - 5);
        assertTrue(run("alice click 21").contains("Deposited $5."));
        assertEquals(Long.MAX_VALUE, saved("bankBalances", "alice"));
        assertEquals(1495, saved("balances", "alice"));
        // Now the wallet sits 3 below the maximum, so the withdrawal is cut to $3. The bank is
        // left holding MAX_VALUE - 3.
        run("/eco set alice " + (Long.MAX_VALUE - 3));
        assertTrue(run("alice click 25").contains("Withdrew $3."));
        assertEquals(Long.MAX_VALUE, saved("balances", "alice"));
        assertEquals(Long.MAX_VALUE - 3, saved("bankBalances", "alice"));
    }

    @Test
    void dailyRewardGrowsWithTheStreakOncePerDay() {
        // Taken from the system clock, matching the epoch-day number stored as lastDailyClaim.
        long today = LocalDate.now().toEpochDay();
        run("join alice", "join bob", "alice /daily");
        // The first claim at streak 1 pays $500, so the wallet goes from 1,000 to 1,500.
        assertTrue(run("alice click 22").contains(P + "Claimed $500. Streak: 1."));
        assertEquals(1500, saved("balances", "alice"));
        assertEquals(today, saved("lastDailyClaim", "alice"));
        assertEquals(500, saved("totalEarned", "alice"));
        // Further claims on the same day, even after reopening the page, add nothing.
        run("alice click 22", "alice /daily", "alice click 22");
        assertEquals(1500, saved("balances", "alice"));
        // Bob's last claim is back-dated to yesterday with a streak of 6. His next claim becomes
        // streak 7, pays $3,000 and lifts his wallet from 1,000 to 4,000.
        SchoolEco.DATA.lastDailyClaim.put(id("bob"), today - 1);
        SchoolEco.DATA.dailyStreak.put(id("bob"), 6L);
        assertTrue(run("bob /eco daily", "bob click 22").contains(P + "Claimed $3,000. Streak: 7."));
        assertEquals(4000, saved("balances", "bob"));
    }

    @Test
    void historyListsNewestFirst() {
        // Before any transfer, the history page shows only a placeholder entry.
        assertTrue(run("join alice", "join bob", "alice /eco history").contains("\"No Transactions Yet\""));
        String out = run("alice /pay bob 250", "/eco give bob 5", "alice /eco history");
        // Transaction 1 is the newest entry, the admin give, and Transaction 2 is the earlier
        // payment. The \S+ skips the timestamp token.
        assertTrue(Pattern.compile("\"Transaction 1\" \\| \\S+ ADMIN Console: Added \\$5 to bob\n").matcher(out).find(), out);
        assertTrue(Pattern.compile("\"Transaction 2\" \\| \\S+ alice paid bob \\$250\n").matcher(out).find(), out);
    }

    @Test
    void profileShowsTotals() {
        // The diamond price is read at run time, so the expected values follow whatever price
        // table is loaded.
        long price = PriceManager.getPrice(Items.DIAMOND);
        String out = run("join alice", "join bob", "give alice minecraft:diamond 1", "alice /sell hand", "alice /pay bob 250", "alice /profile");
        // The wallet is 1,000 plus one diamond's price minus the $250 paid to bob.
        assertTrue(out.contains("\"alice\" | Rank: #1 | Wallet: " + MoneyUtil.money(750 + price) + " | Bank: $0"), out);
        assertTrue(out.contains("Earned: " + MoneyUtil.money(price) + " | Spent: $250 | Items sold: 1"), out);
        assertTrue(out.contains("Money sent: $250 | Money received: $0"), out);
        assertTrue(out.contains("Last sale: Diamond"), out);
        assertTrue(run("/profile").contains("[console] " + P + "Only players can use this."));
    }

    @Test
    void adminBalanceCommands() {
        // Bob joins and leaves, so the admin commands are also checked against a known player who
        // is offline.
        run("join alice", "join bob", "leave bob");
        assertTrue(run("/eco give bob 500").contains("[console] " + P + "Added $500 to bob's balance."));
        assertEquals(1500, saved("balances", "bob"));
        assertEquals(500, saved("totalEarned", "bob"));
        // Remove reports to the console and also messages alice, who is online.
        String out = run("/eco remove alice 300");
        assertTrue(out.contains("Removed $300 from alice's balance.") && out.contains("[alice] " + P + "Removed $300 from your balance."), out);
        assertTrue(run("/eco set alice 42").contains("[alice] " + P + "Your balance was set to $42."));
        assertEquals(42, saved("balances", "alice"));
        assertTrue(run("/eco reset alice").contains("[alice] " + P + "Your balance was reset."));
        assertEquals(1000, saved("balances", "alice"));
        // A bank balance set before resetall shows that the reset puts wallets back to 1,000 and
        // leaves bank balances alone.
        SchoolEco.DATA.bankBalances.put(id("alice"), 7L);
        run("/eco set alice 42", "/eco resetall confirm");
        assertEquals(1000, saved("balances", "alice"));
        assertEquals(1000, saved("balances", "bob"));
        assertEquals(7, saved("bankBalances", "alice"));
        // A name that never joined is reported as not found.
        assertTrue(run("/eco give nobody 5").contains("[console] " + P + "Player not found."));
        // The admin give is written into the saved file with Console as the actor.
        assertTrue(saved().toString().contains("Console: Added $500 to bob"));
    }

    @Test
    void refusedTransferChangesNothing() {
        run("join alice", "join bob");
        // A snapshot taken before the refused payments. Comparing it afterwards shows none of them
        // saved anything.
        String before = read(economyFile());
        assertTrue(run("alice /pay alice 5").contains(P + "You cannot pay yourself."));
        // This amount is refused as not allowed, not for lack of funds, so the limit check comes
        // before the balance check.
        assertTrue(run("alice /pay bob 1000001").contains(P + "That amount is not allowed."));
        assertTrue(run("alice /pay bob 1001").contains(P + "You do not have enough money."));
        assertEquals(before, read(economyFile()));
        // The menu chose $1,000 while it was affordable; the wallet drops before Confirm.
        run("alice /eco", "alice click 10", "alice click 12", "alice click 10", "alice click 20", "/eco set alice 10");
        assertTrue(run("alice click 21").contains(P + "You do not have enough money."));
        assertEquals(10, saved("balances", "alice"));
        assertEquals(1000, saved("balances", "bob"));
        // The failed confirm leaves no moneySent stat and no paid entry in the transaction list.
        assertFalse(saved().getAsJsonObject("moneySent").has(id("alice")));
        assertFalse(saved().getAsJsonArray("recentTransactions").toString().contains("paid"));
    }

    @Test
    void negativeBalancesOnlyWhenAllowed() {
        run("join alice");
        // Without negative balances, removing 1,500 from 1,000 takes only 1,000 and leaves 0.
        assertTrue(run("/eco remove alice 1500").contains("Removed $1,000 from alice's balance."));
        assertEquals(0, saved("balances", "alice"));
        // The flag is saved here and put back in finally, so other tests see the configured value.
        boolean was = EcoConfig.current().allowNegativeBalances;
        EcoConfig.current().allowNegativeBalances = true;
        try {
            assertTrue(run("/eco remove alice 500").contains("Removed $500 from alice's balance."));
            assertEquals(-500, saved("balances", "alice"));
            // A negative wallet still takes a withdrawal from a funded bank.
            SchoolEco.DATA.bankBalances.put(id("alice"), 300L);
            run("alice /bank");
            assertTrue(run("alice click 23").contains(P + "Withdrew $300."));
            assertEquals(-200, saved("balances", "alice"));
        } finally {
            EcoConfig.current().allowNegativeBalances = was;
        }
    }

    @Test
    void earningsTotalsRollOverWithDayAndWeek() {
        long price = PriceManager.getPrice(Items.DIAMOND);
        run("join alice", "give alice minecraft:diamond 1");
        // Stale day and week keys with 999 already earned mimic a new day and week. The next sale
        // must replace both totals with the sale price instead of adding to 999.
        SchoolEco.DATA.todayKey = "2000-01-01";
        SchoolEco.DATA.weekKey = "2000-W1";
        SchoolEco.DATA.todayEarned.put(id("alice"), 999L);
        SchoolEco.DATA.weeklyEarned.put(id("alice"), 999L);
        run("alice /sell hand");
        assertEquals(price, saved("todayEarned", "alice"));
        assertEquals(price, saved("weeklyEarned", "alice"));
        assertEquals(LocalDate.now().toString(), saved().get("todayKey").getAsString());
        // A second sale under the now-current keys adds up to twice the price.
        run("give alice minecraft:diamond 1", "alice /sell hand");
        assertEquals(2 * price, saved("todayEarned", "alice"));
        assertEquals(2 * price, saved("weeklyEarned", "alice"));
    }
}

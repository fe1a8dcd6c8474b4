/*
 * Sets up a payment, a home and a team, then resolves a list of placeholders for alice in one
 * parse call and compares the joined output. An unknown placeholder passes through unchanged. The
 * same values are then checked on the player debug page and in the console listing.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job 32: the registered %simpleeco:...% placeholders and the /eco placeholders debug page. */
class PlaceholderTest extends ServerFixture {
    @Test
    void placeholdersResolveForThePlayerAndOnTheDebugPage() {
        run("join alice", "join bob", "alice /pay bob 250", "alice /sethome 1", "alice /team create Red");
        String out = run("alice parse %simpleeco:balance%|%simpleeco:balance_formatted%|%simpleeco:rank%|%simpleeco:top_1_name%"
            + "|%simpleeco:top_1_balance%|%simpleeco:total_spent%|%simpleeco:home_count%|%simpleeco:team_name%"
            + "|%simpleeco:server_total_money%|%simpleeco:server_players_tracked%|%simpleeco:nope%");
        // After the $250 payment, alice has 750 and bob 1,250, so bob is top and alice ranks 2.
        // The server total is 2,000 across two tracked players.
        assertTrue(out.contains("parsed: 750|$750|2|bob|$1,250|$250|1|Red|$2,000|2|%simpleeco:nope%"), out);
        out = run("alice /eco placeholders");
        assertTrue(out.contains("menu \"Placeholder Debug\""), out);
        assertTrue(out.contains("\"%simpleeco_balance_formatted%\" | Output: $750"), out);
        assertTrue(out.contains("\"%simpleeco_team_name%\" | Output: Red"), out);
        out = run("/eco placeholders");
        assertTrue(out.contains("[console] §6[Eco] §f%simpleeco_server_total_money% -> $2,000"), out);
        assertTrue(out.contains("[console] §6[Eco] §f%simpleeco_server_players_tracked% -> 2"), out);
    }
}

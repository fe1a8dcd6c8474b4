/*
 * Checks teams through console lines, with a fresh server for each test. It asserts on printed
 * lines, on SchoolEco.DATA.teams and playerTeams, on balances and on the saved economy file. Team
 * ids are the name in lower case with underscores for spaces, so "Red Foxes" becomes red_foxes.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jobs 29-30: team membership, chat, home, bank and ranking; the size limit and the leader hand-over. */
class TeamTest extends ServerFixture {
    private String uuid(String name) { return player(name).getStringUUID(); }

    @Test
    void teamIsCreatedJoinedAndDisbanded() {
        run("join alice", "join bob", "join carol");
        assertTrue(run("alice /team create Red Foxes").contains("Created team Red Foxes."));
        assertTrue(run("alice /team create Other").contains("Leave your current team first."));
        String out = run("alice /team invite bob");
        assertTrue(out.contains("[bob] §b👥 You were invited to join §bRed Foxes§7. §a[ACCEPT] §c[DENY]"), out);
        assertTrue(run("bob /team accept").contains("Joined team Red Foxes."));
        // A member who joined by invite may not invite others; the creator is stored as leader
        // with the role owner.
        assertTrue(run("bob /team invite carol").contains("You do not have permission to invite players."));
        TeamData team = SchoolEco.DATA.teams.get("red_foxes");
        assertEquals(uuid("alice"), team.leaderUuid);
        assertEquals("owner", team.roles.get(uuid("alice")));
        assertEquals("red_foxes", SchoolEco.DATA.playerTeams.get(uuid("bob")));
        // This file check relies on the exact ": " spacing of the saved JSON.
        assertTrue(read(economyFile()).contains("\"" + uuid("bob") + "\": \"red_foxes\""));
        assertTrue(run("bob /team info").contains("Team Red Foxes has 2 members and $0 banked."));
        assertTrue(run("alice /team disband").contains("Disbanded team Red Foxes."));
        // Disbanding clears both the team and every member's entry in playerTeams.
        assertTrue(SchoolEco.DATA.teams.isEmpty() && SchoolEco.DATA.playerTeams.isEmpty());
        assertTrue(run("bob /team info").contains("You are not in a team."));
    }

    @Test
    void teamChatHomeBankAndRanking() {
        run("join alice", "join bob", "join carol", "alice /team create Red", "alice /team invite bob", "bob /team accept");
        String out = run("alice /team chat hi team");
        assertTrue(out.contains("[alice] [Team Red] alice: hi team") && out.contains("[bob] [Team Red] alice: hi team"), out);
        assertFalse(out.contains("[carol]"), out);
        // Chat mode needs a team, so carol is refused.
        assertTrue(run("carol /team chatmode on").contains("You are not in a team"));
        run("alice /team chatmode on");
        out = run("alice chat via mode");
        assertTrue(out.contains("[bob] [Team Red] alice: via mode") && !out.contains("[carol]"), out);
        run("alice move 5 70 5", "alice /team home set");
        // The home teleport waits 60 ticks, then puts bob at the x of 5 that alice saved.
        assertTrue(run("bob /team home go", "tick 60").contains("[bob] §6[Eco] §f§a✅ Teleported home."));
        assertEquals(5.0, player("bob").getX());
        assertTrue(run("bob /team money add 300").contains("Added $300 to team Red."));
        assertTrue(run("bob /team money add 5000").contains("You do not have enough money."));
        // Worked numbers: bob pays 300 of his starting 1000, leaving him 700 and the bank 300; the
        // 5000 deposit fails and changes neither.
        assertEquals(300, SchoolEco.DATA.teams.get("red").bank);
        assertEquals(700, SchoolEco.balance(player("bob").getUUID()));
        run("carol /team create Blue", "carol /team money add 500");
        out = run("alice /team top");
        // Teams are ranked by bank, highest first, so Blue's 500 comes above Red's 300.
        assertTrue(out.contains("[alice] #1 Blue - $500\n[alice] #2 Red - $300"), out);
    }

    @Test
    void teamSizeLimitAndLeaderHandOver() {
        // Only an op may set the size limit; with a limit of 2, alice and bob fill the team.
        run("join alice", "op alice", "join bob", "join carol", "alice /team maxplayers 2", "alice /team create Red",
            "alice /team invite bob", "bob /team accept");
        assertTrue(run("alice /team invite carol").contains("Your team is full."));
        // An invite refused for a full team is not stored, so carol has nothing to accept.
        assertTrue(run("carol /team accept").contains("You do not have any team invites."));
        assertEquals(2, SchoolEco.DATA.teams.get("red").members.size());
        run("alice /team leave");
        TeamData team = SchoolEco.DATA.teams.get("red");
        // When the leader leaves, the remaining member becomes leader and owner.
        assertEquals(uuid("bob"), team.leaderUuid);
        assertEquals("owner", team.roles.get(uuid("bob")));
        assertNull(SchoolEco.DATA.playerTeams.get(uuid("alice")));
        run("bob /team money add 100", "bob /team leave");
        // Once its last member leaves, the team is removed with its 100 banked, both in memory and
        // in the file.
        assertTrue(SchoolEco.DATA.teams.isEmpty(), "last member leaving deletes the team and its bank");
        assertFalse(read(economyFile()).contains("\"red\""));
    }
}

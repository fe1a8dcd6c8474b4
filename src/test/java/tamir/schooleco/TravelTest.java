/*
 * Checks homes, teleport requests and timed teleports through console lines, with a fresh server
 * for each test. "tick N" advances the game so each timed step can be asserted at an exact point.
 * Player positions are read back after each teleport.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jobs 24-26: homes, teleport requests (and their expiry), warmup teleports and spawn. */
class TravelTest extends ServerFixture {
    @Test
    void homeIsSetSavedVisitedAndDeleted() {
        run("join alice", "alice move 10 70 10");
        assertTrue(run("alice /sethome 2").contains("Home 2 set."));
        // Whitespace is stripped; a home is saved under its number with its world and coordinates.
        assertTrue(read(economyFile()).replaceAll("\\s", "").contains("\"2\":{\"world\":\"minecraft:overworld\",\"x\":10.0,\"y\":70.0,\"z\":10.0"));
        assertTrue(run("alice /home 1").contains("Home 1 is not set."));
        run("alice move 0 64 0");
        assertTrue(run("alice /home 2").contains("Teleporting in 3 seconds."));
        // The 3-second warmup is 60 ticks: nothing happens at 59, and the teleport comes on the
        // 60th.
        assertFalse(run("tick 59").contains("Teleported"));
        assertTrue(run("tick").contains("Teleported home."));
        assertEquals(10.0, player("alice").getX());
        assertEquals(70.0, player("alice").getY());
        assertTrue(run("alice /delhome 2").contains("Home 2 deleted."));
        assertTrue(run("alice /home 2").contains("Home 2 is not set."));
    }

    @Test
    void teleportRequestIsAcceptedOrDenied() {
        run("join alice", "join bob", "join carol", "bob move 30 65 -20");
        assertTrue(run("alice /tpa alice").contains("You cannot teleport to yourself."));
        String out = run("alice /tpa bob");
        assertTrue(out.contains("[bob] §balice §7wants to teleport to you. §a[ACCEPT] §c[DENY]"), out);
        out = run("bob /tpaccept");
        assertTrue(out.contains("[alice] §6[Eco] §f§a✅ bob accepted your teleport request."), out);
        // An accepted request also waits 60 ticks before alice lands at bob's position.
        assertTrue(run("tick 60").contains("[alice] §6[Eco] §f§a✅ Teleported to bob."));
        assertEquals(30.0, player("alice").getX());
        assertEquals(-20.0, player("alice").getZ());
        // The sender's cooldown still has 27 seconds left after those 60 ticks.
        assertTrue(run("alice /tpa bob").contains("Wait 27s before sending another teleport request."));
        run("carol /tpa bob");
        out = run("bob /tpdeny");
        assertTrue(out.contains("[carol] §6[Eco] §f§c❌ bob denied your teleport request."), out);
        // After a deny bob has no request left, and carol stays at the spawn x of 0.5.
        assertTrue(run("bob /tpaccept", "tick 60").contains("You do not have a teleport request."));
        assertEquals(0.5, player("carol").getX());
    }

    @Test
    void teleportRequestExpires() {
        run("join alice", "join bob", "alice /tpa bob");
        // A request stays open through 1200 ticks and expires on the next one, telling both
        // players.
        assertFalse(run("tick 1200").contains("expired"));
        String out = run("tick");
        assertTrue(out.contains("[alice] §6[Eco] §f§c❌ Teleport request expired."), out);
        assertTrue(out.contains("[bob] §6[Eco] §f§c❌ Teleport request expired."), out);
        assertTrue(run("bob /tpaccept").contains("You do not have a teleport request."));
    }

    @Test
    void spawnWarmupIsCancelledByMovingThenCompletes() {
        // Clicking slot 14 and then slot 16 of the /eco menu starts the spawn teleport.
        run("join alice", "alice move 100 80 100", "alice /eco", "alice click 14");
        assertTrue(run("alice click 16").contains("Teleporting in 3 seconds. Do not move."));
        run("tick 20", "alice move 101 80 100");
        // Moving 20 ticks in cancels the teleport on the next tick; it does not resume, so alice
        // stays at x 101.
        assertTrue(run("tick").contains("Teleport cancelled because you moved."));
        assertFalse(run("tick 60").contains("Teleported"));
        assertEquals(101.0, player("alice").getX());
        run("alice /eco", "alice click 14", "alice click 16");
        // A fresh start with no movement completes after 60 ticks.
        assertTrue(run("tick 60").contains("Teleported to spawn."));
        assertEquals(0.5, player("alice").getX());
        assertEquals(64.0, player("alice").getY());
        assertEquals(0.5, player("alice").getZ());
    }
}

/*
 * Checks friend requests, friend lists and private friend chat through console lines, with a fresh
 * server for each test. It asserts on printed lines, on SchoolEco.DATA.friends and
 * privateChatTargets, and on the saved economy file. Players are found by name but stored by their
 * UUID string.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jobs 27-28: friends and friend private chat; a friend request goes between two players once. */
class SocialTest extends ServerFixture {
    private String uuid(String name) { return player(name).getStringUUID(); }

    @Test
    void friendRequestAcceptListAndRemove() {
        run("join alice", "join bob");
        String out = run("alice /friend add bob");
        assertTrue(out.contains("[bob] §6[Eco] §falice sent you a friend request."), out);
        // Only the receiver can accept, so alice accepting bob finds nothing.
        assertTrue(run("alice /friend accept bob").contains("No request from that player."));
        out = run("bob /friend accept alice");
        assertTrue(out.contains("[alice] §6[Eco] §fbob accepted your friend request."), out);
        assertTrue(out.contains("[bob] §6[Eco] §fYou are now friends with alice."), out);
        // Whitespace is stripped so the check does not depend on the file's indentation; after
        // acceptance each side lists the other and has no requests left.
        String file = read(economyFile()).replaceAll("\\s", "");
        assertTrue(file.contains("\"" + uuid("alice") + "\":{\"friends\":[\"" + uuid("bob") + "\"],\"requests\":[]}"), file);
        assertTrue(file.contains("\"" + uuid("bob") + "\":{\"friends\":[\"" + uuid("alice") + "\"],\"requests\":[]}"), file);
        assertTrue(run("alice /friend list").contains("[alice] - bob"));
        // Private chat is switched on here so the removal below can be seen to switch it off.
        run("alice /friend chat bob");
        out = run("bob /friend remove alice");
        assertTrue(out.contains("[alice] §6[Eco] §fbob removed you from their friends."), out);
        assertTrue(SchoolEco.DATA.friends.get(uuid("alice")).friends.isEmpty());
        assertFalse(SchoolEco.DATA.privateChatTargets.containsKey(uuid("alice")), "removal ends private chat");
    }

    @Test
    void friendChatGoesOnlyToTheFriend() {
        run("join alice", "join bob", "join carol", "alice /friend add bob", "bob /friend accept alice");
        assertTrue(run("alice /friend chat carol").contains("You must be friends first."));
        assertTrue(run("alice /friend chat bob").contains("Friend chat enabled with bob."));
        String out = run("alice chat secret hi");
        assertTrue(out.contains("[alice] [Friend] alice: secret hi") && out.contains("[bob] [Friend] alice: secret hi"), out);
        // Neither the third player nor the console receives the private line.
        assertFalse(out.contains("[carol]") || out.contains("[console]"), out);
        assertTrue(run("bob /friend msg alice yo").contains("[alice] [Friend] bob: yo"));
        run("alice /friend chat off");
        assertTrue(run("alice chat public").contains("[carol] <alice> public"));
        // With bob gone, alice's next chat line is dropped instead of being sent in public, and
        // her chat target is cleared.
        run("alice /friend chat bob", "leave bob");
        out = run("alice chat lost");
        assertTrue(out.contains("Private friend chat turned off because the friend is offline or removed."), out);
        assertFalse(out.contains("<alice> lost") || out.contains("alice: lost"), out);
        assertFalse(SchoolEco.DATA.privateChatTargets.containsKey(uuid("alice")));
    }

    @Test
    void friendRequestOnlyOnceBetweenTwoPlayers() {
        run("join alice", "join bob");
        assertTrue(run("alice /friend add alice").contains("You cannot add yourself."));
        // A second identical request still leaves only one stored request.
        run("alice /friend add bob", "alice /friend add bob");
        assertEquals(1, SchoolEco.DATA.friends.get(uuid("bob")).requests.size());
        run("bob /friend accept alice");
        assertTrue(run("alice /friend add bob").contains("You are already friends."));
        // The reverse direction is refused too, and neither side keeps a request or a second
        // friend entry.
        assertTrue(run("bob /friend add alice").contains("You are already friends."));
        assertTrue(SchoolEco.DATA.friends.get(uuid("alice")).requests.isEmpty());
        assertTrue(SchoolEco.DATA.friends.get(uuid("bob")).requests.isEmpty());
        assertEquals(1, SchoolEco.DATA.friends.get(uuid("alice")).friends.size());
    }
}

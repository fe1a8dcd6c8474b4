/*
 * Drives the eco menus through the fixture's scripted runner and checks the text it returns. The
 * tests open the hub, visit each page by its slot and come back, page through a long list, and
 * close. Each run call returns the output of its steps, so the assertions search that text for
 * menu titles and chat lines. The last test clicks as another player and tries to move display
 * items. It then inspects the menu slot and the owner's inventory to show that nothing moved.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 1: the main hub, its pages, paging, Back and Close, and what a display menu refuses. */
class MenuNavigationTest extends ServerFixture {
    @Test
    void hubOpensEachPageAndBackReturns() {
        String out = run("join alice", "alice /eco");
        assertTrue(out.contains("[alice] menu \"Simple Eco Remaster\""), out);
        assertTrue(out.contains("\"Simple Eco Hub\" | Wallet: $1,000 | Rank: #1"), out);
        // Each pair is a hub slot and the title of the page it opens. Clicking 48 from each of
        // these pages must bring the hub back.
        String[][] pages = {{"10", "Economy"}, {"12", "Commerce"}, {"14", "Travel"}, {"16", "Community"},
            {"20", "Profile"}, {"22", "Progress"}, {"24", "Server Pulse"}, {"33", "Settings"}, {"39", "Help"}};
        for (String[] p : pages) {
            assertTrue(run("alice click " + p[0]).contains("menu \"" + p[1] + "\""), p[1]);
            assertTrue(run("alice click 48").contains("menu \"Simple Eco Remaster\""), "back from " + p[1]);
        }
        assertTrue(run("alice /menu", "alice click 49").contains("[alice] menu closed"));
        assertTrue(run("/eco").contains("[console] §6[Eco] §fOnly players can use this."));
    }

    @Test
    void pagingMovesThroughLongLists() {
        // The page total is left open because it depends on how many items are priced. Slot 53
        // moves forward a page and slot 45 moves back.
        assertTrue(run("join alice", "alice /prices").contains("\"Prices\" | Page 1 / "));
        assertTrue(run("alice click 53").contains("\"Prices\" | Page 2 / "));
        assertTrue(run("alice click 45").contains("\"Prices\" | Page 1 / "));
    }

    @Test
    void onlyTheOwnerActsAndDisplayItemsStayPut() {
        run("join alice", "join bob", "give alice minecraft:diamond 1", "alice /eco");
        var menu = player("alice").containerMenu;
        // Bob clicks alice's open menu directly through the container API. The title staying
        // unchanged shows that his click opened no page.
        menu.clicked(10, 0, ContainerInput.PICKUP, player("bob"));
        assertEquals("Simple Eco Remaster", player("alice").menuTitle.getString());
        // Clicking a display slot and then quick-moving slot 81 must leave the emerald block in
        // slot 4. Display items can be neither taken nor replaced.
        run("alice click 4", "alice click 81 quick");
        assertEquals(Items.EMERALD_BLOCK, menu.slots.get(4).getItem().getItem());
        // After closing, the inventory should still hold only the given diamond and no emerald
        // item from the menu.
        String inv = run("alice close", "inv alice");
        assertTrue(inv.contains("slot 0: minecraft:diamond x1") && !inv.contains("emerald"), "nothing carried off: " + inv);
    }
}

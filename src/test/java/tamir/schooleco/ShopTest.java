/*
 * Checks the shop features end to end by feeding console lines to the fixture's fresh server. Each
 * test then asserts on three things: the printed lines, where a line a player receives starts with
 * that player's name in brackets; the live state in SchoolEco.DATA and SchoolEco.balance; and the
 * saved economy file. Menus are driven by "click" with a slot number, and listings appear from
 * slot 10 on in the order they were added, so slot 10 is a shop's first listing and slot 11 its
 * second.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Jobs 18-21: marketplace buying, the barrel shop wizard, admin shop commands, auction and order pages. */
class ShopTest extends ServerFixture {
    /** An op sets up shop "gem_store" selling 2 diamonds for $300 (index 0) and 1 diamond for $5,000 (index 1). */
    private void gemStore() {
        // The op must hold a diamond because additem lists the item in hand; amount and price come
        // from the arguments.
        run("join admin", "op admin", "give admin minecraft:diamond 1", "admin /market create Gem Store",
            "admin /market additem gem_store 300 2", "admin /market additem gem_store 5000 1");
    }

    @Test
    void browseAndBuyPaysAndDeliversIntoTheInventory() {
        gemStore();
        run("join bob", "give bob minecraft:diamond 63", "bob /shop");
        // The first click on slot 10 opens the shop's detail menu, and the second click, now
        // inside that menu, buys its first listing.
        String out = run("bob click 10", "bob click 10");
        assertTrue(out.contains("menu \"Shop Detail\""), out);
        assertTrue(out.contains("[bob] §6[Eco] §fBought 2x Diamond for $300."), out);
        var inv = player("bob").getInventory();
        // Worked numbers: bob holds 63 diamonds in slot 0 and buys 2, so slot 0 fills to 64 and
        // the one left over goes to slot 1. His balance drops from the starting 1000 to 700, and
        // 300 is added to his spending total.
        assertEquals(64, inv.getItem(0).getCount(), "tops up the matching stack first");
        assertTrue(inv.getItem(1).getItem() == Items.DIAMOND && inv.getItem(1).getCount() == 1, "rest into an empty slot");
        assertEquals(700, SchoolEco.balance(player("bob").getUUID()));
        assertEquals(300L, SchoolEco.DATA.totalSpent.get(player("bob").getUUID().toString()));
        assertTrue(read(economyFile()).contains("bob bought 2x Diamond"));
    }

    @Test
    void purchaseThatCannotBePaidOrCannotFitChangesNothing() {
        gemStore();
        run("join bob", "bob /market open gem_store");
        // Slot 11 is the $5,000 listing, more than the 1000 a new player starts with.
        String out = run("bob click 11");
        assertTrue(out.contains("You do not have enough money for that purchase."), out);
        assertTrue(player("bob").getInventory().getItem(0).isEmpty());
        var inv = player("bob").getInventory();
        // 36 full stone stacks leave no room for the 2 diamonds of slot 10, so this refusal tests
        // space while the money would suffice.
        for (int i = 0; i < 36; i++) inv.setItem(i, new ItemStack(Items.STONE, 64));
        out = run("bob click 10");
        assertTrue(out.contains("You do not have enough inventory space for that purchase."), out);
        // Neither refusal may take money, change the inventory or log a purchase.
        assertEquals(1000, SchoolEco.balance(player("bob").getUUID()));
        for (int i = 0; i < 36; i++) assertTrue(inv.getItem(i).getItem() == Items.STONE && inv.getItem(i).getCount() == 64);
        assertFalse(read(economyFile()).contains("bob bought"));
    }

    @Test
    void barrelWizardNamesPicksPricesAndSavesAShop() {
        // The barrel opens the naming step, where the placeholder text counts as no name; the
        // reply shows only after a tick.
        run("join alice", "alice use barrel", "alice rename enter shop name", "alice click 2");
        assertTrue(run("tick").contains("Enter a shop name before clicking the result slot."));
        // The § colour code is dropped from the saved name, which also yields the id gem_hut.
        run("alice rename §aGem Hut", "alice click 2");
        assertTrue(run("tick").contains("menu \"Create Shop - Category\""));
        // "rename 300" sets the price and clicking slot 2 confirms it; the summary shows on the
        // next tick.
        String out = run("alice click 19", "alice click 24", "alice click 15", "alice click 34", "alice rename 300", "alice click 2", "tick");
        assertTrue(out.contains("\"Configure Listing\" | Shop: Gem Hut | Step 4 of 5 | 2x Diamond for $300"), out);
        out = run("alice click 40");
        assertTrue(out.contains("menu \"Create Shop - Review\""), out);
        // Reaching the review step alone leaves DATA empty; only clicking slot 32 stores the shop.
        assertTrue(SchoolEco.DATA.customShops.isEmpty(), "nothing is registered before Save");
        out = run("alice click 32");
        assertTrue(out.contains("Created Gem Hut and registered its listing in the marketplace."), out);
        assertTrue(out.contains("[10] minecraft:diamond x1 \"Diamond\" | Amount: 2 | Price: $300"), out);
        CustomShop shop = SchoolEco.DATA.customShops.get("gem_hut");
        assertEquals("Gem Hut", shop.name);
        assertEquals("money", shop.currencyId);
        assertEquals("minecraft:diamond", shop.items.get(0).item.itemId);
        assertTrue(read(economyFile()).contains("\"gem_hut\""));
    }

    @Test
    void adminShopCommandsCreateEditAndDeleteShops() {
        run("join alice", "op alice");
        assertTrue(run("alice /market create Food Court").contains("Created shop Food Court with id food_court."));
        // additem needs an item in hand, and the bread given next fills it.
        assertTrue(run("alice /market additem food_court 25 3").contains("Hold the item you want to add to the shop."));
        run("give alice minecraft:bread 10");
        assertTrue(run("alice /market additem food_court 25 3").contains("Added item to Food Court for $25."));
        // A shop's currency must already exist, so gold is refused until /currency create makes
        // it.
        assertTrue(run("alice /market currency food_court gold").contains("Currency not found. Use /currency create first."));
        run("alice /currency create gold Gold");
        assertTrue(run("alice /market currency food_court gold").contains("Shop currency set to gold."));
        CustomShop shop = SchoolEco.DATA.customShops.get("food_court");
        assertEquals("gold", shop.currencyId);
        assertEquals("minecraft:bread", shop.items.get(0).item.itemId);
        assertEquals(3, shop.items.get(0).item.count);
        assertEquals(25, shop.items.get(0).price);
        assertTrue(read(economyFile()).contains("minecraft:bread"));
        // removeitem counts from 1, so #1 is the first listing.
        assertTrue(run("alice /market removeitem food_court 1").contains("Removed item #1 from Food Court."));
        assertTrue(shop.items.isEmpty());
        assertTrue(run("alice /market delete food_court").contains("Deleted shop Food Court."));
        assertFalse(read(economyFile()).contains("food_court"));
        run("join bob");
        // Without op, create must not make a shop.
        assertFalse(run("bob /market create Mine").contains("Created shop"), "admin only");
    }

    @Test
    void auctionAndOrderPagesListStoredEntries() {
        run("join alice");
        assertTrue(run("alice /ah").contains("\"No Auction Listings\""));
        // 29 auctions fill one 28-entry page and put one entry on the next.
        for (int i = 1; i <= 29; i++) {
            Auction a = new Auction();
            a.id = i; a.stack = new SimpleStack("minecraft:diamond", 3); a.sellerName = "bob"; a.price = 900;
            SchoolEco.DATA.auctions.add(a);
        }
        Order o = new Order();
        o.id = 7; o.itemId = "minecraft:iron_ingot"; o.ownerName = "carol"; o.remaining = 5; o.priceEach = 40; o.reservedMoney = 200;
        SchoolEco.DATA.orders.add(o);
        String out = run("alice /auction");
        // Each auction icon shows a count of 1; the stored amount of 3 appears only in the text.
        assertTrue(out.contains("[10] minecraft:diamond x1 \"#1 Diamond\" | Seller: bob | Amount: 3 | Price: $900"), out);
        assertFalse(out.contains("#29 "), "28 per page");
        // Slot 53, the last in the menu, turns to the second page, which holds #29.
        assertTrue(run("alice click 53").contains("\"#29 Diamond\""));
        out = run("alice /orders");
        // Reserved $200 matches the order's 5 remaining at $40 each.
        assertTrue(out.contains("minecraft:iron_ingot x1 \"#7 Iron ingot\" | Owner: carol | Remaining: 5 | Each: $40 | Reserved: $200"), out);
    }
}

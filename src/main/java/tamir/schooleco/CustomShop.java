/*
 * A named shop selling items for one currency; fix lowercases id and currency id with underscores
 * (blank becomes "shop" or "money"), defaults name to id, drops unusable entries and fixes the
 * rest.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;

public class CustomShop {

    public String id = "shop";
    public String name = "Shop";
    public String currencyId = "money";
    public List<CustomShopItem> items = new ArrayList<>();

    public void fix() {
        if (id == null || id.isBlank()) {
            id = "shop";
        }
        id = id.toLowerCase().replace(' ', '_');

        if (name == null || name.isBlank()) {
            name = id;
        }

        if (currencyId == null || currencyId.isBlank()) {
            currencyId = "money";
        }
        currencyId = currencyId.toLowerCase().replace(' ', '_');

        if (items == null) {
            items = new ArrayList<>();
        }

        // Runs before the fix loop, because CustomShopItem.fix would turn a null stack into stone
        // instead of dropping it.
        items.removeIf(item -> item == null || item.item == null || item.item.itemId == null);

        for (CustomShopItem item : items) {
            item.fix();
        }
    }
}

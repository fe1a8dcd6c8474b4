/*
 * One shop listing; fix restores a missing stack to one stone and keeps count at least 1 and price
 * at least 0.
 */
package tamir.schooleco;

public class CustomShopItem {

    public SimpleStack item = new SimpleStack("minecraft:stone", 1);
    public long price = 1L;

    public void fix() {
        if (item == null) {
            item = new SimpleStack("minecraft:stone", 1);
        }

        if (item.count < 1) {
            item.count = 1;
        }

        if (price < 0L) {
            price = 0L;
        }
    }
}

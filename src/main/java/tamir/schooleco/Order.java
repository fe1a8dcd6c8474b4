package tamir.schooleco;

/**
 * A buy order as stored in the world data: the owner wants {@code remaining} more of an item at
 * {@code priceEach}, with {@code reservedMoney} held back to pay for them. The menu only displays
 * these.
 */
public class Order {
    public long id;
    public String itemId = "";
    public String ownerUuid = "";
    public String ownerName = "";
    public int remaining;
    public long priceEach;
    public long reservedMoney;
}

package tamir.schooleco;

/**
 * An auction listing as stored in the world data. The menu only displays these.
 */
public class Auction {
    public long id;
    public SimpleStack stack;
    public String sellerUuid = "";
    public String sellerName = "";
    public long price;
}

/*
 * Describes one item's price move between two values, with a trend label taken from comparing
 * them.
 */
package tamir.schooleco;

public class PriceChangeResult {
    public String itemId;
    public long oldPrice;
    public long newPrice;
    public String category;
    public String trend;

    public PriceChangeResult() {}

    public PriceChangeResult(String itemId, long oldPrice, long newPrice, String category) {
        this.itemId = itemId;
        this.oldPrice = oldPrice;
        this.newPrice = newPrice;
        this.category = category;
        // For example, old 10 and new 12 give "Up", 12 to 10 gives "Down", and equal prices give
        // "Flat".
        this.trend = newPrice > oldPrice ? "Up" : (newPrice < oldPrice ? "Down" : "Flat");
    }
}

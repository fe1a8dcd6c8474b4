/*
 * Describes one extra currency and its AFK payout; fix lowercases the id with underscores, falls
 * back name to id and symbol to name, and raises the payout to at least 1 and the interval to at
 * least 10 seconds.
 */
package tamir.schooleco;

public class CurrencyDefinition {

    public String id = "shards";
    public String name = "Shards";
    public String symbol = "shards";

    public boolean afkEarnEnabled = false;
    public long afkEarnAmount = 1L;
    public int afkEarnSeconds = 300;

    public void fix() {
        if (id == null || id.isBlank()) {
            id = "shards";
        }
        id = id.toLowerCase().replace(' ', '_');

        if (name == null || name.isBlank()) {
            name = id;
        }

        if (symbol == null || symbol.isBlank()) {
            symbol = name;
        }

        if (afkEarnAmount < 1L) {
            afkEarnAmount = 1L;
        }

        if (afkEarnSeconds < 10) {
            afkEarnSeconds = 10;
        }
    }
}

package tamir.schooleco;

import java.util.Locale;

/**
 * Money text in the configured currency symbol: money(1234567) is "$1,234,567", money(-5) is "-$5"
 * and shortFormat(1234) is "$1.2K".
 */
public final class MoneyUtil {
    private static final String[] UNITS = {"", "K", "M", "B", "T", "Q", "Qi"};

    private MoneyUtil() {
    }

    public static String money(long amount) {
        String symbol = EcoConfig.current().currencySymbol;
        // format keeps the minus sign, which goes in front of the symbol.
        return amount < 0L ? "-" + symbol + format(amount).substring(1) : symbol + format(amount);
    }

    /** The amount with US digit grouping and no symbol, such as "1,234". */
    public static String format(long amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /**
     * One decimal at most, rounded down so the unit never shows 1000: 999,999 is "$999.9K" and
     * 5,000,000,000 is "$5B". Amounts under 1,000 are shown whole.
     */
    public static String shortFormat(long amount) {
        long value = amount == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(amount);
        int unit = 0;
        long scale = 1L;
        while (unit < UNITS.length - 1 && value / scale >= 1000L) {
            scale *= 1000L;
            unit++;
        }
        long tenths = unit == 0 ? 0L : value % scale / (scale / 10L);
        String number = value / scale + (tenths == 0L ? "" : "." + tenths);
        return (amount < 0L ? "-" : "") + EcoConfig.current().currencySymbol + number + UNITS[unit];
    }
}

/*
 * Builds the price lines for an item tooltip from a per-unit sell price and a tooltip config. It
 * returns no lines when tooltips are off, the stack is empty or the config is null. The buy price
 * is the sell price times a configured multiplier, and the stack total comes from
 * StackValueCalculator. Every amount is rendered by money.
 */
package tamir.schooleco;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class TooltipPriceFormatter {
    /**
     * Lines come in the order worth, sell, stack sell. A sell price of zero or less shows the N/A
     * or not-sellable text only if those flags are set, and never adds a stack line.
     */
    public static List<Component> lines(ItemStack stack, long sellPrice, PriceTooltipConfig config) {
        List<Component> lines = new ArrayList<>();

        if (stack == null || stack.isEmpty() || config == null || !config.tooltipsEnabled) {
            return lines;
        }

        if (config.showBuyPrice) {
            if (sellPrice > 0L) {
                long buyPrice = buyPrice(sellPrice, config);
                lines.add(Component.literal("Worth: " + money(buyPrice, config)).withStyle(ChatFormatting.GOLD));
            } else if (config.showUnavailableBuyPrice) {
                lines.add(Component.literal("Worth: N/A").withStyle(ChatFormatting.GRAY));
            }
        }

        if (config.showSellPrice) {
            if (sellPrice > 0L) {
                lines.add(Component.literal("Sell: " + money(sellPrice, config) + "/ea").withStyle(ChatFormatting.GREEN));
            } else if (config.showNotSellableItems) {
                lines.add(Component.literal("Sell: Not sellable").withStyle(ChatFormatting.RED));
            }
        }

        if (config.showStackSellValue && sellPrice > 0L) {
            long stackValue = StackValueCalculator.stackSellValue(sellPrice, stack);
            lines.add(Component.literal("Stack Sell: " + money(stackValue, config)).withStyle(ChatFormatting.AQUA));
        }

        return lines;
    }

    public static long buyPrice(long sellPrice, PriceTooltipConfig config) {
        if (sellPrice <= 0L || config == null || config.buyPriceMultiplier <= 0.0D) {
            return 0L;
        }

        // Sell 40 with multiplier 1.25 gives 50. Sell 1 with multiplier 0.1 gives 0.1, which
        // rounds to 0 and is then raised to 1, so a priced item never shows as free.
        double raw = sellPrice * config.buyPriceMultiplier;

        // Caps results that would be past the long range before they reach rounding.
        if (raw >= Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        return Math.max(1L, Math.round(raw));
    }

    public static String money(long amount, PriceTooltipConfig config) {
        // Falls back to "$" when the config or its symbol is null.
        String symbol = config == null || config.currencySymbol == null ? "$" : config.currencySymbol;

        if (config != null && config.formatLargeNumbers) {
            // Always groups with US separators whatever the server locale, so 1234567 becomes
            // 1,234,567.
            return symbol + NumberFormat.getIntegerInstance(Locale.US).format(amount);
        }

        return symbol + amount;
    }
}

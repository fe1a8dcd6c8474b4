/*
 * Keeps the sell prices and tooltip settings last sent to the client and appends price lines to
 * item tooltips from them. update replaces the whole map and stores a copy of the config, while
 * clear resets both to empty defaults.
 */
package tamir.schooleco;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ClientPriceCache {

    private static final Map<String, Long> sellPrices = new LinkedHashMap<>();
    private static PriceTooltipConfig config = new PriceTooltipConfig();

    public static void update(Map<String, Long> prices, PriceTooltipConfig incomingConfig) {
        sellPrices.clear();
        if (prices != null) {
            sellPrices.putAll(prices);
        }
        config = incomingConfig == null ? new PriceTooltipConfig() : incomingConfig.copy();
    }

    public static void clear() {
        sellPrices.clear();
        config = new PriceTooltipConfig();
    }

    public static void appendTooltip(ItemStack stack, List<Component> lines) {
        if (stack == null || stack.isEmpty() || lines == null) {
            return;
        }

        if (!config.tooltipsEnabled) {
            return;
        }

        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // Items missing from the map, and any negative stored price, are shown as 0.
        long sellPrice = Math.max(0L, sellPrices.getOrDefault(id, 0L));
        lines.addAll(TooltipPriceFormatter.lines(stack, sellPrice, config));
    }
}

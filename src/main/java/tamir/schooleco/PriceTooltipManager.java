/*
 * Keeps one process-wide tooltip config and its file path in static fields. load must run first:
 * until it sets the path, reload and save do nothing and the config stays at defaults.
 */
package tamir.schooleco;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class PriceTooltipManager {

    private static PriceTooltipConfig config = new PriceTooltipConfig();
    private static Path file;

    public static void load(Path configFile) {
        file = configFile;
        config = PriceTooltipConfig.load(configFile);
    }

    public static void reload() {
        if (file != null) {
            config = PriceTooltipConfig.load(file);
        }
    }

    public static void save() {
        if (file != null) {
            config.save(file);
        }
    }

    // Returns a copy so callers cannot change the live config
    public static PriceTooltipConfig config() {
        return config.copy();
    }

    /**
     * Changes the live config directly, then saves it and pushes it to online players.
     */
    public static void setEnabled(boolean enabled) {
        config.tooltipsEnabled = enabled;
        save();
        PriceSyncManager.broadcastToOnlinePlayers();
    }

    public static List<Component> tooltipFor(ItemStack stack) {
        long sellPrice = PriceManager.getPrice(stack);
        // Passes the live config rather than a copy; the sell price comes from PriceManager.
        return TooltipPriceFormatter.lines(stack, sellPrice, config);
    }
}

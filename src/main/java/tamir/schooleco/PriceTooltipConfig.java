/*
 * Holds the tooltip price settings and moves them between a pretty-printed JSON file and a network
 * buffer. load reads the file or falls back to defaults, save writes through a temporary sibling
 * file, and write and read encode the fields in one fixed order. load, read and copy each pass the
 * values they take in through fix, which clamps the currency symbol and the buy multiplier.
 */
package tamir.schooleco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.network.FriendlyByteBuf;

public class PriceTooltipConfig {

    /**
     * Pretty printing keeps the saved JSON readable for hand editing; the field names below become
     * the JSON keys.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .create();

    public boolean tooltipsEnabled = true;

    public boolean showBuyPrice = true;
    public boolean showSellPrice = true;
    public boolean showStackSellValue = true;
    public boolean showNotSellableItems = true;

    public String currencySymbol = "$";

    public boolean formatLargeNumbers = true;
    public boolean tooltipUpdateWithDynamicPrices = true;
    public boolean showUnavailableBuyPrice = false;
    public double buyPriceMultiplier = 2.0D;

    /**
     * Gson builds the object through the no-argument constructor, so keys missing from the file
     * keep their defaults. A missing file, an empty one (which parses to null), or any read or
     * parse error falls through to defaults, which are then saved over the file.
     */
    public static PriceTooltipConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                PriceTooltipConfig config = GSON.fromJson(json, PriceTooltipConfig.class);
                if (config != null) {
                    config.fix();
                    return config;
                }
            }
        } catch (Exception e) {
            System.out.println("[SchoolEco] Failed to load tooltip config. Using defaults.");
            e.printStackTrace();
        }

        PriceTooltipConfig config = new PriceTooltipConfig();
        config.save(file);
        return config;
    }

    /**
     * Errors are printed and swallowed, so callers cannot tell whether the write succeeded.
     */
    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());

            // Write to a temporary file first, then move it over the real one
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(this), StandardCharsets.UTF_8);

            try {
                // With ATOMIC_MOVE, a reader sees either the old file or the complete new one,
                // never a partial write.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                // Fall back to a plain move where atomic moves are not supported
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.out.println("[SchoolEco] Failed to save tooltip config.");
            e.printStackTrace();
        }
    }

    /**
     * A field added to the class must also be added here and in write and read. The copy goes
     * through fix, so it is normalized even when this instance is not.
     */
    public PriceTooltipConfig copy() {
        PriceTooltipConfig copy = new PriceTooltipConfig();

        copy.tooltipsEnabled = this.tooltipsEnabled;

        copy.showBuyPrice = this.showBuyPrice;
        copy.showSellPrice = this.showSellPrice;
        copy.showStackSellValue = this.showStackSellValue;
        copy.showNotSellableItems = this.showNotSellableItems;

        copy.currencySymbol = this.currencySymbol;

        copy.formatLargeNumbers = this.formatLargeNumbers;
        copy.tooltipUpdateWithDynamicPrices = this.tooltipUpdateWithDynamicPrices;
        copy.showUnavailableBuyPrice = this.showUnavailableBuyPrice;
        copy.buyPriceMultiplier = this.buyPriceMultiplier;

        copy.fix();
        return copy;
    }

    /**
     * This order is the wire format: read must take the same fields in the same order, or every
     * later field is misread.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(this.tooltipsEnabled);

        buf.writeBoolean(this.showBuyPrice);
        buf.writeBoolean(this.showSellPrice);
        buf.writeBoolean(this.showStackSellValue);
        buf.writeBoolean(this.showNotSellableItems);

        // A null symbol is sent as "$"; the limit of 16 matches both fix's truncation and the
        // limit read accepts.
        buf.writeUtf(this.currencySymbol == null ? "$" : this.currencySymbol, 16);

        buf.writeBoolean(this.formatLargeNumbers);
        buf.writeBoolean(this.tooltipUpdateWithDynamicPrices);
        buf.writeBoolean(this.showUnavailableBuyPrice);
        buf.writeDouble(this.buyPriceMultiplier);
    }

    public static PriceTooltipConfig read(FriendlyByteBuf buf) {
        PriceTooltipConfig config = new PriceTooltipConfig();

        config.tooltipsEnabled = buf.readBoolean();

        config.showBuyPrice = buf.readBoolean();
        config.showSellPrice = buf.readBoolean();
        config.showStackSellValue = buf.readBoolean();
        config.showNotSellableItems = buf.readBoolean();

        config.currencySymbol = buf.readUtf(16);

        config.formatLargeNumbers = buf.readBoolean();
        config.tooltipUpdateWithDynamicPrices = buf.readBoolean();
        config.showUnavailableBuyPrice = buf.readBoolean();
        config.buyPriceMultiplier = buf.readDouble();

        // Buffer values get the same clamping as file values; for example, a NaN multiplier
        // becomes 2.0.
        config.fix();
        return config;
    }

    /**
     * Zero is a valid multiplier; only negative, NaN and infinite values reset to 2.0. A blank
     * symbol such as "  " becomes "$", and one over 16 characters keeps its first 16.
     */
    public void fix() {
        if (this.currencySymbol == null || this.currencySymbol.isBlank()) {
            this.currencySymbol = "$";
        }
        if (this.currencySymbol.length() > 16) {
            this.currencySymbol = this.currencySymbol.substring(0, 16);
        }

        // For example, -0.5 becomes 2.0 while 0.0 and 3.5 stay. NaN needs its own check because
        // NaN < 0.0 is false.
        if (this.buyPriceMultiplier < 0.0D || Double.isNaN(this.buyPriceMultiplier) || Double.isInfinite(this.buyPriceMultiplier)) {
            this.buyPriceMultiplier = 2.0D;
        }
    }
}

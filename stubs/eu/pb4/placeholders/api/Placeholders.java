// Stand-in for Text Placeholder API's eu.pb4.placeholders.api.Placeholders (optional mod; register plus a string parse for the host).
package eu.pb4.placeholders.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;

public final class Placeholders {
    // %namespace:path% or %namespace:path argument%.
    private static final Pattern PLACEHOLDER = Pattern.compile("%([a-z0-9_.-]+:[a-z0-9_./-]+)(?: ([^%]*))?%");
    private static final Map<String, PlaceholderHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(Identifier id, PlaceholderHandler handler) {
        HANDLERS.put(id.toString(), handler);
    }

    /** Replaces each registered placeholder that answers with a valid result; the rest stay as written. */
    public static String parseText(String text, PlaceholderContext ctx) {
        return PLACEHOLDER.matcher(text).replaceAll(match -> {
            PlaceholderHandler handler = HANDLERS.get(match.group(1));
            PlaceholderResult result = handler == null ? null : handler.onPlaceholderRequest(ctx, match.group(2));
            return Matcher.quoteReplacement(result != null && result.isValid() ? result.string() : match.group());
        });
    }
}

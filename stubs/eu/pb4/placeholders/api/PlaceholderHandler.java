// Stand-in for Text Placeholder API's eu.pb4.placeholders.api.PlaceholderHandler (optional mod; only what the mod needs).
package eu.pb4.placeholders.api;

@FunctionalInterface
public interface PlaceholderHandler {
    PlaceholderResult onPlaceholderRequest(PlaceholderContext ctx, String argument);
}

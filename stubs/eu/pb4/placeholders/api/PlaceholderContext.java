// Stand-in for Text Placeholder API's eu.pb4.placeholders.api.PlaceholderContext (optional mod; only what the mod needs).
package eu.pb4.placeholders.api;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server a placeholder is parsed on, and the player it is parsed for (null for server-only text). */
public record PlaceholderContext(MinecraftServer server, ServerPlayer player) {
    public static PlaceholderContext of(ServerPlayer player) {
        return new PlaceholderContext(player.level().getServer(), player);
    }
}

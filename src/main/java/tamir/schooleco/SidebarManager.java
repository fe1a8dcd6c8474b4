/*
 * Shows a one-line money, rank and job summary on a player's action bar. update shows nothing
 * unless data is loaded, the hud module is on and the player has turned the HUD on. clear blanks
 * the bar.
 */
package tamir.schooleco;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class SidebarManager {

    public static void update(ServerPlayer player) {
        if (player == null || SchoolEco.DATA == null) {
            return;
        }

        // fixNulls runs first so the hudEnabled and currentJobs maps read below are present.
        SchoolEco.DATA.fixNulls();

        if (!SchoolEco.moduleEnabled("hud")) {
            return;
        }

        // Players without an entry count as off, so the HUD is opt-in.
        if (!SchoolEco.DATA.hudEnabled.getOrDefault(player.getStringUUID(), false)) {
            return;
        }

        int rank = SchoolEco.rank(player.getUUID());
        // A rank of 0 or below shows "None". Rank 3 shows "#3".
        String rankText = rank <= 0 ? "None" : "#" + rank;
        String currentJob = SchoolEco.stringStat(
                SchoolEco.DATA.currentJobs,
                player.getUUID(),
                "None"
        );

        Component message = Component.literal(
                "Money: " + SchoolEco.balanceText(player.getUUID())
                        + " | Rank: " + rankText
                        + " | Job: " + currentJob
        );

        // true sends it to the action bar instead of chat.
        player.sendSystemMessage(message, true);
    }

    public static void clear(ServerPlayer player) {
        if (player != null) {
            // An empty component on the action bar replaces whatever it last showed.
            player.sendSystemMessage(Component.empty(), true);
        }
    }
}

/*
 * Holds the sidebar settings that are loaded with the mod config. fix repairs fields that are
 * missing or blank after loading.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;

public class SidebarConfig {
    public boolean enabled = false;

    public boolean styledBarEnabled = false;

    public boolean showBalance = true;

    public boolean showTeam = true;

    public boolean showRank = true;

    public boolean showPlaytime = true;

    public boolean showWorld = true;

    public boolean showOnlinePlayers = true;

    public String title = "SchoolEco";

    public String style = "default";

    public List<String> lines = new ArrayList<>();

    /**
     * Forces styledBarEnabled off every time. It also turns the sidebar off whenever the hud
     * module is disabled in the current config, so that module overrides enabled.
     */
    public void fix() {
        styledBarEnabled = false;

        if (!EcoConfig.current().modules.hud) {
            enabled = false;
        }

        if (title == null || title.isBlank()) {
            title = "SchoolEco";
        }

        if (style == null || style.isBlank()) {
            style = "default";
        }


        if (lines == null) {
            lines = new ArrayList<>();
        }

        // An empty list, including one just made from null, is filled with six default lines that
        // use {player}, {money} and similar placeholders.
        if (lines.isEmpty()) {
            lines.add("Player: {player}");
            lines.add("Money: {money}");
            lines.add("Shards: {shards}");
            lines.add("Kills: {kills}");
            lines.add("Deaths: {deaths}");
            lines.add("Team: {team}");
        }
    }
}

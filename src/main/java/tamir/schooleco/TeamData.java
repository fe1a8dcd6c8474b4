/*
 * Stores a team's membership, invites, per-member roles, options, home and bank balance. fix makes
 * the data consistent, and role, canInvite and canKick rely on it.
 */
package tamir.schooleco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamData {

    public String id = "team";
    public String name = "Team";

    public String leaderUuid = "";

    public List<String> members = new ArrayList<>();

    public List<String> invites = new ArrayList<>();

    public Map<String, String> roles = new HashMap<>();

    public String color = "§b";

    public String prefix = "";

    public boolean friendlyFire = false;

    public boolean adminsCanInvite = true;

    public boolean adminsCanKick = true;

    public HomePosition home;

    public long bank = 0L;

    public void fix() {
        if (id == null || id.isBlank()) {
            id = "team";
        }

        // Ids are lowercased and spaces become underscores, so "My Team" becomes "my_team".
        id = id.toLowerCase().replace(' ', '_');

        if (name == null || name.isBlank()) {
            // A blank name falls back to the id after that id has been normalized.
            name = id;
        }

        if (leaderUuid == null) {
            leaderUuid = "";
        }

        if (members == null) {
            members = new ArrayList<>();
        }

        if (invites == null) {
            invites = new ArrayList<>();
        }

        if (roles == null) {
            roles = new HashMap<>();
        }

        if (color == null || color.isBlank()) {
            color = "§b";
        }

        if (prefix == null) {
            prefix = "";
        }

        // A non-blank leader is always added as a member.
        if (!leaderUuid.isBlank() && !members.contains(leaderUuid)) {
            members.add(leaderUuid);
        }

        // A negative bank is reset to 0.
        if (bank < 0L) {
            bank = 0L;
        }

        members.removeIf(value -> value == null || value.isBlank());
        invites.removeIf(value -> value == null || value.isBlank());
        // Roles are dropped for blank keys and for UUIDs that are no longer members.
        roles.keySet().removeIf(value -> value == null || value.isBlank() || !members.contains(value));

        for (String uuid : members) {
            // Members without a role get "member", or "owner" for the leader. Existing roles such
            // as "admin" are kept.
            roles.putIfAbsent(uuid, uuid.equals(leaderUuid) ? "owner" : "member");
        }

        if (!leaderUuid.isBlank()) {
            // The leader is always forced to "owner", even if a different role was stored.
            roles.put(leaderUuid, "owner");
        }
    }

    public String role(String uuid) {
        // Every role lookup runs fix first, so reading a role can change the team's fields.
        fix();
        return roles.getOrDefault(uuid, uuid != null && uuid.equals(leaderUuid) ? "owner" : "member");
    }

    public boolean canInvite(String uuid) {
        String role = role(uuid);
        // Owners can always invite. Admins can invite only while adminsCanInvite is true, and
        // every other role is refused.
        return "owner".equals(role) || (adminsCanInvite && "admin".equals(role));
    }

    public boolean canKick(String uuid) {
        String role = role(uuid);
        return "owner".equals(role) || (adminsCanKick && "admin".equals(role));
    }
}

package tamir.schooleco;

import java.util.ArrayList;
import java.util.List;

/**
 * One player's friends and the friend requests they have received, both as UUID strings.
 */
public class FriendProfile {
    public List<String> friends = new ArrayList<>();

    /** Incoming requests: a list of the senders' UUID strings. */
    public List<String> requests = new ArrayList<>();

    /**
     * Replaces null lists and drops blank and repeated entries. Calling it again changes nothing.
     */
    public void fix() {
        friends = clean(friends);
        requests = clean(requests);
    }

    private static List<String> clean(List<String> values) {
        List<String> out = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value != null && !value.isBlank() && !out.contains(value)) out.add(value);
            }
        }
        return out;
    }
}

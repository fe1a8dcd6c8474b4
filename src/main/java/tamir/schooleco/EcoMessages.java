/*
 * Keeps the live message texts in one map that starts as a copy of the built-in defaults, so get
 * and format work before load has run. load builds a fresh map from the defaults with the file's
 * entries laid over them and swaps it in whole, and save writes that map back through
 * FileRecovery. format looks a text up through get and fills its tokens; a missing text falls back
 * to the default or the key itself, so callers never get null.
 */
package tamir.schooleco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Player-facing texts in config/simpleeco/messages.json, a flat key to text map. Texts may hold
 * {name} tokens that format fills in. "prefix" is put in front of every prefixed message.
 */
public final class EcoMessages {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    /**
     * Replaced whole by load rather than edited in place, and volatile so a thread reading texts
     * sees either the old map or the complete new one.
     */
    private static volatile Map<String, String> messages;
    private static Path file;

    static {
        DEFAULTS.put("prefix", "§6[Eco] §f");
        DEFAULTS.put("balance", "Balance: {balance}");
        DEFAULTS.put("rank", "Rank: {rank}");
        DEFAULTS.put("sell_hand", "Sold {count}x {item} for {amount}.");
        DEFAULTS.put("sell_all", "Sold {count} items for {amount}.");
        DEFAULTS.put("sell_none", "You have nothing sellable.");
        DEFAULTS.put("worth", "{item} is worth {amount} each.");
        DEFAULTS.put("hold_item", "Hold an item in your main hand.");
        DEFAULTS.put("not_sellable", "This item is not sellable.");
        DEFAULTS.put("pay_success", "Paid {player} {amount}.");
        DEFAULTS.put("pay_received", "{player} paid you {amount}.");
        DEFAULTS.put("pay_self", "You cannot pay yourself.");
        DEFAULTS.put("invalid_amount", "That amount is not allowed.");
        DEFAULTS.put("not_enough_money", "You do not have enough money.");
        DEFAULTS.put("player_not_found", "Player not found.");
        DEFAULTS.put("players_only", "Only players can use this.");
        DEFAULTS.put("not_initialized", "The world economy is not initialized yet. Try again in a moment.");
        DEFAULTS.put("feature_disabled", "This feature is currently disabled on this server.");
        DEFAULTS.put("admin_no_permission", "You do not have permission to use this.");
        DEFAULTS.put("menu_open_failed", "The menu could not be opened.");
        DEFAULTS.put("menu_action_failed", "That menu action could not be completed.");
        DEFAULTS.put("reload", "Reloaded the configuration and economy data.");
        DEFAULTS.put("save", "Saved all economy data.");
        DEFAULTS.put("save_failed", "Economy data could not be saved. Check the server log for details.");
        messages = new LinkedHashMap<>(DEFAULTS);
    }

    private EcoMessages() {
    }

    /**
     * Keys missing from the file get their default texts, and the file is then written back. An
     * unreadable file is backed up and replaced by the defaults.
     */
    public static void load(Path path) {
        file = path;
        // Starting from the defaults means a key absent from the file, or every key when the read
        // fails, keeps its default text. The file's own entries, including keys with no default,
        // overwrite or join them.
        Map<String, String> next = new LinkedHashMap<>(DEFAULTS);
        boolean write = true;
        try {
            if (Files.exists(path)) {
                Map<String, String> loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), MAP_TYPE);
                if (loaded != null) {
                    // A key set to null in the JSON is dropped here, so putAll cannot replace its
                    // default with null.
                    loaded.values().removeIf(value -> value == null);
                    // The file is rewritten only when it lacks a default key. A file with every
                    // key, even with edited texts or extra keys, is left as it is.
                    write = !loaded.keySet().containsAll(DEFAULTS.keySet());
                    next.putAll(loaded);
                }
            }
        } catch (Exception e) {
            Path backup = FileRecovery.backupCorrupt(path, "messages");
            SchoolEco.LOGGER.error("Failed to load messages from {}. Using defaults. Backup: {}", path, backup, e);
        }
        messages = next;
        if (write) save();
    }

    /** Does nothing until load has set the file. Failures are logged. */
    public static void save() {
        if (file == null) return;
        try {
            FileRecovery.writeAtomically(file, GSON.toJson(messages));
        } catch (IOException e) {
            SchoolEco.LOGGER.error("Failed to save messages to {}.", file, e);
        }
    }

    /** Never null: an unknown key gives the key itself. */
    public static String get(String key) {
        String text = messages.get(key);
        // A key known to neither map comes back unchanged: get("foo") gives "foo".
        return text != null ? text : DEFAULTS.getOrDefault(key, key);
    }

    /** get(key) with every {name} token replaced by its value. */
    public static String format(String key, Map<String, String> values) {
        String text = get(key);
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Tokens are replaced one entry at a time in the map's order, and a token without
                // an entry stays as written. "Paid {player} {amount}." with only amount "$5" gives
                // "Paid {player} $5.", and a null value is written as "null".
                text = text.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
        }
        return text;
    }
}

/*
 * Keeps an in-memory list of economy snapshots, newest first and capped at 50, backed by a JSON
 * file. load must run first to set the file and read any saved list. Each add puts the snapshot at
 * the front, trims the list and rewrites the whole file. Until a file is set, saving does nothing
 * and history lives only in memory.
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
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class PriceHistoryStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type HISTORY_TYPE = new TypeToken<List<EconomySnapshot>>() {}.getType();
    private static final int MAX_HISTORY = 50;

    private static Path file;
    private static List<EconomySnapshot> history = new ArrayList<>();

    public static void load(Path historyFile) {
        file = historyFile;
        // Cleared before reading, so a missing, unreadable or malformed file leaves an empty
        // history.
        history = new ArrayList<>();

        try {
            if (Files.exists(file)) {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                List<EconomySnapshot> loaded = GSON.fromJson(json, HISTORY_TYPE);
                if (loaded != null) {
                    history.addAll(loaded);
                    trim();
                }
            }
        } catch (Exception e) {
            System.out.println("[SchoolEco Bot] Failed to load history. Starting fresh.");
            e.printStackTrace();
        }
    }

    public static void add(EconomySnapshot snapshot) {
        if (snapshot == null) {
            return;
        }

        // Index 0 holds the newest entry, so trim drops the oldest ones from the end.
        history.add(0, snapshot);
        trim();
        save();
    }

    public static List<EconomySnapshot> recent(int limit) {
        // A negative limit gives an empty list, and a limit of 10 with 4 entries gives all 4. The
        // result is a copy, so callers cannot change the stored history.
        int end = Math.min(Math.max(0, limit), history.size());
        return new ArrayList<>(history.subList(0, end));
    }

    private static void trim() {
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
    }

    private static void save() {
        if (file == null) {
            return;
        }

        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            // The list is written to a sibling ".tmp" file first and then moved over the target,
            // so an interrupted write does not truncate the existing history file.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(history), StandardCharsets.UTF_8);
            // Fall back to a plain replace where atomic moves are unsupported.
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.out.println("[SchoolEco Bot] Failed to save history.");
            e.printStackTrace();
        }
    }
}

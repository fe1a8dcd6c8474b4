package tamir.schooleco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes one world's EconomyData as pretty-printed JSON, normally
 * <world>/data/simpleeco/economy.json. The legacy players.json that SchoolEco copies in has the
 * same layout, so it loads the same way.
 */
public class EconomyStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;

    public EconomyStorage(Path file) {
        this.file = file;
    }

    public Path file() {
        return file;
    }

    /**
     * A missing or empty file gives new data. An unreadable file is backed up first, because the
     * next save would overwrite it, and new data is returned.
     */
    public EconomyData load() {
        EconomyData data = null;
        try {
            if (Files.exists(file)) data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), EconomyData.class);
        } catch (Exception e) {
            Path backup = FileRecovery.backupCorrupt(file, "economy");
            SchoolEco.LOGGER.error("Failed to load economy data from {}. Starting with empty data. Backup: {}", file, backup, e);
        }
        if (data == null) data = new EconomyData();
        data.fixNulls();
        return data;
    }

    /** Returns false, after logging, when the write fails. */
    public boolean save(EconomyData data) {
        try {
            FileRecovery.writeAtomically(file, GSON.toJson(data));
            return true;
        } catch (IOException e) {
            SchoolEco.LOGGER.error("Failed to save economy data to {}.", file, e);
            return false;
        }
    }
}

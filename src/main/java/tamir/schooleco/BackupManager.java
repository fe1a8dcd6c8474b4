/*
 * Snapshots the mod's saved state into a new timestamped folder under the config directory and
 * returns that folder. It first saves SchoolEco, PriceManager, EcoConfig and EcoMessages so the
 * copies match what is in memory. It then copies every top-level .json file and, if present, the
 * world data file under a fixed name.
 */
package tamir.schooleco;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class BackupManager {

    /**
     * Second resolution, so two backups in the same second share one folder, and REPLACE_EXISTING
     * below lets the later one overwrite files instead of failing.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    public static Path createBackup() throws IOException {
        Path root = SchoolEco.configDir();
        if (root == null) {
            throw new IOException("Config directory is not ready.");
        }

        SchoolEco.save();
        PriceManager.save();
        EcoConfig.save();
        EcoMessages.save();

        Path backupRoot = root.resolve("backups");
        Path backup = backupRoot.resolve(FORMAT.format(LocalDateTime.now()));

        Files.createDirectories(backup);

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(root, "*.json")) {
            for (Path file : stream) {
                Files.copy(file, backup.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        Path worldData = SchoolEco.worldDataFile();
        if (worldData != null && Files.exists(worldData)) {
            Files.copy(worldData, backup.resolve("world-economy.json"), StandardCopyOption.REPLACE_EXISTING);
        }

        return backup;
    }
}

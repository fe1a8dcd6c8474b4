package tamir.schooleco;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Keeps copies of files that failed to load, and writes files so that an interrupted write never
 * truncates the previous version.
 */
public final class FileRecovery {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private FileRecovery() {
    }

    /**
     * Copies a file that could not be read to a sibling such as "prices.json.corrupt-20250101-120000.bak"
     * and returns that path. The name does not end in ".json", so the backup and price loaders never
     * pick the copy up. Returns null when the file is missing or the copy fails, and never throws,
     * because callers run it inside a catch block.
     */
    public static Path backupCorrupt(Path file, String label) {
        try {
            if (file == null || !Files.exists(file)) return null;
            Path backup = file.resolveSibling(file.getFileName() + ".corrupt-" + LocalDateTime.now().format(STAMP) + ".bak");
            Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
            SchoolEco.LOGGER.warn("Copied unreadable {} file {} to {}.", label, file, backup);
            return backup;
        } catch (Exception e) {
            SchoolEco.LOGGER.error("Could not back up unreadable {} file {}.", label, file, e);
            return null;
        }
    }

    /**
     * Writes to a sibling ".tmp" file first and then moves it over the target, with a plain move
     * where the filesystem refuses an atomic one.
     */
    static void writeAtomically(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, text, StandardCharsets.UTF_8);
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ignored) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

package tamir.schooleco;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * For tests that change the shared config/simpleeco files: keeps them before each test, then puts
 * them back, deletes the files the test made there and reloads them (market history included).
 */
abstract class ConfigRestoringFixture extends ServerFixture {
    static final Path CFG = GAME_DIR.resolve("config/simpleeco");
    private final Map<Path, byte[]> kept = new HashMap<>();

    @BeforeEach
    void keepConfig() throws IOException {
        try (Stream<Path> s = Files.list(CFG)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) kept.put(p, Files.readAllBytes(p));
        }
    }

    @AfterEach
    void restoreConfig() throws IOException {
        try (Stream<Path> s = Files.list(CFG)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) if (!kept.containsKey(p)) Files.delete(p);
        }
        for (Map.Entry<Path, byte[]> e : kept.entrySet()) Files.write(e.getKey(), e.getValue());
        SchoolEco.reloadConfigs();
        PriceHistoryStorage.load(CFG.resolve("economy-history.json"));
    }
}

/*
 * Covers the life of the world economy data: migration from the legacy config file, pruning,
 * autosave, save on stop with state cleared, and recovery from corrupt or invalid files. Tests
 * that need a fresh start stop the shared server and boot a second MinecraftServer on a sibling
 * world directory, stopping it in a finally block. The fixture afterwards deletes files that
 * migration or backups leave in config/simpleeco, such as players.json and the marker file.
 */
package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Job 37 (world data lifecycle) and the corrupt-file and price-floor rules of the stored files. */
class DataLifecycleTest extends ConfigRestoringFixture {

    @Test
    void legacyDataMovesIntoTheWorldAndGhostAccountsArePruned() throws IOException {
        // Derived from the name the way offline-mode servers derive player UUIDs, so the legacy
        // balance belongs to the joined name alice.
        String alice = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8)).toString();
        // A random UUID with no name and a balance of 1000 counts as a ghost, and the migration
        // must drop it.
        String ghost = UUID.randomUUID().toString();
        String legacy = "{\"balances\": {\"" + alice + "\": 5000, \"" + ghost + "\": 1000}, \"playerNames\": {\"" + alice + "\": \"alice\"}}";
        Path legacyDir = GAME_DIR.resolve("config/schooleco");
        Files.createDirectories(legacyDir);
        Files.writeString(legacyDir.resolve("data.json"), legacy);
        run("stop");
        Path dir = world.resolveSibling(world.getFileName() + "-legacy");
        MinecraftServer server = new MinecraftServer(dir);
        try {
            server.start();
            // Migration copies data.json unchanged to players.json, keeps a .pre-world-storage.bak
            // of it and writes a marker file.
            assertEquals(legacy, read(CFG.resolve("players.json")));
            assertEquals(legacy, read(CFG.resolve("players.json.pre-world-storage.bak")));
            assertTrue(Files.exists(CFG.resolve("world-storage-migration.done")));
            assertEquals(5000L, SchoolEco.DATA.balances.get(alice));
            assertFalse(SchoolEco.DATA.balances.containsKey(ghost), "never seen, starting money, no stats");
            String saved = read(dir.resolve("data/simpleeco/economy.json"));
            assertTrue(saved.contains("\"" + alice + "\": 5000") && !saved.contains(ghost), saved);
        } finally {
            server.stop();
            Files.deleteIfExists(legacyDir.resolve("data.json"));
            Files.deleteIfExists(legacyDir);
        }
    }

    @Test
    void autosaveAfterTheConfiguredTicksSaveOnStopThenStateCleared() {
        run("join alice");
        String key = player("alice").getStringUUID();
        // After the value is raised to the minimum, 599 ticks must not save and the 600th must.
        EcoConfig.current().autosaveSeconds = 10; // raised to the 30 s minimum: 600 ticks (config.json is reloaded after)
        SchoolEco.DATA.balances.put(key, 4321L);
        run("tick 599");
        assertNotEquals(4321L, savedBalance(key));
        run("tick");
        assertEquals(4321L, savedBalance(key));

        SchoolEco.DATA.balances.put(key, 1234L);
        // Stop must save the latest in-memory balance, then empty the data and drop the world
        // file, so a later save returns false.
        run("stop");
        assertEquals(1234L, savedBalance(key));
        assertTrue(SchoolEco.DATA.balances.isEmpty());
        assertNull(SchoolEco.worldDataFile());
        assertFalse(SchoolEco.save(), "no storage after stop");
    }

    @Test
    void corruptPricesFileIsBackedUpAndRebuiltAndNonPositivePricesRepaired() throws IOException {
        Path prices = CFG.resolve("prices.json");
        // Unparsable JSON must be copied unchanged to a .corrupt- backup while prices.json is
        // rebuilt from base prices.
        Files.writeString(prices, "{ broken");
        run("/eco reload");
        assertEquals("{ broken", read(find(CFG, "prices.json.corrupt-")));
        assertEquals(PriceManager.getBasePrice("minecraft:diamond"), savedPrices().get("minecraft:diamond"));

        // Zero and negative prices are not kept; each is replaced by its base price on reload.
        Files.writeString(prices, "{\"minecraft:iron_ingot\": 0, \"minecraft:gold_ingot\": -5}");
        run("/eco reload");
        assertEquals(PriceManager.getBasePrice("minecraft:iron_ingot"), savedPrices().get("minecraft:iron_ingot"));
        assertEquals(PriceManager.getBasePrice("minecraft:gold_ingot"), savedPrices().get("minecraft:gold_ingot"));
    }

    @Test
    void corruptEconomyFileIsBackedUpNotLost() throws IOException {
        // A separate world whose economy file is broken before any server starts on it.
        Path dir = world.resolveSibling(world.getFileName() + "-corrupt"), data = dir.resolve("data/simpleeco");
        Files.createDirectories(data);
        Files.writeString(data.resolve("economy.json"), "{ broken");
        run("stop");
        MinecraftServer server = new MinecraftServer(dir);
        try {
            server.start();
            // Loading falls back to empty data, and the backup keeps the broken text.
            assertTrue(SchoolEco.DATA.balances.isEmpty());
            assertEquals("{ broken", read(find(data, "economy.json.corrupt-")));
        } finally {
            server.stop();
        }
    }

    private Long savedBalance(String key) {
        // Reads the file on disk, not SchoolEco.DATA, so the check shows what a save actually
        // wrote.
        return new Gson().fromJson(read(economyFile()), EconomyData.class).balances.get(key);
    }

    private static Map<String, Long> savedPrices() {
        return new Gson().fromJson(read(CFG.resolve("prices.json")), new TypeToken<Map<String, Long>>() {}.getType());
    }

    /**
     * The timestamp in a backup name is not known beforehand, so the first file with the prefix is
     * taken; orElseThrow fails the test when none exists.
     */
    private static Path find(Path dir, String prefix) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().startsWith(prefix)).findFirst().orElseThrow();
        }
    }
}

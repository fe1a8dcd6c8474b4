package tamir.schooleco;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the mod as the program joins it: the stand-in loader loads it from fabric.mod.json once per
 * test JVM into a new game folder under target/, and each test gets a freshly started server with
 * its own world, driven through the console's lines.
 */
abstract class ServerFixture {
    static final Path GAME_DIR;
    private static int worlds;

    static {
        try {
            GAME_DIR = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "schooleco-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("fabric.gameDir", GAME_DIR.toString());
        FabricLoader.getInstance().loadMods();
    }

    protected MinecraftServer server;
    protected Path world;
    private Main console;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean stopped;

    @BeforeEach
    void startServer() {
        world = GAME_DIR.resolve("world" + ++worlds);
        server = new MinecraftServer(world);
        console = new Main(server, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void stopServer() {
        if (!stopped) run("stop");
    }

    /** Runs console lines and returns what they printed; a line that threw (an "error: " line) fails the test. */
    protected String run(String... lines) {
        out.reset();
        for (String line : lines) {
            console.run(line);
            if (line.equals("stop")) stopped = true;
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        assertFalse(("\n" + printed).contains("\nerror: "), printed);
        return printed;
    }

    protected ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    protected static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected Path economyFile() {
        return world.resolve("data/simpleeco/economy.json");
    }
}

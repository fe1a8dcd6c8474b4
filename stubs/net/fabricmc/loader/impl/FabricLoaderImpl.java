// Stand-in for Fabric Loader's internals: finds fabric.mod.json files and runs their entry points.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** Mod id -> its parsed fabric.mod.json, in class-path order. */
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private boolean loaded;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config folder " + dir, e);
        }
        return dir;
    }

    /** Both entry points run in this one process (server plus in-process clients), as in a client. */
    @Override
    public EnvType getEnvironmentType() {
        // Always CLIENT in this stub, whereas Fabric Loader reports SERVER when running on a
        // dedicated server.
        return EnvType.CLIENT;
    }

    @Override
    public synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = FabricLoaderImpl.class.getClassLoader();
        try {
            Enumeration<URL> files = loader.getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // A later fabric.mod.json with an id already seen is silently dropped here,
                    // whereas Fabric Loader refuses to start on duplicate mod ids.
                    mods.putIfAbsent(json.get("id").getAsString(), json);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read fabric.mod.json", e);
        }
        for (String className : entryPoints("main")) {
            create(loader, className, ModInitializer.class).onInitialize();
        }
        for (String className : entryPoints("client")) {
            create(loader, className, ClientModInitializer.class).onInitializeClient();
        }
    }

    // Entry points may be written as "class.Name" or {"value": "class.Name"}.
    private List<String> entryPoints(String key) {
        List<String> result = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                result.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return result;
    }

    private static <T> T create(ClassLoader loader, String className, Class<T> type) {
        try {
            // Only the no-argument constructor is used, whereas Fabric's default language adapter
            // also accepts a "Class::member" entry naming a static field or method, which fails
            // here.
            return type.cast(Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create entry point " + className + " as " + type.getSimpleName(), e);
        }
    }
}

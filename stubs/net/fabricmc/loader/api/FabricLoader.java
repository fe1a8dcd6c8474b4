// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (what the mod calls, plus the host's loadMods).
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The game folder: system property "fabric.gameDir", else "run". */
    Path getGameDir();

    /** The "config" folder under the game folder (created if missing). */
    Path getConfigDir();

    EnvType getEnvironmentType();

    /**
     * Host hook (not in the real API): reads every fabric.mod.json on the class path, then creates
     * and calls every "main" entry point, then every "client" one. Later calls do nothing.
     */
    void loadMods();
}

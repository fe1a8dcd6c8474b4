package tamir.schooleco;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server settings in config/simpleeco/config.json. current() is never null: it holds the defaults
 * until load runs, because SidebarConfig.fix and other early callers read it.
 */
public class EcoConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static volatile EcoConfig current = new EcoConfig();
    private static Path file;

    public long startingMoney = SchoolEco.START_MONEY;
    public boolean allowNegativeBalances = false;
    /** SchoolEco raises anything below 30 to 30 when it schedules the autosave. */
    public int autosaveSeconds = 300;
    public long maxPaymentAmount = 1_000_000L;
    public String currencyName = "Money";
    public String currencySymbol = "$";
    public Modules modules = new Modules();
    public Performance performance = new Performance();

    /**
     * One flag per module, all on by default. The field names are the module ids, as used in
     * config.json and by isEnabled, so the public hud field and isEnabled("hud") are the same flag.
     * admin_panel has no button in the module menu and is changed in the file only.
     */
    public static class Modules {
        public boolean economy = true;
        public boolean selling = true;
        public boolean dynamic_market = true;
        public boolean auction_house = true;
        public boolean buy_orders = true;
        public boolean player_shops = true;
        public boolean jobs = true;
        public boolean daily_rewards = true;
        public boolean bank = true;
        public boolean teams = true;
        public boolean homes = true;
        public boolean teleport = true;
        public boolean leaderboards = true;
        public boolean placeholders = true;
        public boolean backups = true;
        public boolean transaction_history = true;
        public boolean economy_health = true;
        public boolean hud = true;
        public boolean admin_panel = true;

        /** An unknown module id is reported as disabled. */
        public boolean isEnabled(String id) {
            Field field = field(id);
            try {
                return field != null && field.getBoolean(this);
            } catch (IllegalAccessException e) {
                return false;
            }
        }

        private boolean set(String id, boolean enabled) {
            Field field = field(id);
            try {
                if (field == null) return false;
                field.setBoolean(this, enabled);
                return true;
            } catch (IllegalAccessException e) {
                return false;
            }
        }

        private static Field field(String id) {
            try {
                Field field = id == null ? null : Modules.class.getField(id);
                return field != null && field.getType() == boolean.class ? field : null;
            } catch (NoSuchFieldException e) {
                return null;
            }
        }
    }

    public static class Performance {
        /** Caps the shared transaction log and the admin action log; 0 keeps them empty. */
        public int maxTransactionsPerPlayer = 100;
    }

    public static EcoConfig current() {
        return current;
    }

    /**
     * A missing, empty or unreadable file gives defaults, and an unreadable one is first backed up.
     * The file is written back when it was missing, unreadable, repaired by fix or lacking keys.
     */
    public static void load(Path path) {
        file = path;
        EcoConfig config = null;
        boolean write = true;
        try {
            if (Files.exists(path)) {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                config = GSON.fromJson(json, EcoConfig.class);
                if (config != null) {
                    config.fix();
                    write = !GSON.toJsonTree(config).equals(JsonParser.parseString(json));
                }
            }
        } catch (Exception e) {
            config = null;
            Path backup = FileRecovery.backupCorrupt(path, "config");
            SchoolEco.LOGGER.error("Failed to load config from {}. Using defaults. Backup: {}", path, backup, e);
        }
        current = config == null ? new EcoConfig() : config;
        if (write) save();
    }

    /** Returns false when load has not set a path yet or the write fails. */
    public static boolean save() {
        Path path = file;
        if (path == null) return false;
        try {
            FileRecovery.writeAtomically(path, GSON.toJson(current));
            return true;
        } catch (IOException e) {
            SchoolEco.LOGGER.error("Failed to save config to {}.", path, e);
            return false;
        }
    }

    /**
     * Sets a module flag and saves config.json at once. Returns false for an unknown module, and
     * otherwise whether the save worked; a failed save sets the flag back.
     */
    public static boolean setModuleEnabled(String module, boolean enabled) {
        boolean was = current.modules.isEnabled(module);
        if (!current.modules.set(module, enabled)) return false;
        if (save()) return true;
        current.modules.set(module, was);
        return false;
    }

    private void fix() {
        if (modules == null) modules = new Modules();
        if (performance == null) performance = new Performance();
        if (currencySymbol == null || currencySymbol.isBlank()) currencySymbol = "$";
        if (currencyName == null || currencyName.isBlank()) currencyName = "Money";
        startingMoney = Math.max(0L, startingMoney);
        maxPaymentAmount = Math.max(1L, maxPaymentAmount);
        performance.maxTransactionsPerPlayer = Math.max(0, performance.maxTransactionsPerPlayer);
    }
}

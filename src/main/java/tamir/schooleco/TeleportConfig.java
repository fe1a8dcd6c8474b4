/*
 * Holds the teleport settings that are loaded with the mod config. fix keeps the timings in usable
 * ranges.
 */
package tamir.schooleco;

public class TeleportConfig {

    public boolean teleportRequestsEnabled = true;

    public int requestExpireSeconds = 60;

    public int teleportWarmupSeconds = 3;

    public boolean cancelOnMove = true;

    public int cooldownSeconds = 30;

    public boolean allowCrossWorldTeleport = true;

    public void fix() {
        // The expiry has a floor of 5 seconds, so a value of 2 becomes 5. Warmup and cooldown have
        // a floor of 0, so negative values turn them off.
        if (requestExpireSeconds < 5) {
            requestExpireSeconds = 5;
        }

        if (teleportWarmupSeconds < 0) {
            teleportWarmupSeconds = 0;
        }

        if (cooldownSeconds < 0) {
            cooldownSeconds = 0;
        }
    }
}

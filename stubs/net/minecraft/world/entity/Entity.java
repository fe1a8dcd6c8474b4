// Stand-in for Minecraft 26.1's net.minecraft.world.entity.Entity (identity, level, position and rotation).
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private boolean removed;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public abstract Component getName();

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yaw) { this.yRot = yaw; }

    public void setXRot(float pitch) { this.xRot = pitch; }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float distanceTo(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Nothing rides here. */
    public void stopRiding() {
    }

    /**
     * Always false here, since nothing sets it; in Minecraft it follows the player's sneaking.
     */
    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public boolean isRemoved() { return removed; }

    public void setRemoved(boolean removed) { this.removed = removed; }

    /** Moves to the level and position (parts in relatives are added to the current ones); always true. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yaw, float pitch, boolean resetCamera) {
        this.level = level;
        setPos(relatives.contains(Relative.X) ? this.x + x : x,
                relatives.contains(Relative.Y) ? this.y + y : y,
                relatives.contains(Relative.Z) ? this.z + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? yRot + yaw : yaw);
        setXRot(relatives.contains(Relative.X_ROT) ? xRot + pitch : pitch);
        return true;
    }
}

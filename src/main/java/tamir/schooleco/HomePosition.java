package tamir.schooleco;

/**
 * A saved location: the dimension id (such as "minecraft:overworld"), the position and the view
 * angles. Used for player homes and team homes.
 */
public class HomePosition {
    public String world = "minecraft:overworld";
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    public HomePosition() {
    }

    public HomePosition(String world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}

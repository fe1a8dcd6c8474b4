// Stand-in for Minecraft 26.1's net.minecraft.world.InteractionResult (constants only).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, PASS
}

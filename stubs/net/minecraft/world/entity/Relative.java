// Stand-in for Minecraft 26.1's net.minecraft.world.entity.Relative (teleport parts taken as relative).
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z, Y_ROT, X_ROT
}

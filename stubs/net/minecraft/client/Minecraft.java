// Stand-in for Minecraft 26.1's net.minecraft.client.Minecraft (never used here beyond its name).
package net.minecraft.client;

public class Minecraft {
}

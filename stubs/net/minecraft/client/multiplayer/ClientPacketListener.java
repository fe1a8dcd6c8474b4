// Stand-in for Minecraft 26.1's net.minecraft.client.multiplayer.ClientPacketListener (never used here beyond its name).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}

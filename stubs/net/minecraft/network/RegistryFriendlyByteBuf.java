// Stand-in for Minecraft 26.1's net.minecraft.network.RegistryFriendlyByteBuf (no registry access needed here).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
    }
}

// Stand-in for Minecraft 26.1's net.minecraft.network.chat.ChatType (only the nested Bound type is named).
package net.minecraft.network.chat;

public record ChatType() {
    public record Bound() {
    }
}

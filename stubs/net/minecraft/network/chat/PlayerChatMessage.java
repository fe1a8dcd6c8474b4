// Stand-in for Minecraft 26.1's net.minecraft.network.chat.PlayerChatMessage (just the chat text).
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {
}

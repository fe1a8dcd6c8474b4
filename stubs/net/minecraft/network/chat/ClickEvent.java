// Stand-in for Minecraft 26.1's net.minecraft.network.chat.ClickEvent (only RunCommand is used).
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}

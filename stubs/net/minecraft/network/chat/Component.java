// Stand-in for Minecraft 26.1's net.minecraft.network.chat.Component (only what the mod calls).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** The plain text: this component's own text followed by its appended siblings. */
    String getString();
}

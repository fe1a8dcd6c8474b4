// Stand-in for Minecraft 26.1's net.minecraft.ChatFormatting (only what the mod and the host use).
package net.minecraft;

public enum ChatFormatting {
    BLACK('0', false), GOLD('6', false), GRAY('7', false),
    DARK_GRAY('8', false), BLUE('9', false), GREEN('a', false), AQUA('b', false),
    RED('c', false), LIGHT_PURPLE('d', false), YELLOW('e', false), WHITE('f', false),
    BOLD('l', true), RESET('r', false);

    private final boolean isFormat;

    ChatFormatting(char code, boolean isFormat) {
        this.isFormat = isFormat;
    }

    public boolean isColor() { return !isFormat && this != RESET; }
}

// Stand-in for Minecraft 26.1's net.minecraft.ChatFormatting (only what the mod and the host use).
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0', false), DARK_BLUE('1', false), DARK_GREEN('2', false), DARK_AQUA('3', false),
    DARK_RED('4', false), DARK_PURPLE('5', false), GOLD('6', false), GRAY('7', false),
    DARK_GRAY('8', false), BLUE('9', false), GREEN('a', false), AQUA('b', false),
    RED('c', false), LIGHT_PURPLE('d', false), YELLOW('e', false), WHITE('f', false),
    OBFUSCATED('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true),
    ITALIC('o', true), RESET('r', false);

    /** The legacy prefix of a formatting code, as in "§6". */
    public static final char PREFIX_CODE = '\u00a7';

    private final char code;
    private final boolean isFormat;

    ChatFormatting(char code, boolean isFormat) {
        this.code = code;
        this.isFormat = isFormat;
    }

    public char getChar() { return code; }

    public boolean isFormat() { return isFormat; }

    public boolean isColor() { return !isFormat && this != RESET; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /** Removes every legacy "§x" code from the text (null stays null). */
    public static String stripFormatting(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }

    @Override
    public String toString() { return "" + PREFIX_CODE + code; }
}

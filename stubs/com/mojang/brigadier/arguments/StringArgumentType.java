// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: one word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean restOfLine;

    private StringArgumentType(boolean restOfLine) {
        this.restOfLine = restOfLine;
    }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        // word() accepts any characters before a space; Brigadier's allows only letters, digits
        // and _-.+
        return restOfLine ? reader.readRest() : reader.readWord();
    }
}

// Stand-in for Brigadier's com.mojang.brigadier.arguments.LongArgumentType: a whole number from a lower bound, as a long.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long least;

    private LongArgumentType(long least) {
        this.least = least;
    }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min); }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        return readNumber(reader, least, Long.MAX_VALUE);
    }

    /** One word holding a whole number from least to most (both allowed). */
    static long readNumber(StringReader reader, long least, long most) throws CommandSyntaxException {
        // The whole word up to a space is read, whereas Brigadier stops at the first non-number
        // character; error texts differ from Brigadier's.
        String word = reader.readWord();
        long value;
        try {
            value = Long.parseLong(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Not a whole number: " + word);
        }
        if (value < least) throw new CommandSyntaxException(word + " is too small: the least allowed is " + least);
        if (value > most) throw new CommandSyntaxException(word + " is too large: the most allowed is " + most);
        return value;
    }
}

// Stand-in for Brigadier's com.mojang.brigadier.arguments.IntegerArgumentType: a whole number within bounds, as an int.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int least;
    private final int most;

    private IntegerArgumentType(int least, int most) {
        this.least = least;
        this.most = most;
    }

    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min, Integer.MAX_VALUE); }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Takes the whole space-separated word, whereas Brigadier reads only number characters;
        // error texts here are this stub's own.
        return (int) LongArgumentType.readNumber(reader, least, most);
    }
}

// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: the kind of value an argument node takes.
package com.mojang.brigadier.arguments;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface ArgumentType<T> {
    /** Takes the argument's text from the reader, which stands at its first character, and returns its value. */
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Words to offer while the argument is typed: none unless a type adds some. */
    default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return builder.buildFuture();
    }
}

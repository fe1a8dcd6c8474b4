// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: one node of the command tree, a fixed word
// (type null) or a named argument of a type.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public record CommandNode<S>(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                             SuggestionProvider<S> provider, List<CommandNode<S>> children) {

    /**
     * The child that takes the word: the fixed word of that name, else the first argument child; null when
     * the source may not use it.
     */
    public CommandNode<S> childFor(String word, S source) {
        for (CommandNode<S> child : children) {
            if (child.type == null && child.name.equals(word)) return child.requirement.test(source) ? child : null;
        }
        for (CommandNode<S> child : children) {
            if (child.type != null && child.requirement.test(source)) return child;
        }
        return null;
    }

    /** Adds this node's words for the text being typed: its own word if it starts so, else its provider's or its type's. */
    public void suggest(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null) {
            if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(name);
        } else if (provider != null) {
            provider.getSuggestions(context, builder);
        } else {
            type.listSuggestions(context, builder);
        }
    }
}

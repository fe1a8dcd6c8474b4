// Stand-in for Brigadier's com.mojang.brigadier.builder.RequiredArgumentBuilder: makes a node for a named, typed value.
package com.mojang.brigadier.builder;

import java.util.List;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> provider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /** Words to offer for this argument instead of its type's. */
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.provider = provider;
        return this;
    }

    @Override
    public CommandNode<S> build() {
        // As with literals, same-named children stay separate entries here, while Brigadier merges
        // them into one node.
        return new CommandNode<>(name, type, command, requirement, provider, List.copyOf(children));
    }
}

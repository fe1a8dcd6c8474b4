// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder: makes a node for a fixed word.
package com.mojang.brigadier.builder;

import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String word;

    private LiteralArgumentBuilder(String word) {
        this.word = word;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String word) {
        return new LiteralArgumentBuilder<>(word);
    }

    @Override
    public CommandNode<S> build() {
        // Same-named children stay separate here, while Brigadier merges them into one.
        return new CommandNode<>(word, null, command, requirement, null, List.copyOf(children));
    }
}

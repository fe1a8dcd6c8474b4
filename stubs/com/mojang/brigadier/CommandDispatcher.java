// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the command tree, runs a line
// by following its words down the tree, and offers the words that may come next.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null, new ArrayList<>());

    public void register(LiteralArgumentBuilder<S> command) {
        root.children().add(command.build());
    }

    /** Runs a line (without its '/'): the command of the node where its last word ends. */
    public int execute(String line, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = follow(new StringReader(line), source, arguments);
        if (node.command() == null) throw new CommandSyntaxException("Incomplete command: '" + line.strip() + "' needs more words");
        return node.command().run(new CommandContext<>(source, arguments));
    }

    /** The words for the end of a line (the text after its last space), from the node that the words before it reach. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String line, S source) {
        int typedFrom = line.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(line.substring(typedFrom));
        Map<String, Object> arguments = new HashMap<>();
        try {
            CommandNode<S> node = follow(new StringReader(line.substring(0, typedFrom)), source, arguments);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (CommandNode<S> child : node.children()) {
                if (child.requirement().test(source)) child.suggest(context, builder);
            }
        } catch (CommandSyntaxException e) {
            // The words before do not fit the tree: nothing can follow them.
        }
        return builder.buildFuture();
    }

    /** Takes the words one by one, each by the child of the current node that accepts it; argument values go into the map. */
    private CommandNode<S> follow(StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.skipSpaces()) {
            String word = reader.peekWord();
            CommandNode<S> next = node.childFor(word, source);
            if (next == null) {
                if (node.children().stream().noneMatch(child -> child.requirement().test(source))) {
                    throw new CommandSyntaxException("Unexpected text after the command: " + reader.readRest());
                }
                throw new CommandSyntaxException("Unknown or not allowed here: " + word);
            }
            if (next.type() == null) reader.readWord();
            else arguments.put(next.name(), next.type().parse(reader));
            node = next;
        }
        return node;
    }
}

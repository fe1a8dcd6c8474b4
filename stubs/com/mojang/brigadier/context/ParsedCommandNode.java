// Stand-in for Brigadier's com.mojang.brigadier.context.ParsedCommandNode: a node and the text it matched.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {
}

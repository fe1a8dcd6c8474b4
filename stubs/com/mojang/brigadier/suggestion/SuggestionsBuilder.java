// Stand-in for Brigadier's com.mojang.brigadier.suggestion.SuggestionsBuilder: gathers the words offered for
// the text being typed.
package com.mojang.brigadier.suggestion;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String typed;
    private final Set<String> words = new LinkedHashSet<>();

    public SuggestionsBuilder(String typed) {
        this.typed = typed;
    }

    public String getRemainingLowerCase() { return typed.toLowerCase(Locale.ROOT); }

    public SuggestionsBuilder suggest(String word) {
        words.add(word);
        return this;
    }

    /** The words gathered so far, once each, in alphabetical order ignoring case. */
    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(words.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList()));
    }
}

// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: the words offered for the end of a line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> words;

    public Suggestions(List<String> words) {
        this.words = words;
    }

    public List<String> getList() { return words; }
}

// Stand-in for Brigadier's com.mojang.brigadier.StringReader: a command line and how far into it the
// words have been taken. Words are separated by spaces.
package com.mojang.brigadier;

public class StringReader {
    private final String line;
    private int position;

    public StringReader(String line) {
        this.line = line;
    }

    /** Passes the spaces before the next word; false when nothing is left. */
    public boolean skipSpaces() {
        while (position < line.length() && line.charAt(position) == ' ') position++;
        return position < line.length();
    }

    /** The text up to the next space or the end, left in place. */
    public String peekWord() {
        int space = line.indexOf(' ', position);
        return line.substring(position, space < 0 ? line.length() : space);
    }

    public String readWord() {
        String word = peekWord();
        position += word.length();
        return word;
    }

    /** Takes all that is left of the line. */
    public String readRest() {
        String rest = line.substring(position);
        position = line.length();
        return rest;
    }
}

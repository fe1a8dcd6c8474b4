// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (checked, as the real one).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** An error at a position of the command line; getMessage adds the position and the text up to the bad token. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /** Up to 10 characters before the error, the bad token, then "<--[HERE]". */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(cursor, input.length());
        int end = input.indexOf(' ', at);
        if (end < 0) end = input.length();
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), end) + "<--[HERE]";
    }
}

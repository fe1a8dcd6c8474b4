// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a refused command line and
// why. Checked, so command handlers declare it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

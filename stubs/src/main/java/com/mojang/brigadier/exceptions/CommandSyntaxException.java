// Stand-in for brigadier's syntax error: a command line or argument that could not be used.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

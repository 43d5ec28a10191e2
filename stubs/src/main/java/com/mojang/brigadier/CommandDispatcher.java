// Stand-in for brigadier's dispatcher: holds the command tree and runs a command line against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        return walk(roots, words, 0, source, new HashMap<>());
    }

    private int walk(List<ArgumentBuilder<S, ?>> nodes, String[] words, int index, S source,
                     Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == words.length) {
            throw new CommandSyntaxException("Incomplete command");
        }
        CommandSyntaxException firstError = null;
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            Object value;
            try {
                value = node.read(words[index]);
            } catch (CommandSyntaxException error) {
                // A literal that does not match is no error of its own; an argument that fails is.
                if (firstError == null && node.argumentName() != null) {
                    firstError = error;
                }
                continue;
            }
            Map<String, Object> next = new HashMap<>(arguments);
            if (node.argumentName() != null) {
                next.put(node.argumentName(), value);
            }
            if (index + 1 == words.length) {
                if (node.getCommand() == null) {
                    throw new CommandSyntaxException("Incomplete command");
                }
                return node.getCommand().run(new CommandContext<>(source, next));
            }
            // Takes the first child that reads the word and never backtracks to its siblings,
            // unlike brigadier, which parses every matching branch and keeps the best.
            return walk(node.getChildren(), words, index + 1, source, next);
        }
        throw firstError != null ? firstError : new CommandSyntaxException("Unknown or incomplete command at '" + words[index] + "'");
    }
}

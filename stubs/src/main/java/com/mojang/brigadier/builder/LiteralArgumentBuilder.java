// Stand-in for brigadier's literal node: matches one fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public Object read(String word) throws CommandSyntaxException {
        if (!literal.equals(word)) {
            throw new CommandSyntaxException("Unknown command word '" + word + "'");
        }
        return word;
    }

    @Override
    public String argumentName() {
        return null;
    }
}

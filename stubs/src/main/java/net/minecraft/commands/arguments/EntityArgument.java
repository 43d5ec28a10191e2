// Stand-in for Minecraft's entity argument: the @e and @s selectors and entity UUIDs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument entities() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Only @e, @s and UUIDs parse; Minecraft's selectors also take player names, @p, @a, @r
        // and bracketed options.
        if (word.equals("@e") || word.equals("@s")) {
            return word;
        }
        try {
            return UUID.fromString(word).toString();
        } catch (IllegalArgumentException exception) {
            throw new CommandSyntaxException("Invalid entity selector or UUID '" + word + "'");
        }
    }

    /** The living and other entities the selector names, in all levels; none is a command failure. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // Reads the selector text saved by parse; Minecraft stores an EntitySelector here.
        String selector = context.getArgument(name, String.class);
        List<Entity> found = new ArrayList<>();
        if (selector.equals("@s")) {
            found.add(context.getSource().getEntity());
        } else {
            for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
                for (Entity entity : level.getEntities()) {
                    if (entity.isAlive() && (selector.equals("@e") || entity.getUUID().toString().equals(selector))) {
                        found.add(entity);
                    }
                }
            }
        }
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found;
    }
}

/*
 * Registers the operator-only /landenor command tree and passes each subcommand to
 * MobAttributeService. The reroll and xp commands first narrow the selected entities to living
 * mobs that the service accepts, and they fail with one no-eligible message when none remain. The
 * points command resolves the stat name first and then lets the service decide, mob by mob,
 * whether it can take the points. Each handler reports success through the command source, which
 * also informs other operators, and returns a count that becomes the command's result, with 0 on
 * every failure path.
 */
package com.landenor.mobattribute.command;

import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.data.MobStatType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Operator commands that drive MobAttributeService: /landenor reroll, xp and points.
 */
public final class MobAttributeCommands {
    private MobAttributeCommands() {
    }

    /**
     * Each executes handler sits at the end of its argument chain, so it runs only when every
     * argument is present. The amount arguments reject values below 1 while parsing, so the
     * handlers never see zero or negative amounts. The targets argument accepts any entity
     * selector, so the handlers do the filtering down to mobs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is the usual level for game-changing operator commands.
        dispatcher.register(Commands.literal("landenor")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reroll")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .executes(context -> reroll(context.getSource(),
                                        EntityArgument.getEntities(context, "targets")))))
                .then(Commands.literal("xp")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(context -> addXp(context.getSource(),
                                                EntityArgument.getEntities(context, "targets"),
                                                IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.literal("points")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .then(Commands.argument("stat", StringArgumentType.word())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(context -> addPoints(context.getSource(),
                                                        EntityArgument.getEntities(context, "targets"),
                                                        StringArgumentType.getString(context, "stat"),
                                                        IntegerArgumentType.getInteger(context, "amount"))))))));
    }

    /**
     * Returns how many mobs were rerolled. For example, a selector matching two eligible zombies
     * and one ineligible entity returns 2.
     */
    private static int reroll(CommandSourceStack source, Collection<? extends Entity> targets) {
        List<LivingEntity> mobs = eligible(targets);
        if (mobs.isEmpty()) {
            return noEligible(source);
        }
        // Eligibility is settled for the whole list before any mob is changed, so a selector with
        // no eligible mob changes nothing.
        mobs.forEach(MobAttributeService::reroll);
        source.sendSuccess(() -> Component.translatable("commands.landenor_mob_attribute.reroll.success",
                mobs.size()), true);
        return mobs.size();
    }

    /**
     * Returns the number of mobs that received XP, not the number of levels gained; the level
     * total appears only in the success message.
     */
    private static int addXp(CommandSourceStack source, Collection<? extends Entity> targets, int amount) {
        List<LivingEntity> mobs = eligible(targets);
        if (mobs.isEmpty()) {
            return noEligible(source);
        }
        int levels = 0;
        for (LivingEntity mob : mobs) {
            // The service returns the levels gained by each mob, and they are summed across
            // targets, so two mobs that each rise one level report 2.
            levels += MobAttributeService.addXp(mob, amount);
        }
        // The supplier passed to sendSuccess can only capture an effectively final copy of the
        // running total.
        final int gained = levels;
        source.sendSuccess(() -> Component.translatable("commands.landenor_mob_attribute.xp.success",
                mobs.size(), gained), true);
        return mobs.size();
    }

    private static int addPoints(CommandSourceStack source, Collection<? extends Entity> targets, String statId,
                                 int amount) {
        // An unknown stat name fails before any target is touched, so a typo leaves every mob
        // unchanged.
        Optional<MobStatType> stat = MobStatType.bySerializedName(statId);
        if (stat.isEmpty()) {
            source.sendFailure(Component.translatable("commands.landenor_mob_attribute.unknown_stat", statId));
            return 0;
        }
        // addPoints refuses ineligible mobs itself, so only the mobs it changed are counted.
        int changed = 0;
        // Unlike reroll and xp, this loop walks the raw targets: it skips only non-living entities
        // and hands every other one to the service.
        for (Entity target : targets) {
            if (target instanceof LivingEntity mob && MobAttributeService.addPoints(mob, stat.get(), amount)) {
                changed++;
            }
        }
        // A target list with no eligible mob and one where the service changed nothing both end in
        // the same no-eligible failure.
        if (changed == 0) {
            return noEligible(source);
        }
        final int count = changed;
        // The stat name is sent as a nested translatable component, so each client shows it in its
        // own language. The message arguments are the amount, the stat and the mob count.
        source.sendSuccess(() -> Component.translatable("commands.landenor_mob_attribute.points.success",
                amount, Component.translatable(stat.get().translationKey()), count), true);
        return count;
    }

    /**
     * Keeps only living entities that the service accepts. The cast after the filter cannot fail,
     * because the filter has already checked the type. toList returns an unmodifiable list.
     */
    private static List<LivingEntity> eligible(Collection<? extends Entity> targets) {
        return targets.stream()
                .filter(entity -> entity instanceof LivingEntity living && MobAttributeService.isEligible(living))
                .map(LivingEntity.class::cast)
                .toList();
    }

    /**
     * Shared failure path for all three commands: it sends the no-eligible message and returns 0
     * as the command result.
     */
    private static int noEligible(CommandSourceStack source) {
        source.sendFailure(Component.translatable("commands.landenor_mob_attribute.no_eligible"));
        return 0;
    }
}

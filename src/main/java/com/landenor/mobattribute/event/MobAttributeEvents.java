/*
 * Hooks the mod's mob stat system into server-side game events through static handlers that the
 * event bus subscription annotation registers. Living entities are set up through
 * MobAttributeService when they join a level, and again when they take or deal damage, so stats
 * exist before combat math reads them. Incoming damage is handled at high priority: an eligible
 * attacker may roll a critical hit against the defender's critical resistance, and its armor
 * penetration feeds a replacement armor reduction. Deaths grant kill experience to eligible
 * attackers, and a tick handler applies attribute bonuses and regeneration once per configured
 * interval.
 */
package com.landenor.mobattribute.event;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.command.MobAttributeCommands;
import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.data.MobLevelData;
import com.landenor.mobattribute.data.MobStatData;
import com.landenor.mobattribute.rules.CombatCalculationRules;
import com.landenor.mobattribute.screen.MobStatScreenSessions;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = LandeNorMobAttribute.MOD_ID)
public final class MobAttributeEvents {
    private MobAttributeEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Passes the dispatcher on so the mod's commands are added each time commands are
        // registered.
        MobAttributeCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Closes the stat-screen session state keyed by the leaving player's UUID.
        MobStatScreenSessions.close(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only server-side living entities are handled; client copies never reach initialize or
        // clearVanillaModifiers here.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        // Ineligible entities go through clearVanillaModifiers instead of initialize.
        if (MobAttributeService.isEligible(living)) {
            MobAttributeService.initialize(living);
        } else {
            MobAttributeService.clearVanillaModifiers(living);
        }
    }

    /**
     * HIGH priority puts the crit change to the amount and the armor reduction modifier in place
     * before normal-priority listeners see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        LivingEntity defender = event.getEntity();
        boolean defenderEligible = MobAttributeService.isEligible(defender);
        // The defender is initialized here as well as on join, before any of its stats are read
        // below.
        if (defenderEligible) {
            MobAttributeService.initialize(defender);
        }

        // Stays 0.0 when there is no eligible living attacker, such as environmental damage.
        double penetration = 0.0;

        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && MobAttributeService.isEligible(attacker)) {
            MobAttributeService.initialize(attacker);

            // Resistance only counts for an eligible defender, and crit chance is a percentage
            // floored at 0. Example: 25 crit chance against 10 resistance leaves 15, so a roll of
            // nextDouble() * 100 below 15 is a crit.
            double resistance = defenderEligible ? MobStatData.getCriticalResistance(defender) : 0.0;
            double critChance = Math.max(0.0, MobStatData.getCritChance(attacker) - resistance);

            if (attacker.getRandom().nextDouble() * 100.0 < critChance) {
                // Example: 6 damage with a crit multiplier of 1.5 becomes 9.
                event.setAmount((float) (event.getAmount() * MobStatData.getCritMultiplier(attacker)));
                playCriticalHitEffect(event);
            }

            penetration = MobStatData.getArmorPenetration(attacker);
        }

        // The custom armor step runs when the defender is eligible or the attacker has
        // penetration, and is skipped for damage types tagged as bypassing armor.
        if ((defenderEligible || penetration > 0.0) && !event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Copied into a final local because the lambda cannot capture the reassigned
            // penetration variable.
            final double finalPenetration = penetration;
            // Replaces the armor reduction with the configured formula, using armor reduced by penetration
            event.addReductionModifier(
                    DamageContainer.Reduction.ARMOR,
                    (container, reduction) -> {
                        final float incoming = container.getNewDamage();
                        // Armor is read when the modifier runs, not when it was registered.
                        final double effectiveArmor = CombatCalculationRules.effectiveArmor(defender.getArmorValue(), finalPenetration);
                        final float afterArmor = (float) (incoming * CombatCalculationRules.armorDamageMultiplier(
                                effectiveArmor,
                                LandeNorConfig.ARMOR_FORMULA_COEFFICIENT.get()
                        ));
                        // The modifier returns the amount removed, not the damage left. Example:
                        // incoming 10 with a multiplier of 0.6 gives afterArmor 6, so 4 is
                        // returned as the reduction.
                        return incoming - afterArmor;
                    }
            );
        }
    }

    /**
     * Shows crit particles and a crit sound at the damaged entity; does nothing unless the level
     * is a ServerLevel, which sendParticles needs.
     */
    private static void playCriticalHitEffect(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        LivingEntity target = event.getEntity();
        // Particle count grows with hitbox width and is clamped to 8..20: width 0.6 gives
        // ceil(10.4) = 11, while width 4 gives 24, clamped to 20.
        int particles = Math.max(8, Math.min(20, (int) Math.ceil(8.0 + target.getBbWidth() * 4.0)));
        // Particles centre at 55% of hitbox height, spread by fractions of width and height, with
        // speed 0.18.
        level.sendParticles(
                ParticleTypes.CRIT,
                target.getX(),
                target.getY() + target.getBbHeight() * 0.55,
                target.getZ(),
                particles,
                target.getBbWidth() * 0.45,
                target.getBbHeight() * 0.30,
                target.getBbWidth() * 0.45,
                0.18
        );
        // A null player sends the sound to all nearby players; pitch varies randomly between 0.95
        // and 1.05.
        level.playSound(
                null,
                target.blockPosition(),
                SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.NEUTRAL,
                0.80F,
                0.95F + target.getRandom().nextFloat() * 0.10F
        );
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        // Only an eligible living killer that is not the victim itself earns experience.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && MobAttributeService.isEligible(attacker)
                && attacker != event.getEntity()) {
            // The amount is derived from the victim and then added to the attacker.
            int xp = MobLevelData.killExperience(event.getEntity());
            MobLevelData.addExperience(attacker, xp);
        }
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Skips non-living, client-side and dead entities before any stat work.
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide() || !living.isAlive()) {
            return;
        }

        if (!MobAttributeService.isEligible(living)) {
            return;
        }

        // Runs on every tick, before the interval check, so level data is set up even on ticks
        // without regeneration.
        MobLevelData.ensureInitialized(living);

        int interval = LandeNorConfig.REGEN_INTERVAL_TICKS.get();
        // With an interval of 20, the steps below run on ticks 0, 20, 40 and so on.
        if (living.tickCount % interval != 0) {
            return;
        }

        // Applied before healing, so the max health used below is read after the bonuses.
        MobStatData.applyAttributeBonuses(living);

        double regenFlat = MobStatData.getRegenFlat(living);
        double regenPercent = MobStatData.getRegenMaxHealthPercent(living);
        // Healing combines a flat amount and a percentage of max health; it is applied only when
        // positive and the entity is below full health.
        double healing = CombatCalculationRules.regenerationAmount(regenFlat, regenPercent, living.getMaxHealth());
        if (healing > 0.0 && living.getHealth() < living.getMaxHealth()) {
            living.heal((float) healing);
        }
    }
}

/*
 * Static entry point that gates mob progression operations behind one eligibility check.
 * isEligible combines the master switch, player, armor-stand and boss checks, and the denylist,
 * and passes them to EligibilityRules. Each operation except clearVanillaModifiers passes that
 * check first. It then uses MobLevelData for level state and MobStatData for attribute bonuses.
 */
package com.landenor.mobattribute.data;

import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.rules.EligibilityRules;

import java.util.EnumMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

public final class MobAttributeService {
    private MobAttributeService() {
    }

    public static boolean isEligible(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        // Bosses are blocked only when affectBosses is false.
        final boolean bossBlocked = !LandeNorConfig.AFFECT_BOSSES.get()
                && (entity instanceof EnderDragon || entity instanceof WitherBoss);

        // The registry key string must match a denylist entry exactly.
        final String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        return EligibilityRules.allowsLivingType(LandeNorConfig.ENABLED.get(),
                entity instanceof Player, entity instanceof ArmorStand,
                bossBlocked, LandeNorConfig.ENTITY_DENYLIST.get().contains(entityId));
    }

    public static void initialize(LivingEntity entity) {
        if (!isEligible(entity)) {
            return;
        }

        // Initialization runs first so the bonuses are computed from stored level and stat data.
        MobLevelData.ensureInitialized(entity);
        MobStatData.applyAttributeBonuses(entity);
    }

    public static void reroll(LivingEntity entity) {
        if (isEligible(entity)) {
            MobLevelData.reset(entity);
        }
    }

    public static int addXp(LivingEntity entity, int experience) {
        if (!isEligible(entity)) {
            return 0;
        }

        final int levelsGained = MobLevelData.addExperience(entity, experience);
        // Bonuses are reapplied only when at least one level was gained.
        if (levelsGained > 0) {
            MobStatData.applyAttributeBonuses(entity);
        }
        return levelsGained;
    }

    public static boolean addPoints(LivingEntity entity, MobStatType stat, int amount) {
        if (!isEligible(entity) || stat == null || amount <= 0) {
            return false;
        }
        // Points are granted as unspent first so the single-stat upgrade plan has points to spend.
        // The method's result is the plan's result.
        MobStatData.grantUnspentPoints(entity, amount);

        final EnumMap<MobStatType, Integer> upgrade = new EnumMap<>(MobStatType.class);
        upgrade.put(stat, amount);
        return MobStatData.applyUpgradePlan(entity, upgrade);
    }

    /**
     * No eligibility check, so this runs on any entity passed in.
     */
    public static void clearVanillaModifiers(LivingEntity entity) {
        MobStatData.clearAttributeBonuses(entity);
    }
}

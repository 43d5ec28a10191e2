/*
 * Reads progression settings from LandeNorConfig and turns them into per-entity answers: whether a
 * mob may gain experience or show stored progression, and which level caps apply. The two entity
 * checks combine the configured mode with whether MobLevelData marks the entity as externally
 * managed, and return false for null. Every cap returned is at least 1.
 */
package com.landenor.mobattribute.progression;

import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.data.MobLevelData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Central rules for level progression and level caps. */
public final class LevelProgressionPolicy {
    private LevelProgressionPolicy() {}

    public static LevelProgressionMode mode() {
        return LandeNorConfig.LEVEL_PROGRESSION_MODE.get();
    }

    public static boolean allowsExperience(LivingEntity entity) {
        return entity != null && mode().allowsExperience(MobLevelData.isExternallyManaged(entity));
    }

    public static boolean exposesStoredProgression(LivingEntity entity) {
        return entity != null && mode().exposesStoredProgression(MobLevelData.isExternallyManaged(entity));
    }

    /** Global progression level cap, never below 1. */
    public static int configuredLevelCap(LivingEntity entity) {
        // A configured maximum of 0 or below still yields a cap of 1.
        return Math.max(1, LandeNorConfig.MOB_MAX_LEVEL.get());
    }

    /** Per-dimension spawn level cap; never exceeds the global progression cap. */
    public static int spawnLevelCap(LivingEntity entity) {
        int progressionCap = configuredLevelCap(entity);
        // A null entity has no dimension, so it gets the global cap.
        if (entity == null) return progressionCap;
        int spawnCap;
        if (entity.level().dimension().equals(Level.OVERWORLD)) {
            spawnCap = LandeNorConfig.OVERWORLD_SPAWN_LEVEL_CAP.get();
        } else if (entity.level().dimension().equals(Level.NETHER)) {
            spawnCap = LandeNorConfig.NETHER_SPAWN_LEVEL_CAP.get();
        } else if (entity.level().dimension().equals(Level.END)) {
            spawnCap = LandeNorConfig.END_SPAWN_LEVEL_CAP.get();
        } else {
            // Dimensions other than the overworld, nether and end fall back to the global cap.
            spawnCap = progressionCap;
        }
        // With a global cap of 50 and an overworld cap of 80 the result is 50. With an overworld
        // cap of 0 it is 1.
        return Math.max(1, Math.min(progressionCap, spawnCap));
    }

    /** Returns 1 when stored progression is not exposed for the entity. */
    public static int visibleLevelCap(LivingEntity entity) {
        return exposesStoredProgression(entity) ? configuredLevelCap(entity) : 1;
    }

    public static boolean canStartManagedProgression() {
        // True for both MANAGED_ONLY and GLOBAL.
        return mode() != LevelProgressionMode.DISABLED;
    }
}

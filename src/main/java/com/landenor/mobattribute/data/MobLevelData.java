/*
 * Keeps a mob's level, experience and progression flags in the entity's persistent NBT under fixed
 * keys, and turns experience into level-ups. Reads go through ensureInitialized, which on first
 * use rolls a level (random only in GLOBAL mode) and hands the earned points to MobStatData. The
 * KEY_LEVEL_POINTS_AWARDED ledger records the highest level-earned point count already granted, so
 * later level changes grant only the difference. Managed entry points flag the entity as
 * externally managed before changing it. LevelProgressionPolicy decides caps, visibility and
 * whether experience is accepted.
 */
package com.landenor.mobattribute.data;

import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.progression.LevelProgressionMode;
import com.landenor.mobattribute.progression.LevelProgressionPolicy;
import com.landenor.mobattribute.rules.ProgressionStateRules;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

public final class MobLevelData {
    /**
     * These strings are the stored NBT keys; renaming one makes existing entities read as
     * uninitialized or missing that value.
     */
    public static final String KEY_LEVEL = "LandeNor_MobLevel";
    public static final String KEY_EXPERIENCE = "LandeNor_MobLevelExperience";
    public static final String KEY_INITIALIZED = "LandeNor_MobProgressionInitialized";
    public static final String KEY_EXTERNALLY_MANAGED = "LandeNor_MobProgressionExternallyManaged";
    /**
     * Holds the highest number of level-earned points already granted, not the number still
     * unspent.
     */
    public static final String KEY_LEVEL_POINTS_AWARDED = "LandeNor_MobLevelPointsAwarded";

    private MobLevelData() {
    }

    /**
     * Global config value; the overload below asks the policy for the visible cap of a specific
     * entity.
     */
    public static int maxLevel() {
        return LandeNorConfig.MOB_MAX_LEVEL.get();
    }

    public static int maxLevel(LivingEntity entity) {
        return LevelProgressionPolicy.visibleLevelCap(entity);
    }

    /**
     * Calling this may initialize the entity as a side effect. Null or hidden progression reports
     * level 1.
     */
    public static int getLevel(LivingEntity entity) {
        if (entity == null) {
            return 1;
        }

        ensureInitialized(entity);
        if (!LevelProgressionPolicy.exposesStoredProgression(entity)) {
            return 1;
        }
        // The stored level can exceed the visible cap, so it is clamped for display.
        return Math.clamp(storedLevel(entity), 1, maxLevel(entity));
    }

    public static int getExperience(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }

        ensureInitialized(entity);
        // A negative stored value reads as 0.
        return LevelProgressionPolicy.exposesStoredProgression(entity)
                ? Math.max(0, entity.getPersistentData().getInt(KEY_EXPERIENCE)) : 0;
    }

    /**
     * Returns 0 for null, for entities not allowed experience, and at the visible cap; otherwise
     * returns the requirement for the current level.
     */
    public static int experienceForNextLevel(LivingEntity entity) {
        if (entity == null || !LevelProgressionPolicy.allowsExperience(entity)
                || getLevel(entity) >= maxLevel(entity)) {
            return 0;
        }
        return experienceRequirement(getLevel(entity));
    }

    /**
     * Summed as a long and clamped to Integer.MAX_VALUE rather than wrapping. With defaults, level
     * 5 needs 50 + 4*25 = 150.
     */
    public static int experienceRequirement(int level) {
        final long requirement = LandeNorConfig.XP_BASE_REQUIREMENT.get()
                + (long) Math.max(0, level - 1) * LandeNorConfig.XP_PER_LEVEL.get();
        return (int) Math.min(Integer.MAX_VALUE, requirement);
    }

    public static int killExperience(LivingEntity killed) {
        if (killed == null) {
            return 0;
        }

        // Rounded-up square root of max health, never below 3. A 20 HP mob gives ceil(4.47) = 5,
        // while a 4 HP mob gives 2, which is raised to 3. Max health below 1 counts as 1.
        return Math.max(3, (int) Math.ceil(Math.sqrt(Math.max(1.0F, killed.getMaxHealth()))));
    }

    public static int addExperience(LivingEntity entity, int experience) {
        if (entity == null || experience <= 0 || !LevelProgressionPolicy.allowsExperience(entity)) {
            return 0;
        }

        ensureInitialized(entity);
        // Uses the configured cap, not the visible cap used by getLevel.
        final int maxLevel = LevelProgressionPolicy.configuredLevelCap(entity);
        final int currentStoredLevel = storedLevel(entity);
        // At or above the cap, the stored experience is left untouched.
        if (currentStoredLevel >= maxLevel) {
            return 0;
        }

        int level = Math.clamp(currentStoredLevel, 1, maxLevel);
        // Kept as a long so adding a large amount cannot overflow before the loop.
        long currentExperience = Math.max(0, entity.getPersistentData().getInt(KEY_EXPERIENCE));
        currentExperience += experience;

        int levelsGained = 0;
        // With defaults, level 1 with 0 XP plus 130: subtract 50 to reach level 2 with 80 left,
        // subtract 75 to reach level 3 with 5 left, then stop since 5 < 100. Result: 2 levels
        // gained, 5 XP stored.
        while (level < maxLevel && currentExperience >= experienceRequirement(level)) {
            currentExperience -= experienceRequirement(level);
            level++;
            levelsGained++;
        }

        // Leftover experience at the cap is discarded so it cannot carry over.
        if (level >= maxLevel) {
            currentExperience = 0;
        }

        entity.getPersistentData().putInt(KEY_LEVEL, level);
        entity.getPersistentData().putInt(KEY_EXPERIENCE, (int) Math.min(Integer.MAX_VALUE, currentExperience));
        if (levelsGained > 0) {
            // Only points beyond the ledger are granted, so this may be 0 even after gaining
            // levels.
            final int awardedPoints = grantNewLevelPoints(entity, level);
            final boolean autoAllocate = ProgressionStateRules.shouldRandomlyAllocateWildLevelUp(
                    LevelProgressionPolicy.mode(), isExternallyManaged(entity),
                    LandeNorConfig.RANDOMLY_ALLOCATE_WILD_LEVEL_UP_POINTS.get());
            if (autoAllocate && awardedPoints > 0) {
                // Newly earned points of wild entities are spent at random.
                MobStatData.allocateRandomPoints(entity, awardedPoints,
                        LandeNorConfig.RANDOM_WILD_LEVEL_UP_STAT_POINT_PERCENT.get());
            }
        }
        return levelsGained;
    }

    /**
     * Adds experience owned by an addon. This marks the target as externally managed first.
     */
    public static int addManagedExperience(LivingEntity entity, int experience) {
        // When the policy forbids managed progression, returns 0 without flagging the entity.
        if (entity == null || experience <= 0 || !LevelProgressionPolicy.canStartManagedProgression()) {
            return 0;
        }
        // Marking first means the auto-allocation decision in addExperience receives the managed
        // flag.
        markExternallyManaged(entity);
        return addExperience(entity, experience);
    }

    /**
     * Directly sets a managed entity's level. Level-earned points not yet awarded are granted
     * as unspent points.
     */
    public static int setManagedLevel(LivingEntity entity, int requestedLevel) {
        if (entity == null || !LevelProgressionPolicy.canStartManagedProgression()) {
            return 1;
        }

        markExternallyManaged(entity);
        ensureInitialized(entity);
        // The request is clamped into 1..configured cap; for example, 0 becomes 1.
        final int level = Math.clamp(requestedLevel, 1,
                LevelProgressionPolicy.configuredLevelCap(entity));
        entity.getPersistentData().putInt(KEY_LEVEL, level);
        // Experience is reset to 0 even when the level is unchanged.
        entity.getPersistentData().putInt(KEY_EXPERIENCE, 0);
        // The grant's return value is ignored, so points awarded here stay unspent and are never
        // randomly allocated.
        grantNewLevelPoints(entity, level);
        // Bonuses are applied here directly, whereas addExperience leaves that to its caller.
        MobStatData.applyAttributeBonuses(entity);
        return level;
    }

    public static void reset(LivingEntity entity) {
        if (entity == null) {
            return;
        }

        // The initialized flag is removed along with the rest so that initializeNew does not
        // return early.
        final CompoundTag data = entity.getPersistentData();
        data.remove(KEY_LEVEL);
        data.remove(KEY_EXPERIENCE);
        data.remove(KEY_INITIALIZED);
        data.remove(KEY_EXTERNALLY_MANAGED);
        data.remove(KEY_LEVEL_POINTS_AWARDED);
        // Stat data lives in the same tag and is cleared before re-initializing.
        MobStatData.clearSchema(data);
        initializeNew(entity);
    }

    public static void initializeNew(LivingEntity entity) {
        // Already-initialized entities are left alone; reset depends on clearing this flag first.
        if (entity == null || entity.getPersistentData().getBoolean(KEY_INITIALIZED)) {
            return;
        }

        int level = 1;
        if (LevelProgressionPolicy.mode() == LevelProgressionMode.GLOBAL) {
            // Taking min and max tolerates a swapped config. With 1..100 and a spawn cap of 10,
            // the range is 1..10; if the minimum were 20, it drops to 10 and the level is always
            // 10.
            int minimum = Math.min(LandeNorConfig.MIN_WILD_LEVEL.get(), LandeNorConfig.MAX_WILD_LEVEL.get());
            int maximum = Math.max(LandeNorConfig.MIN_WILD_LEVEL.get(), LandeNorConfig.MAX_WILD_LEVEL.get());
            maximum = Math.min(maximum, LevelProgressionPolicy.spawnLevelCap(entity));
            minimum = Math.min(minimum, maximum);
            level = minimum + entity.getRandom().nextInt(maximum - minimum + 1);
        }

        final CompoundTag data = entity.getPersistentData();
        data.putInt(KEY_LEVEL, level);
        data.putInt(KEY_EXPERIENCE, 0);
        // Level 1 grants no points; higher levels record their earned points up front.
        final int earnedPoints = Math.max(0, level - 1);
        data.putInt(KEY_LEVEL_POINTS_AWARDED, earnedPoints);
        data.putBoolean(KEY_INITIALIZED, true);
        // Random allocation of initial points happens only in GLOBAL mode with the config switch
        // on.
        final boolean randomize = LevelProgressionPolicy.mode() == LevelProgressionMode.GLOBAL
                && LandeNorConfig.RANDOMLY_ALLOCATE_WILD_STAT_POINTS.get();
        MobStatData.initializeNew(entity, earnedPoints, randomize);
    }

    /**
     * The ledger check also runs for entities that are already initialized, so saved data lacking
     * the ledger key gets one.
     */
    public static void ensureInitialized(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        if (!entity.getPersistentData().getBoolean(KEY_INITIALIZED)) {
            initializeNew(entity);
        }
        ensureLevelPointLedger(entity);
    }

    public static boolean isExternallyManaged(LivingEntity entity) {
        return entity != null && entity.getPersistentData().getBoolean(KEY_EXTERNALLY_MANAGED);
    }

    public static boolean markExternallyManaged(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // When managed progression is not allowed, any existing flag is removed and false is
        // returned.
        if (!LevelProgressionPolicy.canStartManagedProgression()) {
            releaseExternallyManaged(entity);
            return false;
        }
        // The entity is initialized before the flag is set, so its level is rolled even on first
        // contact.
        ensureInitialized(entity);
        entity.getPersistentData().putBoolean(KEY_EXTERNALLY_MANAGED, true);
        return true;
    }

    public static void releaseExternallyManaged(LivingEntity entity) {
        if (entity != null) {
            entity.getPersistentData().remove(KEY_EXTERNALLY_MANAGED);
        }
    }

    private static int storedLevel(LivingEntity entity) {
        // A missing, zero or negative level reads as 1.
        return Math.max(1, entity.getPersistentData().getInt(KEY_LEVEL));
    }

    /**
     * Returns the number of points granted by this call, which addExperience uses to decide on
     * auto-allocation.
     */
    private static int grantNewLevelPoints(LivingEntity entity, int currentLevel) {
        final CompoundTag data = entity.getPersistentData();
        // Seeds the ledger if it is absent so the award is compared against a real count.
        ensureLevelPointLedger(entity);
        final ProgressionStateRules.LevelPointAward award = ProgressionStateRules.awardForLevel(
                currentLevel, data.getInt(KEY_LEVEL_POINTS_AWARDED));
        data.putInt(KEY_LEVEL_POINTS_AWARDED, award.highestEarnedPointCount());
        MobStatData.grantUnspentPoints(entity, award.pointsToGrant());
        return award.pointsToGrant();
    }

    private static void ensureLevelPointLedger(LivingEntity entity) {
        final CompoundTag data = entity.getPersistentData();
        if (data.contains(KEY_LEVEL_POINTS_AWARDED, Tag.TAG_INT)) {
            return;
        }

        // Seed a missing ledger from the stored level and the points already owned,
        // without granting any points.
        final int inferred = Math.max(
                Math.max(0, storedLevel(entity) - 1),
                MobStatData.totalOwnedPoints(entity));
        data.putInt(KEY_LEVEL_POINTS_AWARDED, inferred);
    }
}

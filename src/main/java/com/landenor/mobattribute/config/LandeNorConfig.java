/*
 * Defines the mod's NeoForge config spec for mob progression in one static initializer that feeds
 * a shared builder. Settings fall into three pushed sections: general, progression (with a nested
 * stats table) and vanilla_attribute_caps. Most settings are public value holders that other code
 * reads with get(). The per-stat increments are instead kept in an EnumMap filled by
 * defineIncrement and read through increment(stat). SPEC is built at the end, after every define
 * call, so it holds every key registered above.
 */
package com.landenor.mobattribute.config;

import com.landenor.mobattribute.data.MobStatType;
import com.landenor.mobattribute.progression.LevelProgressionMode;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class LandeNorConfig {
    /**
     * Shared by the static block and both helper methods. Each define call files its key under
     * whichever section is currently pushed, so a helper call lands in the table that is open when
     * it runs.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue AFFECT_BOSSES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_DENYLIST;
    public static final ModConfigSpec.DoubleValue STAT_SCREEN_NEARBY_RANGE;
    public static final ModConfigSpec.DoubleValue SPYGLASS_INSPECT_RANGE;
    public static final ModConfigSpec.IntValue MIN_WILD_LEVEL;
    public static final ModConfigSpec.IntValue MAX_WILD_LEVEL;
    public static final ModConfigSpec.IntValue MOB_MAX_LEVEL;
    public static final ModConfigSpec.EnumValue<LevelProgressionMode> LEVEL_PROGRESSION_MODE;
    public static final ModConfigSpec.IntValue OVERWORLD_SPAWN_LEVEL_CAP;
    public static final ModConfigSpec.IntValue NETHER_SPAWN_LEVEL_CAP;
    public static final ModConfigSpec.IntValue END_SPAWN_LEVEL_CAP;
    public static final ModConfigSpec.IntValue XP_BASE_REQUIREMENT;
    public static final ModConfigSpec.IntValue XP_PER_LEVEL;
    public static final ModConfigSpec.BooleanValue RANDOMLY_ALLOCATE_WILD_STAT_POINTS;
    public static final ModConfigSpec.IntValue RANDOM_WILD_STAT_POINT_PERCENT;
    public static final ModConfigSpec.BooleanValue RANDOMLY_ALLOCATE_WILD_LEVEL_UP_POINTS;
    public static final ModConfigSpec.IntValue RANDOM_WILD_LEVEL_UP_STAT_POINT_PERCENT;
    public static final ModConfigSpec.IntValue MOB_IV_MIN_PERCENT;
    public static final ModConfigSpec.IntValue MOB_IV_MAX_PERCENT;
    public static final ModConfigSpec.IntValue MOB_OVERALL_IV_CAP;
    public static final ModConfigSpec.DoubleValue BASE_CRITICAL_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ARMOR_FORMULA_COEFFICIENT;
    public static final ModConfigSpec.DoubleValue REGEN_FLAT_PER_POINT;
    public static final ModConfigSpec.IntValue REGEN_INTERVAL_TICKS;
    public static final ModConfigSpec.DoubleValue ATTACK_DAMAGE_ATTRIBUTE_CEILING;
    public static final ModConfigSpec.DoubleValue ARMOR_ATTRIBUTE_CEILING;
    public static final ModConfigSpec.DoubleValue MOVEMENT_SPEED_ATTRIBUTE_CEILING;
    public static final ModConfigSpec.DoubleValue MAX_HEALTH_ATTRIBUTE_CEILING;

    /**
     * Only defineIncrement fills this map, and only during static init. A stat with no
     * defineIncrement call has no entry, so increment would throw NullPointerException for it.
     */
    private static final Map<MobStatType, ModConfigSpec.DoubleValue> INCREMENTS =
            new EnumMap<>(MobStatType.class);

    /**
     * Assigned only after every define call. The built spec contains just the keys that were
     * defined before build().
     */
    public static final ModConfigSpec SPEC;

    static {
        // Each push opens a nested TOML table and must be matched by a pop, or later keys land in
        // the wrong table.
        BUILDER.push("general");
        ENABLED = BUILDER.comment("Master switch for LandeNor mob progression.")
                .define("enabled", true);
        AFFECT_BOSSES = BUILDER.comment("Whether the Ender Dragon and Wither receive progression data.")
                .define("affectBosses", false);
        // Ids are compared as full registry-id strings such as "minecraft:zombie". The validator
        // accepts only String elements, an empty list is valid, and the supplier gives the value
        // for a newly added element.
        ENTITY_DENYLIST = BUILDER.comment("Entity type ids excluded from LandeNor progression.")
                .defineListAllowEmpty("entityDenylist", List.of(), () -> "",
                        value -> value instanceof String);
        STAT_SCREEN_NEARBY_RANGE = BUILDER.comment("Maximum Inspector-item distance for a NEARBY stat-screen session.")
                .defineInRange("statScreenNearbyRange", 8.0D, 1.0D, 64.0D);
        SPYGLASS_INSPECT_RANGE = BUILDER.comment("Maximum server-authoritative distance for the spyglass level/stat overlay.")
                .defineInRange("spyglassInspectRange", 64.0D, 4.0D, 256.0D);
        BUILDER.pop();

        BUILDER.push("progression");
        // Default GLOBAL is the only mode in which MobLevelData rolls random spawn levels and
        // randomizes initial points.
        LEVEL_PROGRESSION_MODE = BUILDER.comment("DISABLED: no entity progresses; MANAGED_ONLY: only externally managed entities progress; GLOBAL: all eligible entities progress.")
                .defineEnum("levelProgressionMode", LevelProgressionMode.GLOBAL);
        // Nothing here forces min <= max; MobLevelData.initializeNew takes the min and max of the
        // two values, so a swapped pair still yields a valid range.
        MIN_WILD_LEVEL = BUILDER.defineInRange("minWildLevel", 1, 1, 1_000);
        MAX_WILD_LEVEL = BUILDER.comment("Overall random-spawn level ceiling before the dimension spawn cap.")
                .defineInRange("maxWildLevel", 100, 1, 1_000);
        MOB_MAX_LEVEL = BUILDER.defineInRange("mobMaxLevel", 100, 1, 1_000);
        // The dimension cap further narrows the wild range. With defaults 1..100 and an Overworld
        // cap of 10, a new Overworld mob rolls between 1 and 10.
        OVERWORLD_SPAWN_LEVEL_CAP = BUILDER.comment("Maximum level rolled when an entity first spawns in the Overworld; not a progression cap.")
                .defineInRange("overworldSpawnLevelCap", 10, 1, 1_000);
        NETHER_SPAWN_LEVEL_CAP = BUILDER.comment("Maximum level rolled when an entity first spawns in the Nether; not a progression cap.")
                .defineInRange("netherSpawnLevelCap", 25, 1, 1_000);
        END_SPAWN_LEVEL_CAP = BUILDER.comment("Maximum level rolled when an entity first spawns in the End; not a progression cap.")
                .defineInRange("theEndSpawnLevelCap", 35, 1, 1_000);
        // MobLevelData computes the requirement as base + (level - 1) * xpPerLevel. With defaults,
        // level 1 needs 50 and level 3 needs 50 + 2*25 = 100.
        XP_BASE_REQUIREMENT = BUILDER.comment("XP required to advance from level 1.")
                .defineInRange("xpBaseRequirement", 50, 1, 1_000_000);
        XP_PER_LEVEL = BUILDER.comment("Additional XP required for each current level.")
                .defineInRange("xpPerLevel", 25, 0, 1_000_000);
        RANDOMLY_ALLOCATE_WILD_STAT_POINTS = BUILDER.comment("Whether points owned by a newly initialized GLOBAL wild entity are randomly allocated.")
                .define("randomlyAllocateWildStatPoints", true);
        // 0 leaves all initial earned points unspent; 100 spends them all at random.
        RANDOM_WILD_STAT_POINT_PERCENT = BUILDER.comment("Percentage of a new wild entity's initial level-earned points to allocate randomly; the rest stay unspent.")
                .defineInRange("randomWildStatPointPercent", 100, 0, 100);
        RANDOMLY_ALLOCATE_WILD_LEVEL_UP_POINTS = BUILDER.comment(
                        "Whether non-managed wild entities automatically allocate newly earned points when they level up in GLOBAL mode.",
                        "Externally managed entities are always excluded so integration mods retain control of their points.")
                .define("randomlyAllocateWildLevelUpPoints", true);
        RANDOM_WILD_LEVEL_UP_STAT_POINT_PERCENT = BUILDER.comment("Percentage of newly earned wild level-up points to allocate randomly; the rest stay unspent.")
                .defineInRange("randomWildLevelUpStatPointPercent", 100, 0, 100);
        // The min and max IV percents are separate ranges with no ordering check between them
        // here.
        MOB_IV_MIN_PERCENT = BUILDER.defineInRange("mobIvMinPercent", 0, 0, 10_000);
        MOB_IV_MAX_PERCENT = BUILDER.defineInRange("mobIvMaxPercent", 100, 0, 10_000);
        MOB_OVERALL_IV_CAP = BUILDER.comment("Maximum combined IV across every stat on one mob.")
                .defineInRange("mobOverallIvCap", 500, 0, 100_000);
        // Nested inside progression, so these keys live at progression.stats.
        BUILDER.push("stats");
        defineIncrement(MobStatType.CRIT_RATE, "critRatePercentPerPoint", 2.5D,
                "Critical-hit chance percentage per point before IV.");
        defineIncrement(MobStatType.CRIT_DAMAGE, "critDamagePercentPerPoint", 5.0D,
                "Critical damage percentage per point before IV.");
        defineIncrement(MobStatType.ARMOR_PENETRATION, "armorPenetrationFlatPerPoint", 0.5D,
                "Flat enemy armor removed per point before IV; effective armor may become negative.");
        defineIncrement(MobStatType.CRITICAL_RESISTANCE, "criticalResistancePercentPerPoint", 2.5D,
                "Attacker critical-hit chance removed per point before IV.");
        defineIncrement(MobStatType.ARMOR, "armorPerPoint", 1.0D,
                "Flat armor granted per point before IV.");
        defineIncrement(MobStatType.SPEED, "speedPercentPerPoint", 1.0D,
                "Base movement-speed percentage per point before IV.");
        defineIncrement(MobStatType.REGEN, "regenMaxHealthPercentPerPoint", 0.02D,
                "Maximum-health percentage regenerated per interval per point before IV.");
        defineIncrement(MobStatType.HP, "healthPercentPerPoint", 10.0D,
                "Base maximum-health percentage per point before IV.");
        defineIncrement(MobStatType.ATTACK, "attackPercentPerPoint", 10.0D,
                "Base attack-damage percentage per point before IV; held weapons are not multiplied.");
        // Returns to the progression table, so the four settings below belong to progression, not
        // stats.
        BUILDER.pop();
        BASE_CRITICAL_DAMAGE_MULTIPLIER = BUILDER.defineInRange("baseCriticalDamageMultiplier", 1.5D, 1.0D, 100.0D);
        // Worked example with c = 0.06 and armor A = -10: c*A = -0.6 and 1 + c*|A| = 1.6, so the
        // multiplier is 1 - (-0.375) = 1.375. With A = 10 it is 1 - 0.375 = 0.625.
        ARMOR_FORMULA_COEFFICIENT = BUILDER.comment("Coefficient used by the negative-armor multiplier: 1 - (c*A)/(1 + c*abs(A)).")
                .defineInRange("armorFormulaCoefficient", 0.06D, 0.0D, 100.0D);
        REGEN_FLAT_PER_POINT = BUILDER.comment("Flat health regenerated per interval per Regeneration point before IV.")
                .defineInRange("regenFlatPerPoint", 0.25D, 0.0D, 1_000.0D);
        // At vanilla's 20 ticks per second, the default 20 is one regen interval per second.
        REGEN_INTERVAL_TICKS = BUILDER.defineInRange("regenIntervalTicks", 20, 1, 1_200);
        // Closes progression, so the next push starts a top-level table.
        BUILDER.pop();

        BUILDER.push("vanilla_attribute_caps");
        ATTACK_DAMAGE_ATTRIBUTE_CEILING = unlockedCeiling("attackDamageCeiling", 1_000_000.0D,
                "Technical safety ceiling replacing vanilla's Attack Damage cap.");
        ARMOR_ATTRIBUTE_CEILING = unlockedCeiling("armorCeiling", 1_000_000.0D,
                "Technical safety ceiling replacing vanilla's Armor cap. LandeNor's smooth armor formula has no 80% cap.");
        MOVEMENT_SPEED_ATTRIBUTE_CEILING = unlockedCeiling("movementSpeedCeiling", 1_000_000.0D,
                "Technical safety ceiling replacing vanilla's Movement Speed cap.");
        MAX_HEALTH_ATTRIBUTE_CEILING = unlockedCeiling("maxHealthCeiling", 1_000_000.0D,
                "Technical safety ceiling replacing vanilla's Max Health cap.");
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    private LandeNorConfig() {
    }

    /**
     * Each increment goes into INCREMENTS rather than its own field and is limited to 0..1000. It
     * must be called while the stats section is pushed.
     */
    private static void defineIncrement(MobStatType stat, String key, double defaultValue, String comment) {
        INCREMENTS.put(stat, BUILDER.comment(comment)
                .defineInRange(key, defaultValue, 0.0D, 1_000.0D));
    }

    /**
     * Adds a fixed second comment line to each ceiling. The lower bound of 1.0 keeps a ceiling
     * from being set to zero or a negative value.
     */
    private static ModConfigSpec.DoubleValue unlockedCeiling(String key, double defaultValue, String comment) {
        return BUILDER.comment(comment,
                        "Use a finite value to protect entity/network math from Infinity and NaN.")
                .defineInRange(key, defaultValue, 1.0D, 1_000_000_000.0D);
    }

    /**
     * Reads the live config value on each call, so changes to the loaded config are seen without
     * caching.
     */
    public static double increment(MobStatType stat) {
        return INCREMENTS.get(stat).get();
    }
}

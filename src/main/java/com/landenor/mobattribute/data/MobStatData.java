/*
 * Keeps each mob's stat progression in its persistent NBT: a pool of unspent points, a per-stat
 * allocation and a per-stat IV percentage. It turns these into vanilla attribute modifiers and
 * derived combat values. Before returning values, reads run MobLevelData.ensureInitialized and
 * ensureStatSchema, which fill in missing keys. Writes are checked by StatStateRules and then call
 * applyAttributeBonuses, so the modifiers follow the stored allocations. A stat's bonus is its
 * effective points (allocated plus temporary ones from TemporaryStatData) times a base increment
 * scaled by 1 + IV/100. Only four stats become attribute modifiers; the rest are exposed as
 * getters.
 */
package com.landenor.mobattribute.data;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.rules.EligibilityRules;
import com.landenor.mobattribute.rules.ProgressionStateRules;
import com.landenor.mobattribute.rules.StatStateRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobStatData {
    /**
     * Only clearSchema touches this key, removing it along with the current keys; nothing here
     * reads it.
     */
    public static final String LEGACY_ROOT_KEY = "LandeNorMobAttribute";

    public static final String KEY_UNSPENT_POINTS = "LandeNor_MobStatPoints";

    /**
     * There is one fixed modifier id per attribute-backed stat. Reusing the same id lets apply
     * remove and replace the previous modifier instead of stacking a new one each time.
     */
    private static final Map<MobStatType, ResourceLocation> MODIFIERS = new EnumMap<>(MobStatType.class);

    static {
        MODIFIERS.put(MobStatType.HP, id("mob_stat_health"));
        MODIFIERS.put(MobStatType.ATTACK, id("mob_stat_attack"));
        MODIFIERS.put(MobStatType.ARMOR, id("mob_stat_armor"));
        MODIFIERS.put(MobStatType.SPEED, id("mob_stat_speed"));
    }
    private MobStatData() {}
    /**
     * A negative stored count is reported as 0.
     */
    public static int getUnspentPoints(LivingEntity mob) {
        if (mob == null) return 0;
        MobLevelData.ensureInitialized(mob);
        return Math.max(0, mob.getPersistentData().getInt(KEY_UNSPENT_POINTS));
    }
    public static int getAllocation(LivingEntity mob, MobStatType stat) {
        if (mob == null || stat == null) return 0;
        MobLevelData.ensureInitialized(mob);
        ensureStatSchema(mob);
        return Math.max(0, mob.getPersistentData().getInt(stat.allocationKey()));
    }
    /**
     * ensureStatSchema does nothing on the client, so this clamp is what keeps client-side reads
     * within 0 to individualIvMax().
     */
    public static int getIv(LivingEntity mob, MobStatType stat) {
        if (mob == null || stat == null) return 0;
        MobLevelData.ensureInitialized(mob);
        ensureStatSchema(mob);
        return clamp(mob.getPersistentData().getInt(stat.ivKey()), 0, individualIvMax());
    }
    /**
     * Example: a base increment of 2.0 and an IV of 50 give 2.0 × 1.5 = 3.0 per point.
     */
    public static double getEffectiveIncrement(LivingEntity mob, MobStatType stat) {
        return stat.baseIncrement() * (1.0D + getIv(mob, stat) / 100.0D);
    }
    /**
     * Example: 4 effective points × 3.0 = 12.0. For HP, speed, attack and the crit stats this
     * result is used as a percentage.
     */
    public static double getTotalBonus(LivingEntity mob, MobStatType stat) {
        return getEffectivePoints(mob, stat) * getEffectiveIncrement(mob, stat);
    }
    public static int getTemporaryPoints(LivingEntity mob, MobStatType stat) {
        return TemporaryStatData.points(mob, stat);
    }
    /**
     * Temporary points are stored apart from allocations and the unspent pool; this is where they
     * enter the bonus maths.
     */
    public static int getEffectivePoints(LivingEntity mob, MobStatType stat) {
        return StatStateRules.effectivePoints(getAllocation(mob, stat), getTemporaryPoints(mob, stat));
    }

    /**
     * The early pool check skips building a plan when nothing can be spent; applyUpgradePlan still
     * validates the plan through StatStateRules.
     */
    public static boolean upgrade(LivingEntity mob, MobStatType stat) {
        if (mob == null || stat == null || getUnspentPoints(mob) <= 0) return false;
        Map<MobStatType, Integer> additions = new EnumMap<>(MobStatType.class);
        additions.put(stat, 1);
        return applyUpgradePlan(mob, additions);
    }

    /**
     * Takes a snapshot of every stat's allocation and lets StatStateRules.allocate decide whether
     * the additions fit the unspent pool. Only on acceptance are all allocations and the new pool
     * written, so a rejection leaves the tag untouched. A stat absent from the result is written
     * as 0, and the modifiers are reapplied afterwards.
     */
    public static boolean applyUpgradePlan(LivingEntity mob, Map<MobStatType, Integer> additions) {
        if (mob == null || additions == null || additions.isEmpty()) return false;
        EnumMap<MobStatType, Integer> current = new EnumMap<>(MobStatType.class);
        for (MobStatType type : MobStatType.values()) current.put(type, getAllocation(mob, type));
        StatStateRules.AllocationResult result = StatStateRules.allocate(getUnspentPoints(mob), current, additions);
        if (!result.accepted()) return false;
        for (MobStatType type : MobStatType.values()) {
            mob.getPersistentData().putInt(type.allocationKey(), result.allocations().getOrDefault(type, 0));
        }
        mob.getPersistentData().putInt(KEY_UNSPENT_POINTS, result.unspent());
        applyAttributeBonuses(mob);
        return true;
    }

    /**
     * The sum is done in long and saturates. Granting 10 to a mob holding Integer.MAX_VALUE − 5
     * stores MAX_VALUE instead of wrapping negative. A zero or negative amount is ignored.
     */
    public static void grantUnspentPoints(LivingEntity mob, int amount) {
        if (mob == null || amount <= 0) return;
        long result = getUnspentPoints(mob) + (long) amount;
        mob.getPersistentData().putInt(KEY_UNSPENT_POINTS, (int) Math.min(Integer.MAX_VALUE, result));
    }

    /**
     * Reads the raw tag without initializing or repairing the schema. Negative entries count as 0,
     * and the total saturates at Integer.MAX_VALUE.
     */
    static int totalOwnedPoints(LivingEntity mob) {
        if (mob == null) return 0;
        CompoundTag tag = mob.getPersistentData();
        long total = Math.max(0, tag.getInt(KEY_UNSPENT_POINTS));
        for (MobStatType stat : MobStatType.values()) total += Math.max(0, tag.getInt(stat.allocationKey()));
        return (int) Math.min(Integer.MAX_VALUE, total);
    }
    /**
     * IVs are passed to StatStateRules.reset, but only allocations and the unspent pool are
     * written back. The returned refund count comes straight from the reset result.
     */
    public static int resetAllocations(LivingEntity mob) {
        if (mob == null) return 0;
        MobLevelData.ensureInitialized(mob);
        CompoundTag tag = mob.getPersistentData();
        EnumMap<MobStatType, Integer> allocations = new EnumMap<>(MobStatType.class);
        EnumMap<MobStatType, Integer> ivs = new EnumMap<>(MobStatType.class);
        for (MobStatType stat : MobStatType.values()) {
            allocations.put(stat, getAllocation(mob, stat));
            ivs.put(stat, getIv(mob, stat));
        }
        StatStateRules.ResetResult result = StatStateRules.reset(getUnspentPoints(mob), allocations, ivs);
        for (MobStatType stat : MobStatType.values()) {
            tag.putInt(stat.allocationKey(), result.allocations().get(stat));
        }
        tag.putInt(KEY_UNSPENT_POINTS, result.unspent());
        applyAttributeBonuses(mob);
        return result.refunded();
    }

    /**
     * Treated as a percent chance, so it is capped at 100.
     */
    public static double getCritChance(LivingEntity mob) {
        return Math.min(100.0D, getTotalBonus(mob, MobStatType.CRIT_RATE));
    }

    /**
     * Example: a configured base of 1.5 and a CRIT_DAMAGE bonus of 50 give 1.5 + 0.5 = 2.0.
     */
    public static double getCritMultiplier(LivingEntity mob) {
        return LandeNorConfig.BASE_CRITICAL_DAMAGE_MULTIPLIER.get()
                + getTotalBonus(mob, MobStatType.CRIT_DAMAGE) / 100.0D;
    }

    public static double getArmorPenetration(LivingEntity mob) {
        return Math.max(0.0D, getTotalBonus(mob, MobStatType.ARMOR_PENETRATION));
    }

    /**
     * REGEN feeds two values: this flat amount, which uses a configured per-point value times the
     * IV multiplier instead of baseIncrement, and getRegenMaxHealthPercent, which uses the usual
     * total bonus.
     */
    public static double getRegenFlat(LivingEntity mob) {
        return getEffectivePoints(mob, MobStatType.REGEN) * getRegenFlatIncrement(mob);
    }

    public static double getRegenFlatIncrement(LivingEntity mob) {
        return LandeNorConfig.REGEN_FLAT_PER_POINT.get() * ivMultiplier(mob, MobStatType.REGEN);
    }

    public static double getRegenMaxHealthPercent(LivingEntity mob) {
        return getTotalBonus(mob, MobStatType.REGEN);
    }

    public static double getCriticalResistance(LivingEntity mob) {
        return Math.min(100.0D, getTotalBonus(mob, MobStatType.CRITICAL_RESISTANCE));
    }

    /**
     * Runs on the server only. The health-to-max ratio is captured before the modifiers change so
     * current health can be rescaled. Example: 10 of 20 health with the max becoming 30 gives
     * health 15.
     */
    public static void applyAttributeBonuses(LivingEntity mob) {
        if (mob == null || mob.level().isClientSide()) return;
        MobLevelData.ensureInitialized(mob);
        float oldMax = mob.getMaxHealth();
        float ratio = oldMax > 0.0F ? mob.getHealth() / oldMax : 1.0F;

        // HP and speed bonuses are percentages, divided by 100 into a fraction of the base value.
        // Example: 20 becomes +0.2 × base.
        apply(mob.getAttribute(Attributes.MAX_HEALTH), MobStatType.HP,
                getTotalBonus(mob, MobStatType.HP) / 100.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        // Attack uses ADD_VALUE, so the percentage is converted into a flat amount from the base
        // value. A missing attribute yields 0.
        AttributeInstance attackAttribute = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        double attackBonus = attackAttribute == null ? 0.0D
                : attackAttribute.getBaseValue() * getTotalBonus(mob, MobStatType.ATTACK) / 100.0D;
        apply(attackAttribute, MobStatType.ATTACK, attackBonus, AttributeModifier.Operation.ADD_VALUE);
        // The armor bonus is added as raw armor points, not as a percentage.
        apply(mob.getAttribute(Attributes.ARMOR), MobStatType.ARMOR,
                getTotalBonus(mob, MobStatType.ARMOR),
                AttributeModifier.Operation.ADD_VALUE);
        apply(mob.getAttribute(Attributes.MOVEMENT_SPEED), MobStatType.SPEED,
                getTotalBonus(mob, MobStatType.SPEED) / 100.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        float newMax = mob.getMaxHealth();
        // The small tolerance keeps float noise from rescaling health. When the max is unchanged,
        // health is only clamped down to it.
        if (Math.abs(newMax - oldMax) > 0.001F) {
            mob.setHealth(Math.max(0.0F, Math.min(newMax, ratio * newMax)));
        } else if (mob.getHealth() > newMax) {
            mob.setHealth(newMax);
        }
    }
    /**
     * Removes the four modifiers and trims health. Unlike applyAttributeBonuses, it has no client
     * check and leaves the stored NBT alone.
     */
    public static void clearAttributeBonuses(LivingEntity mob) {
        if (mob == null) return;
        removeModifier(mob.getAttribute(Attributes.MAX_HEALTH), MODIFIERS.get(MobStatType.HP));
        removeModifier(mob.getAttribute(Attributes.ATTACK_DAMAGE), MODIFIERS.get(MobStatType.ATTACK));
        removeModifier(mob.getAttribute(Attributes.ARMOR), MODIFIERS.get(MobStatType.ARMOR));
        removeModifier(mob.getAttribute(Attributes.MOVEMENT_SPEED), MODIFIERS.get(MobStatType.SPEED));
        if (mob.getHealth() > mob.getMaxHealth()) mob.setHealth(mob.getMaxHealth());
    }

    private static void removeModifier(AttributeInstance attribute, ResourceLocation id) {
        if (attribute != null && id != null) attribute.removeModifier(id);
    }
    /**
     * Resets the pool and zeroes every allocation. IV keys are dropped so that ensureStatSchema
     * rolls fresh ones. Bonuses are applied before the optional random allocation, which applies
     * them again through applyUpgradePlan.
     */
    static void initializeNew(LivingEntity mob, int unspentPoints, boolean randomlyAllocate) {
        CompoundTag tag = mob.getPersistentData();
        tag.putInt(KEY_UNSPENT_POINTS, Math.max(0, unspentPoints));
        for (MobStatType stat : MobStatType.values()) {
            tag.putInt(stat.allocationKey(), 0);
            tag.remove(stat.ivKey());
        }
        ensureStatSchema(mob);
        applyAttributeBonuses(mob);
        if (randomlyAllocate) allocateRandomPoints(mob, unspentPoints,
                LandeNorConfig.RANDOM_WILD_STAT_POINT_PERCENT.get());
    }

    /**
     * Removes every key this class writes, plus the legacy root. It does not touch attribute
     * modifiers.
     */
    static void clearSchema(CompoundTag tag) {
        tag.remove(KEY_UNSPENT_POINTS);
        for (MobStatType stat : MobStatType.values()) {
            tag.remove(stat.allocationKey());
            tag.remove(stat.ivKey());
        }
        tag.remove(LEGACY_ROOT_KEY);
    }

    /**
     * Runs on the server only. It fills missing allocation keys with 0 and clamps existing IVs. If
     * the existing IVs exceed the overall cap, it scales them down proportionally. It then rolls
     * IVs for missing stats from the budget left over, and finally passes everything through
     * StatStateRules.enforceIvCaps.
     */
    private static void ensureStatSchema(LivingEntity mob) {
        if (mob.level().isClientSide()) return;
        CompoundTag tag = mob.getPersistentData();
        int individualMax = individualIvMax();
        int overallCap = Math.max(0, LandeNorConfig.MOB_OVERALL_IV_CAP.get());
        List<MobStatType> missing = new ArrayList<>();
        int total = 0;
        for (MobStatType stat : MobStatType.values()) {
            if (!tag.contains(stat.allocationKey(), Tag.TAG_INT)) tag.putInt(stat.allocationKey(), 0);
            if (!tag.contains(stat.ivKey(), Tag.TAG_INT)) {
                missing.add(stat);
            } else {
                int value = clamp(tag.getInt(stat.ivKey()), 0, individualMax);
                tag.putInt(stat.ivKey(), value);
                total += value;
            }
        }
        // Example: a cap of 100 with existing IVs of 80 and 70 gives a total of 150 and a scale of
        // 0.667. Flooring gives 53 and 46, a total of 99, which leaves 1 for missing stats.
        if (total > overallCap && total > 0) {
            double scale = overallCap / (double) total;
            total = 0;
            for (MobStatType stat : MobStatType.values()) {
                if (missing.contains(stat)) continue;
                int value = (int) Math.floor(tag.getInt(stat.ivKey()) * scale);
                tag.putInt(stat.ivKey(), value);
                total += value;
            }
        }
        // Stats earlier in the list draw from the remaining budget first, so shuffling keeps the
        // same stat from always being starved. The seed comes from the mob's random.
        Collections.shuffle(missing, new Random(mob.getRandom().nextLong()));
        int remaining = Math.max(0, overallCap - total);
        for (MobStatType stat : missing) {
            int value = Math.min(remaining, rollIv(mob));
            tag.putInt(stat.ivKey(), value);
            remaining -= value;
        }
        List<Integer> capped = StatStateRules.enforceIvCaps(Arrays.stream(MobStatType.values())
                .map(stat -> tag.getInt(stat.ivKey())).toList(), individualMax, overallCap);
        // Writes back by index, so this relies on enforceIvCaps returning values in the same order
        // as MobStatType.values().
        for (int i = 0; i < MobStatType.values().length; i++) {
            tag.putInt(MobStatType.values()[i].ivKey(), capped.get(i));
        }
    }

    /**
     * The old modifier is always removed first, so a changed amount replaces it and a zero amount
     * leaves no modifier at all.
     */
    private static void apply(AttributeInstance attribute, MobStatType stat, double amount,
                              AttributeModifier.Operation operation) {
        if (!EligibilityRules.hasAttributeTarget(attribute)) return;
        ResourceLocation id = MODIFIERS.get(stat);
        attribute.removeModifier(id);
        if (amount != 0.0D) attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * The roll is uniform and inclusive. The minimum is clamped into [0, max], so the nextInt
     * bound is at least 1. Example: a min of 10 and a max of 30 give nextInt(21), which yields 10
     * to 30.
     */
    private static int rollIv(LivingEntity mob) {
        int max = individualIvMax();
        int min = Math.min(max, Math.max(0, LandeNorConfig.MOB_IV_MIN_PERCENT.get()));
        return min + mob.getRandom().nextInt(max - min + 1);
    }

    /**
     * The count is based on the smaller of the offered points and the current pool. Each point
     * picks a stat uniformly with replacement, so one stat can receive several. The whole plan is
     * applied as a single upgrade.
     */
    static void allocateRandomPoints(LivingEntity mob, int availablePoints, int percent) {
        int count = ProgressionStateRules.randomAllocationCount(
                Math.min(availablePoints, getUnspentPoints(mob)), percent);
        if (count <= 0) return;
        EnumMap<MobStatType, Integer> plan = new EnumMap<>(MobStatType.class);
        MobStatType[] stats = MobStatType.values();
        for (int i = 0; i < count; i++) {
            MobStatType stat = stats[mob.getRandom().nextInt(stats.length)];
            plan.merge(stat, 1, Integer::sum);
        }
        applyUpgradePlan(mob, plan);
    }

    private static double ivMultiplier(LivingEntity mob, MobStatType stat) {
        return 1.0D + getIv(mob, stat) / 100.0D;
    }

    /**
     * The configured maximum is bounded to 0 to 10,000 percent.
     */
    private static int individualIvMax() {
        return clamp(LandeNorConfig.MOB_IV_MAX_PERCENT.get(), 0, 10_000);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(LandeNorMobAttribute.MOD_ID, path);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

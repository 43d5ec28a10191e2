package com.landenor.mobattribute.api;

import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.data.MobLevelData;
import com.landenor.mobattribute.data.MobStatData;
import com.landenor.mobattribute.data.MobStatType;
import com.landenor.mobattribute.data.TemporaryStatData;
import com.landenor.mobattribute.progression.LevelProgressionMode;
import com.landenor.mobattribute.progression.LevelProgressionPolicy;
import com.landenor.mobattribute.rules.ProgressionStateRules;
import com.landenor.mobattribute.screen.MobStatScreenSessions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Public facade for companion mods.
 *
 * <p>Mutating methods ignore mobs that are not eligible.</p>
 */
public final class LandeNorMobStatsApi {
    /**
     * Returned by apiVersion() so companion mods can check which facade they are calling.
     */
    public static final int API_VERSION = 6;

    private LandeNorMobStatsApi() {
    }

    /** Version of the public facade. */
    public static int apiVersion() { return API_VERSION; }

    /** Returns whether LandeNor manages this mob. */
    public static boolean isEligible(LivingEntity entity) {
        return MobAttributeService.isEligible(entity);
    }

    /** Initializes per-mob LandeNor state. */
    public static void initialize(LivingEntity entity) {
        MobAttributeService.initialize(entity);
    }

    /** Returns whether an external mod currently owns this mob's LandeNor progression. */
    public static boolean isExternallyManaged(LivingEntity entity) {
        return MobLevelData.isExternallyManaged(entity);
    }

    /**
     * Claims ownership of an eligible mob's LandeNor level progression.
     *
     * <p>When level progression is disabled, any existing claim is released and {@code false} is returned.</p>
     */
    public static boolean markExternallyManaged(LivingEntity entity) {
        // The mode is checked before eligibility. A disabled mode therefore releases an existing
        // claim even on an ineligible mob, so no claim outlives a switch to DISABLED.
        if (LevelProgressionPolicy.mode() == LevelProgressionMode.DISABLED) {
            MobLevelData.releaseExternallyManaged(entity);
            return false;
        }
        // Otherwise the marker is written only when the rules allow it for this eligibility and
        // mode.
        if (!ProgressionStateRules.canWriteManagedMarker(MobAttributeService.isEligible(entity),
                LevelProgressionPolicy.mode())) return false;
        return MobLevelData.markExternallyManaged(entity);
    }

    /** Releases a prior external claim. */
    public static void releaseExternallyManaged(LivingEntity entity) {
        MobLevelData.releaseExternallyManaged(entity);
    }

    /** Current level. */
    public static int level(LivingEntity entity) {
        return MobLevelData.getLevel(entity);
    }

    /** Current experience accumulated toward the next level. */
    public static int experience(LivingEntity entity) {
        return MobLevelData.getExperience(entity);
    }

    /** Experience required to reach the next level. */
    public static int experienceForNextLevel(LivingEntity entity) {
        return MobLevelData.experienceForNextLevel(entity);
    }

    /**
     * Adds LandeNor-managed experience to an eligible mob when managed progression can start.
     *
     * @return 0 for ineligible mobs or when managed progression cannot start
     */
    public static int addExperience(LivingEntity entity, int amount) {
        // A refusal returns 0 without touching level data. Otherwise the result is whatever
        // addManagedExperience reports.
        if (!MobAttributeService.isEligible(entity)
                || !LevelProgressionPolicy.canStartManagedProgression()) return 0;
        return MobLevelData.addManagedExperience(entity, amount);
    }

    /** Sets an eligible mob's level when managed progression can start; returns the resulting level. */
    public static int setLevel(LivingEntity entity, int level) {
        // A refusal returns the current level unchanged, so the return value alone cannot tell a
        // refusal apart from a no-op.
        if (!MobAttributeService.isEligible(entity)
                || !LevelProgressionPolicy.canStartManagedProgression()) return MobLevelData.getLevel(entity);
        return MobLevelData.setManagedLevel(entity, level);
    }

    /** Unspent LandeNor stat points held by a mob. */
    public static int unspentPoints(LivingEntity entity) {
        return MobStatData.getUnspentPoints(entity);
    }

    /** Grants stat points to an eligible mob and returns the number actually granted. */
    public static int grantUnspentPoints(LivingEntity entity, int amount) {
        // Non-positive amounts are rejected before any state is initialized.
        if (!MobAttributeService.isEligible(entity) || amount <= 0) return 0;
        // Initializing before the baseline is read keeps the reported difference limited to this
        // grant.
        MobAttributeService.initialize(entity);
        int before = MobStatData.getUnspentPoints(entity);
        MobStatData.grantUnspentPoints(entity, amount);
        // The change in count is reported, not the requested amount, so any capping inside
        // grantUnspentPoints shows through. With 10 points before, a grant of 5 and a cap of 12,
        // this returns 2. The result is clamped so it never goes negative.
        return Math.max(0, MobStatData.getUnspentPoints(entity) - before);
    }

    /** Allocated stat points for one stat. */
    public static int allocation(LivingEntity entity, MobStatType stat) {
        return MobStatData.getAllocation(entity, stat);
    }

    /** Active temporary stat points for one stat. */
    public static int temporaryPoints(LivingEntity entity, MobStatType stat) {
        return MobStatData.getTemporaryPoints(entity, stat);
    }

    /** Effective stat points for one stat. */
    public static int effectivePoints(LivingEntity entity, MobStatType stat) {
        return MobStatData.getEffectivePoints(entity, stat);
    }

    /**
     * Sets the temporary stat points of one source for an eligible mob on the server
     * and refreshes its attributes when accepted.
     */
    public static boolean setTemporaryStatPoints(LivingEntity entity, ResourceLocation source,
                                                 Map<MobStatType, Integer> points) {
        // Client-side entities are refused, so temporary points are only written on the server.
        if (!MobAttributeService.isEligible(entity) || entity.level().isClientSide()) return false;
        MobAttributeService.initialize(entity);
        boolean accepted = TemporaryStatData.set(entity, source, points);
        // Attributes are recomputed only when the new points were accepted.
        if (accepted) MobStatData.applyAttributeBonuses(entity);
        return accepted;
    }

    /** Removes a temporary modifier from a live mob and refreshes its generated attributes. */
    public static boolean clearTemporaryStatPoints(LivingEntity entity, ResourceLocation source) {
        // There is no eligibility check here, so a source left on a mob that has since become
        // ineligible can still be removed.
        if (entity == null || entity.level().isClientSide()) return false;
        boolean removed = TemporaryStatData.clear(entity, source);
        if (!removed) return false;
        // Eligible mobs have their bonuses recomputed. Ineligible ones have their vanilla
        // modifiers cleared instead.
        if (MobAttributeService.isEligible(entity)) MobStatData.applyAttributeBonuses(entity);
        else MobAttributeService.clearVanillaModifiers(entity);
        return true;
    }

    /** Individual value for one stat. */
    public static int iv(LivingEntity entity, MobStatType stat) {
        return MobStatData.getIv(entity, stat);
    }

    /** Current per-point increment for one stat. */
    public static double effectiveIncrement(LivingEntity entity, MobStatType stat) {
        return MobStatData.getEffectiveIncrement(entity, stat);
    }

    /** Current total bonus for one stat. */
    public static double totalBonus(LivingEntity entity, MobStatType stat) {
        return MobStatData.getTotalBonus(entity, stat);
    }

    /**
     * Applies a permanent allocation plan to an eligible mob.
     */
    public static boolean applyUpgradePlan(LivingEntity entity, Map<MobStatType, Integer> additions) {
        // An ineligible mob returns false without calling applyUpgradePlan.
        return MobAttributeService.isEligible(entity) && MobStatData.applyUpgradePlan(entity, additions);
    }

    /** Resets an eligible mob's allocations; returns 0 for ineligible mobs. */
    public static int resetAllocations(LivingEntity entity) {
        return MobAttributeService.isEligible(entity) ? MobStatData.resetAllocations(entity) : 0;
    }

    /** Critical chance. */
    public static double critChance(LivingEntity entity) { return MobStatData.getCritChance(entity); }

    /** Critical damage multiplier. */
    public static double critMultiplier(LivingEntity entity) { return MobStatData.getCritMultiplier(entity); }

    /** Armor penetration. */
    public static double armorPenetration(LivingEntity entity) { return MobStatData.getArmorPenetration(entity); }

    /** Critical resistance. */
    public static double criticalResistance(LivingEntity entity) { return MobStatData.getCriticalResistance(entity); }

    /**
     * Returns the formatted stat list in display order, or an empty list for ineligible mobs.
     */
    public static List<StatDisplayEntry> displayStats(LivingEntity entity) {
        // Initialization runs before any value is read, so a mob seen for the first time still
        // gets full entries.
        if (!MobAttributeService.isEligible(entity)) return List.of();
        MobAttributeService.initialize(entity);
        // Entries follow displayOrder, not the enum declaration order.
        return Arrays.stream(MobStatType.values())
                .sorted(Comparator.comparingInt(MobStatType::displayOrder))
                .map(stat -> new StatDisplayEntry(
                        stat.getSerializedName(), stat.translationKey(),
                        stat.displayName(), formattedDisplayValue(entity, stat),
                        stat.displayOrder(), stat.displayCategory()))
                .toList();
    }

    private static String formattedDisplayValue(LivingEntity entity, MobStatType stat) {
        // Regeneration shows two values, so it is formatted here. The suffix switch below throws
        // if REGEN ever reaches it.
        if (stat == MobStatType.REGEN) {
            return String.format(Locale.ROOT, "%.2f + %.3f%% max HP/s",
                    MobStatData.getRegenFlat(entity), MobStatData.getRegenMaxHealthPercent(entity));
        }
        double value = switch (stat) {
            case CRIT_RATE -> critChance(entity);
            // The multiplier is scaled to a percentage: 1.5 is shown as "150.00% damage".
            case CRIT_DAMAGE -> critMultiplier(entity) * 100.0D;
            case ARMOR_PENETRATION -> armorPenetration(entity);
            case CRITICAL_RESISTANCE -> criticalResistance(entity);
            default -> totalBonus(entity, stat);
        };
        String suffix = switch (stat) {
            case CRIT_DAMAGE -> "% damage";
            case ARMOR_PENETRATION -> " armor";
            // Armor gets a bare number. Unlisted stats fall back to a "%" suffix.
            case ARMOR -> "";
            case REGEN -> throw new IllegalStateException("Regeneration is formatted above");
            default -> "%";
        };
        // Locale.ROOT keeps a period as the decimal separator in every client locale. For example,
        // 12.5 with "%" gives "12.50%".
        return String.format(Locale.ROOT, "%.2f%s", value, suffix);
    }

    /**
     * Opens the Mob Stat Screen for a target with {@link AccessMode#REMOTE}.
     */
    public static boolean openStatScreen(ServerPlayer player, LivingEntity entity) {
        return openStatScreen(player, entity, AccessMode.REMOTE);
    }

    /** Opens a session with an explicit access mode. */
    public static boolean openStatScreen(ServerPlayer player, LivingEntity entity, AccessMode accessMode) {
        return MobStatScreenSessions.open(player, entity, accessMode);
    }
}

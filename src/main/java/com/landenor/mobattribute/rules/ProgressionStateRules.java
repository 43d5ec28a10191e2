/*
 * Pure state transitions for mob level progression: how many stat points a level grants, whether
 * progression may be marked as managed, and how many points a wild level-up spends at random.
 * PreservedProgression carries the numbers through manage and release unchanged except for the
 * managed flag.
 */
package com.landenor.mobattribute.rules;

import com.landenor.mobattribute.progression.LevelProgressionMode;

public final class ProgressionStateRules {
    private ProgressionStateRules() {
    }

    /**
     * A level earns level-1 points in total, and only the part above the highest count already
     * earned is granted. Level 5 with 2 earned grants 2 and records 4, while dropping to level 3
     * then grants 0 and keeps 4.
     */
    public static LevelPointAward awardForLevel(int level, int highestEarnedPointCount) {
        int current = Math.max(0, highestEarnedPointCount);
        int total = Math.max(0, level - 1);
        return new LevelPointAward(Math.max(0, total - current), Math.max(current, total));
    }

    public static boolean canWriteManagedMarker(boolean eligible, LevelProgressionMode mode) {
        return eligible && mode != LevelProgressionMode.DISABLED;
    }

    public static ManagedResult manage(
            PreservedProgression requested,
            boolean valid,
            LevelProgressionMode mode) {
        // DISABLED always fails and clears the managed flag, even on valid input.
        if (mode == LevelProgressionMode.DISABLED) {
            return new ManagedResult(false, release(requested));
        }
        // Invalid input fails and returns the request as given.
        if (!valid) {
            return new ManagedResult(false, requested);
        }
        return new ManagedResult(true, new PreservedProgression(
                true,
                requested.level(),
                requested.experience(),
                requested.unspentPoints(),
                requested.allocatedPoints(),
                requested.ivTotal()));
    }

    public static PreservedProgression release(PreservedProgression state) {
        return new PreservedProgression(
                false,
                state.level(),
                state.experience(),
                state.unspentPoints(),
                state.allocatedPoints(),
                state.ivTotal());
    }

    public static int randomAllocationCount(int unspentPoints, int percent) {
        int safePercent = Math.clamp(percent, 0, 100);
        // The product is widened to long so it cannot overflow, and it rounds down: 7 points at 50
        // percent gives 3.
        long value = (long) Math.max(0, unspentPoints) * safePercent / 100L;
        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    public static boolean shouldRandomlyAllocateWildLevelUp(
            LevelProgressionMode mode,
            boolean externallyManaged,
            boolean wildModeEnabled) {
        return wildModeEnabled && mode == LevelProgressionMode.GLOBAL && !externallyManaged;
    }

    public static int spawnLevelCeiling(
            int globalCap,
            int wildCap,
            int dimensionCap) {
        // Each cap is raised to at least 1 and the smallest one wins, so the ceiling is never
        // below 1.
        int safeGlobal = Math.max(1, globalCap);
        int safeWild = Math.max(1, wildCap);
        int safeDimension = Math.max(1, dimensionCap);
        return Math.max(1, Math.min(safeGlobal, Math.min(safeWild, safeDimension)));
    }

    public record PreservedProgression(
            boolean managed,
            int level,
            int experience,
            int unspentPoints,
            int allocatedPoints,
            int ivTotal) {
    }

    public record ManagedResult(boolean succeeded, PreservedProgression state) {
    }

    public record LevelPointAward(int pointsToGrant, int highestEarnedPointCount) {
    }
}

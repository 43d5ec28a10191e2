/*
 * Tests the level-progression rules: points awarded for a level against the already-granted
 * ledger, the share of points spent at random, which modes allow random level-up spending and a
 * managed marker, and how manage and release toggle the managed flag of a preserved state without
 * touching its numbers.
 */
package com.landenor.mobattribute.rules;

import static com.landenor.mobattribute.progression.LevelProgressionMode.*;
import static com.landenor.mobattribute.rules.ProgressionStateRules.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landenor.mobattribute.progression.LevelProgressionMode;

import org.junit.jupiter.api.Test;

class ProgressionStateRulesTest {
    @Test
    void awardForLevelGrantsOnlyAboveTheLedger() {
        // Level 5 with a ledger of 2 awards 2 and raises the ledger to 4. A ledger already at 4
        // awards nothing and stays 4. A negative ledger counts as 0.
        assertEquals(new LevelPointAward(2, 4), awardForLevel(5, 2));
        assertEquals(new LevelPointAward(0, 4), awardForLevel(3, 4));
        assertEquals(new LevelPointAward(4, 4), awardForLevel(5, -3));
        assertEquals(new LevelPointAward(0, 0), awardForLevel(0, 0));
    }

    @Test
    void randomAllocationCountClampsPercentAndRoundsDown() {
        // 7 points at 50% rounds down to 3. Percent is clamped to 0..100, and negative points give
        // 0.
        assertEquals(3, randomAllocationCount(7, 50));
        assertEquals(7, randomAllocationCount(7, 150));
        assertEquals(0, randomAllocationCount(7, -10));
        assertEquals(0, randomAllocationCount(-5, 50));
        assertEquals(Integer.MAX_VALUE, randomAllocationCount(Integer.MAX_VALUE, 100));
        // Max int times 99 would overflow an int, yet the exact floor 2_126_008_810 is expected.
        assertEquals(2_126_008_810, randomAllocationCount(Integer.MAX_VALUE, 99));
    }

    @Test
    void levelUpAllocationAndManagedMarkerDependOnMode() {
        for (LevelProgressionMode mode : LevelProgressionMode.values()) {
            // Only GLOBAL spends a wild level-up at random, and in no mode when the first flag is
            // true or the second false.
            assertEquals(mode == GLOBAL, shouldRandomlyAllocateWildLevelUp(mode, false, true));
            assertFalse(shouldRandomlyAllocateWildLevelUp(mode, true, true));
            assertFalse(shouldRandomlyAllocateWildLevelUp(mode, false, false));
            // Any mode but DISABLED may write the marker, and none when the first argument is
            // false.
            assertEquals(mode != DISABLED, canWriteManagedMarker(true, mode));
            assertFalse(canWriteManagedMarker(false, mode));
        }
    }

    @Test
    void manageAndReleaseKeepEveryValue() {
        PreservedProgression free = new PreservedProgression(false, 5, 30, 2, 4, 120);
        PreservedProgression managed = new PreservedProgression(true, 5, 30, 2, 4, 120);
        // Manage sets only the flag and keeps all five numbers; with false as the second argument
        // the state stays unmanaged.
        assertEquals(new ManagedResult(true, managed), manage(free, true, GLOBAL));
        assertEquals(new ManagedResult(true, managed), manage(free, true, MANAGED_ONLY));
        assertEquals(new ManagedResult(false, free), manage(free, false, GLOBAL));
        // DISABLED releases even a valid, managed state.
        assertEquals(new ManagedResult(false, free), manage(managed, true, DISABLED));
        assertEquals(free, release(managed));
    }
}

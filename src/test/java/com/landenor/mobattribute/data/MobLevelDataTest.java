/*
 * Tests MobLevelData's experience and level rules on a single zombie. The setup fixes GLOBAL
 * progression, a wild level of 1, a requirement of 50 rising by 25 per level, and no random
 * spending. Because every earned point stays unspent, each test can predict levels, leftover XP
 * and points exactly. Tests read the public getters as well as raw persistent-data keys, including
 * the ledger of level points already awarded.
 */
package com.landenor.mobattribute.data;

import static com.landenor.mobattribute.data.MobLevelData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landenor.mobattribute.StandInTestBase;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MobLevelDataTest extends StandInTestBase {
    private LivingEntity mob;

    @BeforeEach
    void levelOneMobWithoutRandomSpending() {
        config("common", "progression.levelProgressionMode", "GLOBAL");
        config("common", "progression.maxWildLevel", "1");
        config("common", "progression.xpBaseRequirement", "50");
        config("common", "progression.xpPerLevel", "25");
        config("common", "progression.randomlyAllocateWildStatPoints", "false");
        config("common", "progression.randomlyAllocateWildLevelUpPoints", "false");
        mob = summon("minecraft:zombie");
    }

    /**
     * Reads a key from persistent data without going through a getter, so the test sees exactly
     * what is stored.
     */
    private int raw(String key) {
        return mob.getPersistentData().getInt(key);
    }

    @Test
    void addExperienceGainsSeveralLevelsAndKeepsLeftover() {
        // 50 to reach level 2, 75 to reach level 3, 5 left.
        assertEquals(2, addExperience(mob, 130));
        assertEquals(3, getLevel(mob));
        assertEquals(5, getExperience(mob));
        assertEquals(100, experienceForNextLevel(mob));
        assertEquals(2, MobStatData.getUnspentPoints(mob));
        assertEquals(2, raw(KEY_LEVEL_POINTS_AWARDED));
    }

    @Test
    void experienceAtTheCapIsDropped() {
        config("common", "progression.mobMaxLevel", "3");
        // With a max level of 3, the mob stops after two level-ups. The extra XP is dropped rather
        // than stored, and later XP is ignored.
        assertEquals(2, addExperience(mob, 1000));
        assertEquals(3, getLevel(mob));
        assertEquals(0, getExperience(mob));
        assertEquals(0, addExperience(mob, 10));
        assertEquals(0, raw(KEY_EXPERIENCE));
    }

    @Test
    void modeGatesExperience() {
        config("common", "progression.levelProgressionMode", "DISABLED");
        assertEquals(0, addExperience(mob, 500));
        // DISABLED rejects both plain and managed XP and leaves the mob unmanaged.
        assertEquals(0, addManagedExperience(mob, 500));
        assertEquals(0, raw(KEY_EXPERIENCE));
        assertFalse(isExternallyManaged(mob));

        config("common", "progression.levelProgressionMode", "MANAGED_ONLY");
        assertEquals(0, addExperience(mob, 500));
        assertEquals(0, raw(KEY_EXPERIENCE));
        // Sixty managed XP reaches level 2 with 10 left over, and it marks the mob as managed.
        assertEquals(1, addManagedExperience(mob, 60));
        assertTrue(isExternallyManaged(mob));
        assertEquals(2, getLevel(mob));
        assertEquals(10, getExperience(mob));
    }

    @Test
    void setManagedLevelGrantsOnlyUnawardedPointsAndResetsExperience() {
        addExperience(mob, 60);
        assertEquals(1, MobStatData.getUnspentPoints(mob));
        // Level 5 earns 4 points. The earlier XP already awarded 1, so only 3 more are granted,
        // and experience resets to 0.
        assertEquals(5, setManagedLevel(mob, 5));
        assertTrue(isExternallyManaged(mob));
        assertEquals(0, getExperience(mob));
        assertEquals(4, MobStatData.getUnspentPoints(mob));
        // Going down and back up earns nothing twice.
        setManagedLevel(mob, 3);
        setManagedLevel(mob, 5);
        assertEquals(5, getLevel(mob));
        assertEquals(4, MobStatData.getUnspentPoints(mob));
        assertEquals(4, raw(KEY_LEVEL_POINTS_AWARDED));
        // Only the newly reached level 6 pays a point.
        setManagedLevel(mob, 6);
        assertEquals(5, MobStatData.getUnspentPoints(mob));
    }

    @Test
    void missingLedgerIsSeededWithoutGranting() {
        CompoundTag data = mob.getPersistentData();
        data.putInt(KEY_LEVEL, 5);
        data.putInt(MobStatData.KEY_UNSPENT_POINTS, 2);
        data.putInt(MobStatType.ATTACK.allocationKey(), 4);
        data.remove(KEY_LEVEL_POINTS_AWARDED);
        // Owned points (6) exceed what level 5 earns (4).
        assertEquals(2, MobStatData.getUnspentPoints(mob));
        assertEquals(6, raw(KEY_LEVEL_POINTS_AWARDED));
        // Level 10 earns 9 points, which is more than the 6 owned, so the ledger becomes 9 while
        // unspent stays at 2.
        data.putInt(KEY_LEVEL, 10);
        data.remove(KEY_LEVEL_POINTS_AWARDED);
        ensureInitialized(mob);
        assertEquals(9, raw(KEY_LEVEL_POINTS_AWARDED));
        assertEquals(2, MobStatData.getUnspentPoints(mob));
        // Level 11 pays the one point beyond the ledger's 9.
        setManagedLevel(mob, 11);
        assertEquals(3, MobStatData.getUnspentPoints(mob));
    }
}

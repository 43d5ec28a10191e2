/*
 * Checks the per-source temporary stat points stored on a summoned zombie: set replaces one
 * source's whole map, points sums a stat across every source, and clear removes one source. Each
 * test calls set and clear in order on the same mob and reads the outcome back through points and
 * the persistent-data root tag.
 */
package com.landenor.mobattribute.data;

import static com.landenor.mobattribute.data.MobStatType.*;
import static com.landenor.mobattribute.data.TemporaryStatData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landenor.mobattribute.StandInTestBase;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class TemporaryStatDataTest extends StandInTestBase {
    private static final ResourceLocation A = ResourceLocation.fromNamespaceAndPath("test", "a");
    private static final ResourceLocation B = ResourceLocation.fromNamespaceAndPath("test", "b");

    private final LivingEntity mob = summon("minecraft:zombie");

    private boolean hasRoot() {
        // Tag type 10 is the NBT compound id, so this is true only while KEY_SOURCES holds a
        // compound.
        return mob.getPersistentData().contains(KEY_SOURCES, 10);
    }

    @Test
    void setReplacesItsSourceAndSourcesAddUp() {
        assertTrue(set(mob, A, Map.of(ATTACK, 3, HP, 2)));
        assertTrue(set(mob, B, Map.of(ATTACK, 4)));
        // Source A gives 3 attack and B gives 4, so the sum is 7.
        assertEquals(7, points(mob, ATTACK));
        assertEquals(2, points(mob, HP));
        assertTrue(set(mob, A, Map.of(ARMOR, 5)));
        // Setting A again drops its old attack and hp entries, so only B's 4 attack remains.
        assertEquals(4, points(mob, ATTACK));
        assertEquals(0, points(mob, HP));
        assertEquals(5, points(mob, ARMOR));
    }

    @Test
    void rejectedRequestChangesNothingAndEmptyOneRemovesTheSource() {
        set(mob, A, Map.of(ATTACK, 3));
        set(mob, B, Map.of(HP, 1));
        // One negative entry rejects the whole map, so A keeps its 3 attack.
        assertFalse(set(mob, A, Map.of(ATTACK, 9, HP, -1)));
        assertFalse(set(mob, A, null));
        assertEquals(3, points(mob, ATTACK));
        // All-zero counts as empty.
        assertTrue(set(mob, A, Map.of(ATTACK, 0)));
        assertEquals(0, points(mob, ATTACK));
        assertEquals(1, points(mob, HP));
        // The all-zero set already removed A, so clear finds nothing.
        assertFalse(clear(mob, A));
    }

    @Test
    void clearDropsTheRootKeyWithTheLastSource() {
        set(mob, A, Map.of(ATTACK, 3));
        set(mob, B, Map.of(HP, 1));
        assertTrue(clear(mob, A));
        assertFalse(clear(mob, A));
        assertTrue(hasRoot());
        assertEquals(1, points(mob, HP));
        assertTrue(clear(mob, B));
        // Clearing the last source removes the root compound itself.
        assertFalse(hasRoot());
        assertEquals(0, points(mob, HP));
    }
}

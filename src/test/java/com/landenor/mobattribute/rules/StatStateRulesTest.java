/*
 * Tests the stat bookkeeping rules. Allocate spends unspent points on a plan, and decodeSerialized
 * turns named additions from the wire into a plan. validateTemporaryPoints checks temporary maps,
 * reset refunds allocations, and enforceIvCaps clamps IV values. A rejection carries a short error
 * code such as "negative" or "overflow".
 */
package com.landenor.mobattribute.rules;

import static com.landenor.mobattribute.data.MobStatType.*;
import static com.landenor.mobattribute.rules.StatStateRules.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StatStateRulesTest {
    private static final int MAX = Integer.MAX_VALUE;

    private static SerializedAddition add(String id, int amount) {
        return new SerializedAddition(id, amount);
    }

    private static String decodeError(SerializedAddition... additions) {
        return decodeSerialized(List.of(additions)).error();
    }

    /**
     * A rejected allocate must report 0 unspent and an empty map, not echo its inputs.
     */
    private static void assertRejected(String reason, AllocationResult result) {
        assertFalse(result.accepted());
        assertEquals(reason, result.error());
        assertEquals(0, result.unspent());
        assertTrue(result.allocations().isEmpty());
    }

    @Test
    void allocateSpendsWithinUnspentAndFillsEveryStat() {
        // 5 unspent minus a plan costing 1 + 3 leaves 1, and attack goes from 2 to 3.
        AllocationResult result = allocate(5, Map.of(ATTACK, 2, HP, -3), Map.of(ATTACK, 1, HP, 3));
        assertTrue(result.accepted());
        assertEquals(1, result.unspent());
        assertEquals(3, result.allocations().get(ATTACK));
        // A negative stored value counts as 0.
        assertEquals(3, result.allocations().get(HP));
        // Nine entries, one per stat, including stats the plan left out.
        assertEquals(9, result.allocations().size());
        assertEquals(4, allocate(4, Map.of(), Map.of(SPEED, 4)).allocations().get(SPEED));
    }

    @Test
    void allocateRejectsTheWholePlan() {
        assertRejected("insufficient", allocate(3, Map.of(), Map.of(ATTACK, 2, HP, 2)));
        assertRejected("negative", allocate(9, Map.of(), Map.of(ATTACK, 2, HP, -1)));
        assertRejected("empty", allocate(9, Map.of(), Map.of()));
        assertRejected("empty", allocate(9, Map.of(), null));
        // An all-zero plan is reported as insufficient here, while decodeSerialized calls it
        // empty.
        assertRejected("insufficient", allocate(9, Map.of(), Map.of(ATTACK, 0, HP, 0)));
        // MAX + 1 overflows the plan total; adding 1 to an allocation already at MAX overflows the
        // allocation instead.
        assertRejected("overflow", allocate(MAX, Map.of(), Map.of(ATTACK, MAX, HP, 1)));
        assertRejected("allocation_overflow", allocate(MAX, Map.of(ATTACK, MAX), Map.of(ATTACK, 1)));
    }

    @Test
    void decodeSerializedChecksEveryEntry() {
        // Ids match regardless of case, and the zero hp entry is dropped from the plan.
        DecodeResult result = decodeSerialized(
                List.of(add("ATTACK", 2), add("Hp", 0), add("regen", 1)));
        assertTrue(result.accepted());
        assertEquals(Map.of(ATTACK, 2, REGEN, 1), result.plan());
        assertEquals("unknown", decodeError(add("attack", 1), add("mana", 1)));
        // attack and ATTACK are the same stat, so they are duplicates even though one amount is
        // zero.
        assertEquals("duplicate", decodeError(add("attack", 1), add("ATTACK", 0)));
        assertEquals("negative", decodeError(add("hp", -1)));
        assertEquals("overflow", decodeError(add("attack", MAX), add("hp", 1)));
        assertEquals("empty", decodeError(add("attack", 0), add("hp", 0)));
        assertEquals("count", decodeError());
        // Ten copies of hp report count, not duplicate, so the count is checked first.
        assertEquals("count", decodeSerialized(Collections.nCopies(10, add("hp", 1))).error());
    }

    @Test
    void validateTemporaryPointsAcceptsEmptyButNotNull() {
        TemporaryPointsResult empty = validateTemporaryPoints(Map.of());
        assertTrue(empty.accepted());
        assertTrue(empty.points().isEmpty());
        // Zero entries are dropped; null is an error while an empty map is accepted.
        assertEquals(Map.of(HP, 2), validateTemporaryPoints(Map.of(ATTACK, 0, HP, 2)).points());
        assertEquals("count", validateTemporaryPoints(null).error());
        assertEquals("negative", validateTemporaryPoints(Map.of(ATTACK, -1)).error());
        assertEquals("overflow", validateTemporaryPoints(Map.of(ATTACK, MAX, HP, 1)).error());
    }

    @Test
    void resetRefundsAllocationsAndKeepsIvs() {
        ResetResult result = reset(3, Map.of(ATTACK, 2, HP, 5, ARMOR, -4),
                Map.of(SPEED, 40));
        // The refund is 2 + 5 = 7, with the negative armor ignored, so unspent goes from 3 to 10.
        assertEquals(10, result.unspent());
        assertEquals(7, result.refunded());
        assertEquals(9, result.allocations().size());
        assertTrue(result.allocations().values().stream().allMatch(value -> value == 0));
        assertEquals(Map.of(SPEED, 40), result.ivs());
        // Refunding onto MAX unspent stays at MAX instead of overflowing, and a null IV map is
        // allowed.
        assertEquals(MAX, reset(MAX, Map.of(ATTACK, 1), null).unspent());
    }

    @Test
    void enforceIvCapsClampsThenScalesDownWithFloor() {
        // Each value is clamped to 0..100 first; the total 130 is within 500, so nothing is
        // scaled.
        assertEquals(List.of(100, 0, 30), enforceIvCaps(List.of(150, -5, 30), 100, 500));
        // A total of 100 against a cap of 50 halves each value.
        assertEquals(List.of(15, 15, 20), enforceIvCaps(List.of(30, 30, 40), 100, 50));
        // Clamped to 100 and 60 first, then halved.
        assertEquals(List.of(50, 30), enforceIvCaps(List.of(120, 60), 100, 80));
        // Scaling rounds down: a total of 3 against a cap of 2 turns each 1 into 0.
        assertEquals(List.of(0, 0, 0), enforceIvCaps(List.of(1, 1, 1), 10, 2));
    }
}

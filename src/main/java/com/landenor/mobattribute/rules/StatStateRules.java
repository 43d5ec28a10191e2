/*
 * Validates and applies stat point changes as pure functions over enum-keyed maps. They spend
 * unspent points on allocations, decode a serialized allocation plan, check temporary bonus
 * points, reset allocations into a refund and scale IV values under caps. Each validator returns a
 * record whose accepted flag and error reason must be checked before the other fields are read.
 * Sums are kept in long and are either rejected or saturated at Integer.MAX_VALUE.
 */
package com.landenor.mobattribute.rules;

import com.landenor.mobattribute.data.MobStatType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StatStateRules {
    private StatStateRules() {
    }

    /**
     * Adds the requested points onto a copy of the current allocations and deducts their sum from
     * the unspent points. With 5 unspent and requests of 2 and 1 on two stats, the result has 2
     * unspent and those two stats raised by 2 and 1.
     */
    public static AllocationResult allocate(
            int unspentPoints,
            Map<MobStatType, Integer> current,
            Map<MobStatType, Integer> requested) {
        if (requested == null || requested.isEmpty()) {
            return AllocationResult.rejected("empty");
        }
        // Missing or negative current values become 0 and every stat gets an entry, so the
        // returned map lists all stats.
        EnumMap<MobStatType, Integer> allocations = sanitized(current);
        long requestedTotal = 0L;
        for (MobStatType stat : MobStatType.values()) {
            int value = requested.getOrDefault(stat, 0);
            if (value < 0) {
                return AllocationResult.rejected("negative");
            }
            requestedTotal += value;
            // The running total is checked after each stat, so the first stat in enum order that
            // overflows decides the rejection.
            if (requestedTotal > Integer.MAX_VALUE) {
                return AllocationResult.rejected("overflow");
            }
            long next = (long) allocations.getOrDefault(stat, 0) + value;
            if (next > Integer.MAX_VALUE) {
                return AllocationResult.rejected("allocation_overflow");
            }
            allocations.put(stat, (int) next);
        }
        // A request of only zeros totals 0 and is rejected as insufficient, as is any total above
        // the unspent points, which count as 0 when negative.
        if (requestedTotal <= 0L || requestedTotal > Math.max(0, unspentPoints)) {
            return AllocationResult.rejected("insufficient");
        }
        return new AllocationResult(
                true,
                Math.max(0, unspentPoints) - (int) requestedTotal,
                Map.copyOf(allocations),
                "");
    }

    /**
     * Turns a list of stat id and amount pairs into a plan, allowing at most one entry per stat.
     */
    public static DecodeResult decodeSerialized(List<SerializedAddition> additions) {
        if (additions == null || additions.isEmpty() || additions.size() > MobStatType.values().length) {
            return DecodeResult.rejected("count");
        }
        EnumMap<MobStatType, Integer> decoded = new EnumMap<>(MobStatType.class);
        Set<MobStatType> seen = new HashSet<>();
        long total = 0L;
        for (SerializedAddition addition : additions) {
            if (addition == null) {
                return DecodeResult.rejected("null");
            }
            // Checks run in the order null, unknown id, duplicate, negative, overflow, so a
            // repeated id is rejected even when its amount is 0.
            MobStatType stat = MobStatType.bySerializedName(addition.statId()).orElse(null);
            if (stat == null) {
                return DecodeResult.rejected("unknown");
            }
            if (!seen.add(stat)) {
                return DecodeResult.rejected("duplicate");
            }
            if (addition.amount() < 0) {
                return DecodeResult.rejected("negative");
            }
            total += addition.amount();
            if (total > Integer.MAX_VALUE) {
                return DecodeResult.rejected("overflow");
            }
            // Zero amounts pass validation but are left out of the plan, and if every amount is 0
            // the plan is rejected as empty.
            if (addition.amount() > 0) {
                decoded.put(stat, addition.amount());
            }
        }
        return decoded.isEmpty() ? DecodeResult.rejected("empty") : new DecodeResult(true, Map.copyOf(decoded), "");
    }

    /**
     * Unlike decodeSerialized, this accepts an empty map and returns empty points.
     */
    public static TemporaryPointsResult validateTemporaryPoints(Map<MobStatType, Integer> requested) {
        if (requested == null || requested.size() > MobStatType.values().length) {
            return TemporaryPointsResult.rejected("count");
        }
        EnumMap<MobStatType, Integer> points = new EnumMap<>(MobStatType.class);
        long total = 0L;
        for (Map.Entry<MobStatType, Integer> entry : requested.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                return TemporaryPointsResult.rejected("null");
            }
            if (entry.getValue() < 0) {
                return TemporaryPointsResult.rejected("negative");
            }
            total += entry.getValue();
            if (total > Integer.MAX_VALUE) {
                return TemporaryPointsResult.rejected("overflow");
            }
            if (entry.getValue() > 0) {
                points.put(entry.getKey(), entry.getValue());
            }
        }
        return new TemporaryPointsResult(true, Map.copyOf(points), "");
    }

    /**
     * Negative inputs count as 0, and the sum saturates at Integer.MAX_VALUE instead of wrapping.
     */
    public static int effectivePoints(int allocated, int temporary) {
        long total = (long) Math.max(0, allocated) + Math.max(0, temporary);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /**
     * Refunds the sum of positive allocations into the unspent points and sets every stat to 0,
     * while the IV values are copied through unchanged.
     */
    public static ResetResult reset(
            int unspentPoints,
            Map<MobStatType, Integer> current,
            Map<MobStatType, Integer> ivValues) {
        long refundTotal = 0L;
        EnumMap<MobStatType, Integer> cleared = new EnumMap<>(MobStatType.class);
        for (MobStatType stat : MobStatType.values()) {
            refundTotal += Math.max(0, current == null ? 0 : current.getOrDefault(stat, 0));
            cleared.put(stat, 0);
        }
        long combined = (long) Math.max(0, unspentPoints) + refundTotal;
        // Both totals saturate at Integer.MAX_VALUE, so a huge refund is capped rather than
        // wrapping negative.
        return new ResetResult(
                (int) Math.min(Integer.MAX_VALUE, combined),
                (int) Math.min(Integer.MAX_VALUE, refundTotal),
                Map.copyOf(cleared),
                ivValues == null ? Map.of() : Map.copyOf(ivValues));
    }

    /**
     * Clamps each value to the range 0 to individualCap, and if their sum exceeds overallCap,
     * scales all of them by the same factor and rounds down. Values 40 and 20 with caps 50 and 30
     * total 60, so both halve to 20 and 10.
     */
    public static List<Integer> enforceIvCaps(
            List<Integer> rawValues,
            int individualCap,
            int overallCap) {
        int safeIndividualCap = Math.max(0, individualCap);
        int safeOverallCap = Math.max(0, overallCap);
        List<Integer> values = new ArrayList<>(rawValues.size());
        long rawTotal = 0L;
        for (int raw : rawValues) {
            int clamped = Math.clamp(raw, 0, safeIndividualCap);
            values.add(clamped);
            rawTotal += clamped;
        }
        if (rawTotal <= safeOverallCap || rawTotal == 0L) {
            return List.copyOf(values);
        }
        double scale = (double) safeOverallCap / rawTotal;
        for (int index = 0; index < values.size(); index++) {
            // Rounding down can leave the total under the cap: three 10s with overallCap 20 become
            // three 6s, totalling 18.
            values.set(index, (int) Math.floor(values.get(index) * scale));
        }
        return List.copyOf(values);
    }

    private static EnumMap<MobStatType, Integer> sanitized(Map<MobStatType, Integer> source) {
        EnumMap<MobStatType, Integer> result = new EnumMap<>(MobStatType.class);
        for (MobStatType stat : MobStatType.values()) {
            result.put(stat, Math.max(0, source == null ? 0 : source.getOrDefault(stat, 0)));
        }
        return result;
    }

    public record SerializedAddition(String statId, int amount) {
    }

    public record AllocationResult(
            boolean accepted,
            int unspent,
            Map<MobStatType, Integer> allocations,
            String error) {
        /**
         * A rejection reports unspent 0 and an empty map whatever the input was, so accepted must
         * be checked before these are used.
         */
        static AllocationResult rejected(String reason) {
            return new AllocationResult(false, 0, Map.of(), reason);
        }
    }

    public record DecodeResult(
            boolean accepted,
            Map<MobStatType, Integer> plan,
            String error) {
        static DecodeResult rejected(String reason) {
            return new DecodeResult(false, Map.of(), reason);
        }
    }

    public record TemporaryPointsResult(
            boolean accepted,
            Map<MobStatType, Integer> points,
            String error) {
        static TemporaryPointsResult rejected(String reason) {
            return new TemporaryPointsResult(false, Map.of(), reason);
        }
    }

    public record ResetResult(
            int unspent,
            int refunded,
            Map<MobStatType, Integer> allocations,
            Map<MobStatType, Integer> ivs) {
    }
}

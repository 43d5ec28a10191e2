/*
 * Keeps temporary stat points per source inside one compound under KEY_SOURCES. Each source id
 * maps to a child compound of serialized stat name → points. set replaces a source's whole entry,
 * and a validated empty map removes that source. clear drops the root once the last source is
 * gone. MobStatData adds these totals into effective points.
 */
package com.landenor.mobattribute.data;

import com.landenor.mobattribute.rules.StatStateRules;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class TemporaryStatData {
    public static final String KEY_SOURCES = "LandeNor_TemporaryStatSources";

    private TemporaryStatData() {}

    /**
     * Validation is done by StatStateRules, and a rejection leaves the data unchanged. The entry
     * is replaced wholesale, so any stat left out is dropped. Nothing here calls
     * MobStatData.applyAttributeBonuses.
     */
    public static boolean set(LivingEntity entity, ResourceLocation source, Map<MobStatType, Integer> requested) {
        if (entity == null || source == null) return false;
        StatStateRules.TemporaryPointsResult validated = StatStateRules.validateTemporaryPoints(requested);
        if (!validated.accepted()) return false;
        if (validated.points().isEmpty()) {
            clear(entity, source);
            return true;
        }
        CompoundTag persistent = entity.getPersistentData();
        // A missing or non-compound root starts as a new compound.
        CompoundTag sources = persistent.contains(KEY_SOURCES, Tag.TAG_COMPOUND)
                ? persistent.getCompound(KEY_SOURCES) : new CompoundTag();
        CompoundTag replacement = new CompoundTag();
        for (Map.Entry<MobStatType, Integer> entry : validated.points().entrySet()) {
            replacement.putInt(entry.getKey().getSerializedName(), entry.getValue());
        }
        sources.put(source.toString(), replacement);
        // Putting the compound back attaches the new one that is created when no root existed.
        persistent.put(KEY_SOURCES, sources);
        return true;
    }

    public static boolean clear(LivingEntity entity, ResourceLocation source) {
        if (entity == null || source == null) return false;
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(KEY_SOURCES, Tag.TAG_COMPOUND)) return false;
        CompoundTag sources = persistent.getCompound(KEY_SOURCES);
        String key = source.toString();
        if (!sources.contains(key, Tag.TAG_COMPOUND)) return false;
        sources.remove(key);
        if (sources.isEmpty()) persistent.remove(KEY_SOURCES);
        else persistent.put(KEY_SOURCES, sources);
        return true;
    }

    /**
     * Adds up the stat across every source, skipping children that are not compounds and counting
     * negatives as 0. Example: sources giving 3 and 5 return 8. The total saturates at
     * Integer.MAX_VALUE.
     */
    public static int points(LivingEntity entity, MobStatType stat) {
        if (entity == null || stat == null) return 0;
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(KEY_SOURCES, Tag.TAG_COMPOUND)) return 0;
        CompoundTag sources = persistent.getCompound(KEY_SOURCES);
        long total = 0;
        for (String sourceId : sources.getAllKeys()) {
            if (!sources.contains(sourceId, Tag.TAG_COMPOUND)) continue;
            total += Math.max(0, sources.getCompound(sourceId).getInt(stat.getSerializedName()));
            if (total >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) total;
    }
}

/*
 * Lists the nine mob stats, each with a lowercase serialized id, a display label and a display
 * order. NBT keys are built from the constant name, while text lookups go through the serialized
 * id. Each constant's base increment is read from config.
 */
package com.landenor.mobattribute.data;

import com.landenor.mobattribute.config.LandeNorConfig;

import java.util.Locale;
import java.util.Optional;

public enum MobStatType {
    ATTACK("attack", "Attack", 0),
    CRIT_RATE("crit_rate", "Crit Rate", 1),
    CRIT_DAMAGE("crit_damage", "Crit Damage", 2),
    CRITICAL_RESISTANCE("critical_resistance", "Critical Resistance", 3),
    ARMOR("armor", "Armor", 4),
    ARMOR_PENETRATION("armor_penetration", "Armor Penetration", 5),
    SPEED("speed", "Speed", 6),
    HP("hp", "Health", 7),
    REGEN("regen", "Regeneration", 8);
    private final String serializedName;
    private final String displayName;
    private final int displayOrder;

    MobStatType(String serializedName, String displayName, int displayOrder) {
        this.serializedName = serializedName;
        this.displayName = displayName;
        this.displayOrder = displayOrder;
    }

    public String getSerializedName() {
        return serializedName;
    }

    public String displayName() {
        return displayName;
    }

    public String translationKey() {
        return "stat.landenor_mob_attribute." + serializedName;
    }

    public int displayOrder() {
        return displayOrder;
    }

    public String displayCategory() {
        return "attributes";
    }

    public double baseIncrement() {
        return LandeNorConfig.increment(this);
    }

    /**
     * Keys use name(), not the serialized id, so renaming a constant would leave its stored values
     * under the old key.
     */
    public String allocationKey() {
        return "LandeNor_MobStat_" + name();
    }

    public String ivKey() {
        return "LandeNor_MobIV_" + name();
    }

    /**
     * Matching ignores case. For example, "CRIT_RATE" becomes "crit_rate", which matches
     * CRIT_RATE. A null or blank id returns empty.
     */
    public static Optional<MobStatType> bySerializedName(String id) {
        if (id == null || id.isBlank()) return Optional.empty();
        String normalized = id.toLowerCase(Locale.ROOT);
        for (MobStatType type : values()) {
            if (type.serializedName.equals(normalized)) return Optional.of(type);
        }
        return Optional.empty();
    }
}

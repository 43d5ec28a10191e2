/*
 * Boolean gates that decide whether a living entity may get mob attributes, which needs mobs
 * enabled and every blocking flag false, and whether an attribute instance exists to modify.
 */
package com.landenor.mobattribute.rules;

public final class EligibilityRules {
    private EligibilityRules() {
    }

    public static boolean allowsLivingType(
            boolean mobsEnabled,
            boolean playerEntity,
            boolean armorStand,
            boolean bossBlocked,
            boolean entityBlocked) {
        return mobsEnabled && !playerEntity && !armorStand && !bossBlocked && !entityBlocked;
    }

    public static boolean hasAttributeTarget(Object attributeInstance) {
        return attributeInstance != null;
    }
}

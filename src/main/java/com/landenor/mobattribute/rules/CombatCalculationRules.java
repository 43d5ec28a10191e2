/*
 * Pure arithmetic for regeneration amounts and armor-based damage scaling.
 */
package com.landenor.mobattribute.rules;

public final class CombatCalculationRules {
    private CombatCalculationRules() {
    }

    public static double regenerationAmount(double baseTotal, double maxHealthPercent, double maxHealth) {
        return Math.max(0.0D, baseTotal) + Math.max(0.0D, maxHealth) * Math.max(0.0D, maxHealthPercent) / 100.0D;
    }

    public static double effectiveArmor(double armor, double piercing) {
        return armor - Math.max(0.0D, piercing);
    }

    public static double armorDamageMultiplier(double effectiveArmor, double coefficient) {
        double safeCoefficient = Math.max(0.0D, coefficient);
        // With coefficient 0.04 and armor 25 the result is 1 - 1/2 = 0.5, while armor -25 gives
        // 1.5, so the multiplier stays between 0 and 2.
        return 1.0D - safeCoefficient * effectiveArmor / (1.0D + safeCoefficient * Math.abs(effectiveArmor));
    }
}

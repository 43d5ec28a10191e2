/*
 * Checks the combat formulas against worked numbers with a 1e-9 tolerance: armor after piercing,
 * the armor damage multiplier and the regeneration amount.
 */
package com.landenor.mobattribute.rules;

import static com.landenor.mobattribute.rules.CombatCalculationRules.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CombatCalculationRulesTest {
    private static final double EPS = 1e-9;

    @Test
    void effectiveArmorClampsOnlyPiercing() {
        // Positive piercing subtracts (10 - 4 = 6), negative piercing counts as 0 rather than
        // adding armor, and piercing may push armor below zero (3 - 8 = -5).
        assertEquals(6.0, effectiveArmor(10, 4), EPS);
        assertEquals(10.0, effectiveArmor(10, -5), EPS);
        assertEquals(-5.0, effectiveArmor(3, 8), EPS);
    }

    @Test
    void armorDamageMultiplierFollowsArmorSignAndIgnoresBadCoefficients() {
        // With coefficient 0.04, 25 armor halves damage and -25 armor gives 1.5; a zero or
        // negative coefficient leaves damage at 1.
        assertEquals(0.5, armorDamageMultiplier(25, 0.04), EPS);
        assertEquals(1.5, armorDamageMultiplier(-25, 0.04), EPS);
        assertEquals(1.0, armorDamageMultiplier(0, 0.06), EPS);
        assertEquals(1.0, armorDamageMultiplier(25, 0), EPS);
        assertEquals(1.0, armorDamageMultiplier(25, -1), EPS);
        // Huge armor approaches 0 without reaching it; huge negative armor approaches 2 from
        // below.
        double huge = armorDamageMultiplier(1e9, 0.04);
        assertTrue(huge > 0 && huge < 1e-6);
        double negative = armorDamageMultiplier(-1e9, 0.04);
        assertTrue(negative < 2 && negative > 2 - 1e-6);
    }

    @Test
    void regenerationAmountCountsNegativeInputsAsZero() {
        // Each negative input counts as 0, so any one of them turns the result of 4 into 2.
        assertEquals(4.0, regenerationAmount(2, 5, 40), EPS);
        assertEquals(2.0, regenerationAmount(-3, 5, 40), EPS);
        assertEquals(2.0, regenerationAmount(2, -5, 40), EPS);
        assertEquals(2.0, regenerationAmount(2, 5, -40), EPS);
    }
}

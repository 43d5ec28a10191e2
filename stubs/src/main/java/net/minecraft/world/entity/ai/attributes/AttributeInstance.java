// Stand-in for Minecraft's attribute instance: a base value and modifiers, summed and held to the attribute's range.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class AttributeInstance {
    private final Attribute attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void removeModifier(ResourceLocation id) {
        modifiers.remove(id);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    /** Flat amounts are added to the base first; multiplied-base amounts then add that many times the sum. */
    public double getValue() {
        double value = baseValue;
        double multiplier = 0.0;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += modifier.amount();
            } else {
                multiplier += modifier.amount();
            }
        }
        return attribute.sanitizeValue(value + value * multiplier);
    }
}

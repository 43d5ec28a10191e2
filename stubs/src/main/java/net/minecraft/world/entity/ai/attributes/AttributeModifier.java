// Stand-in for Minecraft's attribute modifier: an id, an amount and how the amount is applied.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE
    }
}

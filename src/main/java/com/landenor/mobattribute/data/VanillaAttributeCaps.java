/*
 * Sets the upper bound of four vanilla attributes to configured values by writing
 * RangedAttribute.maxValue directly. This changes the shared attribute definition, so it affects
 * every entity that uses that attribute, not just mobs. An attribute that is not a RangedAttribute
 * is left unchanged and a warning is logged.
 */
package com.landenor.mobattribute.data;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.config.LandeNorConfig;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class VanillaAttributeCaps {
    private VanillaAttributeCaps() {}

    public static void applyConfiguredCeilings() {
        setMaximum(Attributes.ATTACK_DAMAGE, LandeNorConfig.ATTACK_DAMAGE_ATTRIBUTE_CEILING.get());
        setMaximum(Attributes.ARMOR, LandeNorConfig.ARMOR_ATTRIBUTE_CEILING.get());
        setMaximum(Attributes.MOVEMENT_SPEED, LandeNorConfig.MOVEMENT_SPEED_ATTRIBUTE_CEILING.get());
        setMaximum(Attributes.MAX_HEALTH, LandeNorConfig.MAX_HEALTH_ATTRIBUTE_CEILING.get());
    }

    private static void setMaximum(Holder<Attribute> attribute, double maximum) {
        if (attribute.value() instanceof RangedAttribute ranged) {
            ranged.maxValue = maximum;
        } else {
            LandeNorMobAttribute.LOGGER.warn("Cannot raise non-ranged attribute ceiling for {}", attribute);
        }
    }
}

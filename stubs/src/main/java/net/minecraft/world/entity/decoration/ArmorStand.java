// Stand-in for Minecraft's armor stand.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * Only sets the type; no poses or equipment slots.
     */
    public ArmorStand(Level level) {
        super(EntityType.ARMOR_STAND, level);
    }
}

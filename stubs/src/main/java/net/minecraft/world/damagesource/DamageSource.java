// Stand-in for Minecraft's damage source: who caused the damage and the damage type's tags.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public record DamageSource(Entity entity, Set<ResourceLocation> tags) {
    public Entity getEntity() {
        return entity;
    }

    public boolean is(ResourceLocation tag) {
        return tags.contains(tag);
    }
}

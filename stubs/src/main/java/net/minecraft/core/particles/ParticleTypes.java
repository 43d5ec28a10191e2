// Stand-in for Minecraft's particle types: the one particle the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final ResourceLocation CRIT = ResourceLocation.parse("crit");

    private ParticleTypes() {
    }
}

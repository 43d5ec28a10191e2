// Stand-in for Minecraft's sound events: the two sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final ResourceLocation EXPERIENCE_ORB_PICKUP = ResourceLocation.parse("entity.experience_orb.pickup");
    public static final ResourceLocation PLAYER_ATTACK_CRIT = ResourceLocation.parse("entity.player.attack.crit");

    private SoundEvents() {
    }
}

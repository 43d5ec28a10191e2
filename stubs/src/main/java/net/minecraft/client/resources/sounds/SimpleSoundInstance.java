// Stand-in for Minecraft's simple sound instance: a sound and its pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public record SimpleSoundInstance(ResourceLocation sound, float pitch) {
    public static SimpleSoundInstance forUI(ResourceLocation sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }
}

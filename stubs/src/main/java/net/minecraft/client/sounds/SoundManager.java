// Stand-in for Minecraft's sound manager: UI sounds are printed by the host.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import standin.StandInGame;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        StandInGame.say(String.format(Locale.ROOT, "[ui sound] %s (pitch %.2f)", sound.sound(), sound.pitch()));
    }
}

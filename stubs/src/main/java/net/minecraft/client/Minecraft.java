// Stand-in for Minecraft's client: the open screen, the player, the level, the font and the sound manager.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    /**
     * A fixed GUI size; in Minecraft it follows the window size and GUI scale.
     */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen screen;
    public Player player;
    public Level level;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen next) {
        Screen previous = screen;
        screen = next;
        if (previous != null) {
            previous.removed();
        }
        if (next != null) {
            next.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}

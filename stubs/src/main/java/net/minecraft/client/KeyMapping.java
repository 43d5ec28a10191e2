// Stand-in for Minecraft's key mapping: a named key that counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clicks;

    /**
     * Input type and category are ignored here; Minecraft stores both.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void click() {
        clicks++;
    }

    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key == InputConstants.KEY_TAB ? "Tab" : "Key " + key);
    }
}

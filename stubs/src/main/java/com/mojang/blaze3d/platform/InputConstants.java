// Stand-in for Minecraft's input constants: key types and the key codes the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_TAB = 258;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}

// Stand-in for Minecraft's chat formatting: the colours the mod gives its messages.
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555), GREEN(0x55FF55);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}

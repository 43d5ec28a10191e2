// Stand-in for Minecraft's font: measures text with a small desktop font, which GuiGraphics also draws with.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontRenderContext context = new FontRenderContext(null, true, true);

    public int width(String text) {
        return (int) Math.ceil(awtFont.getStringBounds(text, context).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public java.awt.Font awtFont() {
        return awtFont;
    }
}

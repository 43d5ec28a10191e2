// Stand-in for Minecraft's GUI drawing: paints fills, outlines, text and textures on an image, and records the text drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final int width;
    private final AffineTransform base;
    private final BufferedImage image;
    private final Graphics2D painter;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();

    /** An image of the GUI size times a pixel scale, so that small text stays legible. */
    public GuiGraphics(int width, int height, int pixelScale) {
        this.width = width;
        this.base = AffineTransform.getScaleInstance(pixelScale, pixelScale);
        // Paints into an in-memory image at pixel scale rather than into the game window.
        this.image = new BufferedImage(width * pixelScale, height * pixelScale, BufferedImage.TYPE_INT_ARGB);
        this.painter = image.createGraphics();
        painter.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    private Graphics2D at(int color) {
        AffineTransform transform = new AffineTransform(base);
        transform.concatenate(pose.last());
        painter.setTransform(transform);
        painter.setColor(new Color(color, true));
        return painter;
    }

    public int guiWidth() {
        return width;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        at(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // Records every string drawn for drawnText(); Minecraft keeps no such record.
        drawnText.add(text);
        int baseline = y + font.lineHeight - 2;
        if (dropShadow) {
            // The shadow is the colour at a quarter of its brightness, one pixel down and right.
            at((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2)).setFont(font.awtFont());
            painter.drawString(text, x + 1, baseline + 1);
        }
        at(color).setFont(font.awtFont());
        painter.drawString(text, x, baseline);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** Limits drawing to a rectangle in GUI coordinates until disabled. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        painter.setTransform(base);
        // Replaces any earlier clip instead of intersecting with it, and disableScissor clears
        // everything; Minecraft keeps a stack of nested scissor rectangles.
        painter.setClip(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void disableScissor() {
        painter.setClip(null);
    }

    /** Draws the part of a texture at u, v of the given size, from the texture file on the class path. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        String path = "/assets/" + texture.namespace() + "/" + texture.path();
        try (InputStream in = GuiGraphics.class.getResourceAsStream(path)) {
            if (in == null) {
                // A missing file throws here; Minecraft draws its missing-texture pattern instead.
                throw new IllegalStateException("Missing texture " + texture);
            }
            BufferedImage source = ImageIO.read(in);
            double scaleX = source.getWidth() / (double) textureWidth;
            double scaleY = source.getHeight() / (double) textureHeight;
            at(0xFFFFFFFF).drawImage(source, x, y, x + width, y + height, (int) (u * scaleX), (int) (v * scaleY),
                    (int) ((u + width) * scaleX), (int) ((v + height) * scaleY), null);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> drawnText() {
        return drawnText;
    }
}

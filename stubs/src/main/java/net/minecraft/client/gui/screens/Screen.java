// Stand-in for Minecraft's screen: size, font and client fields, and the hooks the client calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static boolean shiftDown;

    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Only sets the fields; Minecraft's version also clears widgets and calls the screen's own
     * init().
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
    }

    public Component getTitle() {
        return title;
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void renderTransparentBackground(GuiGraphics graphics) {
        // A flat fill; Minecraft draws a vertical gradient here.
        graphics.fill(0, 0, width, height, 0xA0101010);
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    /** The host holds shift down for the length of a shift click. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }
}

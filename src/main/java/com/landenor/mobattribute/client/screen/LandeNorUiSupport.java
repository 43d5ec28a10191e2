package com.landenor.mobattribute.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * Apoios visuais para as telas de alocacao.
 */
public final class LandeNorUiSupport {
    private LandeNorUiSupport() {
    }

    /**
     * Desenha um botao classico com estados normal, pressionado e bloqueado.
     *
     * SIDE EFFECTS: preenche retangulos e desenha texto centralizado no contexto grafico.
     */
    public static void drawButton(GuiGraphics graphics, Font font, int x, int y, int width, int height, String label,
            boolean enabled, boolean pressed) {
        // A pressed button is drawn one pixel lower.
        int offset = pressed ? 1 : 0;
        int fill = !enabled ? 0xFF999999 : pressed ? 0xFF9FD7AE : 0xFFE8E8E8;
        int border = enabled ? 0xFF555555 : 0xFF777777;
        graphics.fill(x, y + offset, x + width, y + height + offset, fill);
        graphics.renderOutline(x, y + offset, width, height, border);
        // The label is vertically centred for 8-pixel glyphs, but never closer than 2 pixels to
        // the top.
        graphics.drawString(font, label, x + (width - font.width(label)) / 2,
                y + offset + Math.max(2, (height - 8) / 2), enabled ? 0xFF202020 : 0xFF555555, false);
    }

    /**
     * Desenha texto escalado a partir da posicao indicada.
     */
    public static void drawScaledText(GuiGraphics graphics, Font font, String text, float x, float y, int color,
            float scale) {
        // Push and pop keep the scale and translation from leaking into later drawing.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0F);
        graphics.pose().scale(scale, scale, 1F);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Rola texto muito longo dentro de uma area limitada usando recorte nativo.
     *
     * Recebe fonte, texto, posicao, largura e relogio do mundo. Nao retorna valor.
     * PERFORMANCE: calcula uma iteracao com a largura completa do texto e renderiza apenas dois trechos.
     * SIDE EFFECTS: ativa e desativa o scissor do contexto grafico.
     */
    public static void drawMarquee(GuiGraphics graphics, Font font, String text, int x, int y, int width, int color,
            float scale, long ticks) {
        // A null or blank text draws nothing.
        if (text == null || text.isBlank()) {
            return;
        }
        // Width in unscaled font units. For example, 195 at scale 0.5 gives 390. The floor of 1
        // avoids a zero width at large scales.
        int logicalWidth = Math.max(1, (int) (width / scale));
        if (font.width(text) <= logicalWidth) {
            drawScaledText(graphics, font, text, x, y, color, scale);
            return;
        }

        String gap = "   ";
        int cycleWidth = font.width(text + gap);
        // Moves one pixel every 2 ticks and wraps after one text-plus-gap cycle.
        int offset = (int) ((ticks / 2L) % Math.max(1, cycleWidth));
        // The clip uses screen coordinates. Its height is ceil(9 x scale), but never less than 8
        // pixels.
        graphics.enableScissor(x, y, x + width, y + Math.max(8, (int) Math.ceil(9 * scale)));
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0F);
        graphics.pose().scale(scale, scale, 1F);
        graphics.drawString(font, text, -offset, 0, color, false);
        // A second copy one cycle to the right fills the gap as the first copy scrolls out.
        graphics.drawString(font, text, cycleWidth - offset, 0, color, false);
        graphics.pose().popPose();
        graphics.disableScissor();
    }

    /**
     * Toca o som de coleta de experiencia como clique de interface.
     *
     * Recebe a altura do som. Nao retorna valor e deve ser usado somente no cliente.
     */
    public static void playClick(float pitch) {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, pitch));
    }

    /**
     * Calcula se um ponto do mouse ficou contido em um retangulo.
     *
     * Retorna verdadeiro tambem quando a borda esquerda ou superior coincide.
     */
    public static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Right and bottom edges are excluded, so two touching rectangles never both match one
        // point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}

/*
 * Shows the stat sheet of one mob from a server snapshot and lets the player build an allocation
 * plan locally before sending it. Each "+" or "-" click changes only the `pending` map. Confirm
 * sends the positive entries in an `ApplyMobStatPlanPacket` and locks input until `updateSnapshot`
 * delivers a new snapshot or 60 ticks pass. While the screen is open, `tick` asks the server for a
 * fresh snapshot every 20 ticks, and `removed` sends one close packet. `render` and `mouseClicked`
 * compute the same panel offsets and row positions, so any layout change must be made in both.
 */
package com.landenor.mobattribute.client.screen;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.config.LandeNorClientConfig;
import com.landenor.mobattribute.data.MobStatType;
import com.landenor.mobattribute.network.ApplyMobStatPlanPacket;
import com.landenor.mobattribute.network.CloseMobStatScreenPacket;
import com.landenor.mobattribute.network.MobStatScreenSnapshotPacket;
import com.landenor.mobattribute.network.RequestMobStatSnapshotPacket;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Interface de modificacao de status de mobs.
 */
public final class MobStatScreen extends Screen {
    /**
     * The whole panel texture is drawn 1:1 at 256x222, so the image file is expected to have
     * exactly the panel size.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            LandeNorMobAttribute.MOD_ID,
            "textures/gui/mob_stats.png");
    private static final int PANEL_WIDTH = 256;
    private static final int PANEL_HEIGHT = 222;
    /**
     * Ticks between snapshot requests, about one second at the normal 20 ticks per second.
     */
    private static final int REFRESH_INTERVAL_TICKS = 20;

    /**
     * Restored by `onClose`, so leaving this screen goes back to the previous menu instead of
     * closing all menus.
     */
    private final Screen parent;
    /** Ultimo valor confirmado pelo servidor. */
    private MobStatScreenSnapshotPacket snapshot;
    /** Alteracoes locais ainda nao confirmadas. */
    private final EnumMap<MobStatType, Integer> pending = new EnumMap<>(MobStatType.class);

    /**
     * Counts up to `REFRESH_INTERVAL_TICKS` and is then reset after each request.
     */
    private int refreshTicks;
    /**
     * Row that was last raised with "+". It is highlighted while `pressedTicks` is above zero.
     */
    private MobStatType pressedStat;
    private int pressedTicks;
    /**
     * Blocks reset, confirm and the "+"/"-" buttons between sending a plan and getting an answer
     * or the 60-tick timeout.
     */
    private boolean awaitingConfirmation;
    private int awaitingTicks;
    /**
     * Makes sure `removed` sends the close packet at most once.
     */
    private boolean closeSent;

    /**
     * Cria a tela com o snapshot inicial recebido do servidor.
     *
     * Recebe a tela anterior para retornar sem fechar todos os menus do jogo.
     */
    public MobStatScreen(MobStatScreenSnapshotPacket snapshot, Screen parent) {
        super(Component.translatable("screen.landenor_mob_attribute.mob_stats"));
        this.snapshot = snapshot;
        this.parent = parent;
    }

    /**
     * Indica se o pacote pertence a esta sessao da tela.
     *
     * Recebe o identificador da sessao e da entidade. Retorna {@code true} quando ambos correspondem.
     */
    public boolean matches(UUID sessionId, UUID entityUuid) {
        // A packet must match both ids, so a reply for the same mob from an older session is not
        // treated as belonging to this one.
        return snapshot.sessionId().equals(sessionId) && snapshot.entityUuid().equals(entityUuid);
    }

    /**
     * Atualiza valores confirmados e encerra o bloqueio de confirmacao.
     *
     * Recebe o snapshot mais recente. Nao retorna valor.
     * SIDE EFFECTS: substitui o snapshot e, se aguardava confirmacao, limpa alteracoes locais pendentes.
     */
    public void updateSnapshot(MobStatScreenSnapshotPacket snapshot) {
        this.snapshot = snapshot;
        // While no plan is waiting, periodic refresh snapshots leave the local plan alone. Any
        // snapshot that arrives during the lock ends it and discards `pending`, including a
        // routine refresh reply.
        if (awaitingConfirmation) {
            pending.clear();
            awaitingConfirmation = false;
            awaitingTicks = 0;
        }
    }

    /**
     * Indica que a tela nao pausa o jogo.
     *
     * Retorna {@code false}.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Atualiza animacoes e solicita snapshots periódicos ao servidor.
     *
     * Nao recebe parametros e nao retorna valor.
     * SIDE EFFECTS: envia pedidos de atualizacao enquanto a tela esta aberta.
     */
    @Override
    public void tick() {
        // `pressedTicks` starts at 8 after a "+" click and reaches zero after eight ticks. The row
        // highlight lasts that long, and the "+" button looks pressed only while the counter is
        // above 4.
        if (pressedTicks > 0 && --pressedTicks == 0) {
            pressedStat = null;
        }
        // On timeout the lock is released but `pending` is kept, so the same plan can be confirmed
        // again.
        if (awaitingConfirmation && ++awaitingTicks >= 60) {
            awaitingConfirmation = false;
            awaitingTicks = 0;
        }
        // Polling goes on even while a plan is waiting, so it is usually the next refresh reply
        // that ends the lock.
        if (++refreshTicks >= REFRESH_INTERVAL_TICKS) {
            refreshTicks = 0;
            PacketDistributor.sendToServer(new RequestMobStatSnapshotPacket(
                    snapshot.sessionId(),
                    snapshot.entityUuid()));
        }
    }

    /**
     * Renderiza a ficha, valores temporarios e botoes de alteracao.
     *
     * Recebe o contexto grafico, posicao do mouse e frame parcial. Nao retorna valor.
     * SIDE EFFECTS: escreve textura, texto e retangulos na tela.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderTransparentBackground(graphics);
        // Integer division centers the panel. When the window is narrower than 256, `left` becomes
        // negative.
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;
        graphics.blit(TEXTURE, left, top, 0, 0, PANEL_WIDTH, PANEL_HEIGHT, PANEL_WIDTH, PANEL_HEIGHT);

        graphics.drawString(font, Component.translatable("screen.landenor_mob_attribute.mob_stats"), left + 10, top + 8, 0xFFFFCC55, false);
        button(graphics, left + 210, top + 7, 36, 13, Component.translatable("screen.landenor_mob_attribute.back").getString(), true, false);
        // The name scrolls with world game time. With no level the clock is 0, so a long name
        // stays still at its start.
        LandeNorUiSupport.drawMarquee(graphics, font, snapshot.displayName(), left + 10, top + 24, 195, 0xFF202020, 1F,
                minecraft.level == null ? 0L : minecraft.level.getGameTime());

        // A non-positive requirement means there is no next level, so the text shows the
        // translated max label instead of "xp/needed".
        String xp = snapshot.experienceForNextLevel() <= 0
                ? Component.translatable("screen.landenor_mob_attribute.max").getString()
                : snapshot.experience() + "/" + snapshot.experienceForNextLevel();
        graphics.drawString(font, Component.translatable(
                "screen.landenor_mob_attribute.progress",
                snapshot.level(),
                xp,
                availablePoints()),
                left + 10,
                top + 36,
                0xFF404040,
                false);

        header(graphics, "screen.landenor_mob_attribute.stat", left + 14, top + 50, 0.65F);
        header(graphics, "screen.landenor_mob_attribute.points", left + 91, top + 50, 0.75F);
        header(graphics, "screen.landenor_mob_attribute.iv", left + 134, top + 50, 0.75F);
        header(graphics, "screen.landenor_mob_attribute.bonus", left + 170, top + 50, 0.70F);

        MobStatType[] types = MobStatType.values();
        for (int index = 0; index < types.length; index++) {
            MobStatType type = types[index];
            MobStatScreenSnapshotPacket.StatSnapshot stat = snapshot.stat(type.getSerializedName());
            // Rows are 14 pixels high on a 15-pixel pitch. For example, index 3 starts at top+105.
            // `mouseClicked` uses the same formula for hit tests.
            int y = top + 60 + index * 15;
            // The recently raised row gets a green tint. Other rows alternate between light and
            // grey.
            int rowColor = type == pressedStat && pressedTicks > 0
                    ? 0xAA8FD8A8
                    : index % 2 == 0 ? 0x55FFFFFF : 0x33909090;
            graphics.fill(left + 10, y, left + 246, y + 14, rowColor);
            LandeNorUiSupport.drawScaledText(graphics, font,
                    Component.translatable(type.translationKey()).getString(),
                    left + 14, y + 3, 0xFF202020, 0.82F);

            int added = pending.getOrDefault(type, 0);
            // Preview only. For example, totalBonus 4.0 plus 3 pending points times increment 0.5
            // shows 5.50 before the server applies anything.
            double projected = stat.totalBonus() + added * stat.effectiveIncrement();
            double secondaryProjected = stat.secondaryTotal() + added * stat.secondaryIncrement();
            int detailColor = added > 0 ? 0xFF276B3B : 0xFF404040;
            // The permanent count includes the unconfirmed additions, so the player sees the value
            // as it would be after confirming.
            drawPointBreakdown(graphics, stat.allocation() + added, stat.temporaryPoints(), left + 87, y + 3,
                    28, detailColor);
            drawCenteredScaled(graphics, stat.iv() + "%", left + 121, y + 3, 38, 0xFF404040, 1F);
            drawCenteredScaled(graphics, formatBonus(type, projected, secondaryProjected), left + 160, y + 3, 45, detailColor, 0.78F);

            // These enabled flags only affect the look. `mouseClicked` checks the same point
            // conditions again itself.
            button(graphics, left + 207, y + 1, 16, 12, "-", added > 0 && !awaitingConfirmation, false);
            button(graphics, left + 226, y + 1, 16, 12, "+", availablePoints() > 0 && !awaitingConfirmation, type == pressedStat && pressedTicks > 4);
        }

        boolean hasPlan = pendingTotal() > 0;
        button(graphics, left + 137, top + 200, 50, 15, Component.translatable("screen.landenor_mob_attribute.reset").getString(), hasPlan && !awaitingConfirmation, false);
        button(graphics, left + 191, top + 200, 55, 15, Component.translatable(awaitingConfirmation
                ? "screen.landenor_mob_attribute.wait"
                : "screen.landenor_mob_attribute.confirm").getString(),
                hasPlan && !awaitingConfirmation, false);
    }

    /**
     * Trata cliques nos botoes da tela.
     *
     * Recebe posicao e botao indicado pelo toolkit. Retorna {@code true} quando a interacao e consumida.
     * SIDE EFFECTS: altera alocacao local, inicia bloqueio ou envia o pacote de plano.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Must stay identical to the offsets in `render`, or clicks will miss the drawn buttons.
        int left = (width - PANEL_WIDTH) / 2;
        int top = (height - PANEL_HEIGHT) / 2;

        // Back is tested before the lock check, so the screen can be left even while it waits for
        // confirmation.
        if (LandeNorUiSupport.inside(mouseX, mouseY, left + 210, top + 7, 36, 13)) {
            LandeNorUiSupport.playClick(0.95F);
            onClose();
            return true;
        }
        // During the lock every other click falls through to the base screen and changes nothing
        // here.
        if (awaitingConfirmation) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (LandeNorUiSupport.inside(mouseX, mouseY, left + 137, top + 200, 50, 15) && pendingTotal() > 0) {
            pending.clear();
            LandeNorUiSupport.playClick(0.85F);
            return true;
        }
        // Only values above zero are sent, keyed by serialized name. `LinkedHashMap` keeps them in
        // enum order.
        if (LandeNorUiSupport.inside(mouseX, mouseY, left + 191, top + 200, 55, 15) && pendingTotal() > 0) {
            awaitingConfirmation = true;
            awaitingTicks = 0;
            LandeNorUiSupport.playClick(1.25F);
            Map<String, Integer> additions = new LinkedHashMap<>();
            for (MobStatType type : MobStatType.values()) {
                int value = pending.getOrDefault(type, 0);
                if (value > 0) {
                    additions.put(type.getSerializedName(), value);
                }
            }
            PacketDistributor.sendToServer(new ApplyMobStatPlanPacket(
                    snapshot.sessionId(),
                    snapshot.entityUuid(),
                    additions));
            return true;
        }

        MobStatType[] types = MobStatType.values();
        for (int index = 0; index < types.length; index++) {
            int y = top + 60 + index * 15;
            MobStatType type = types[index];
            if (LandeNorUiSupport.inside(mouseX, mouseY, left + 207, y + 1, 16, 12)
                    && pending.getOrDefault(type, 0) > 0) {
                // With Shift held, one click removes 10, clamped at zero. For example, 4 pending
                // becomes 0. The zero entry stays in the map and does not change the totals.
                int step = hasShiftDown() ? 10 : 1;
                pending.computeIfPresent(type, (ignored, value) -> Math.max(0, value - step));
                LandeNorUiSupport.playClick(0.9F);
                return true;
            }
            if (LandeNorUiSupport.inside(mouseX, mouseY, left + 226, y + 1, 16, 12)
                    && availablePoints() > 0) {
                // The step is capped by the free points. For example, with 3 available, a Shift
                // click adds 3, not 10.
                int step = Math.min(hasShiftDown() ? 10 : 1, availablePoints());
                pending.merge(type, step, Integer::sum);
                pressedStat = type;
                pressedTicks = 8;
                LandeNorUiSupport.playClick(1.15F);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Retorna para a tela anterior.
     *
     * Nao recebe parametros e nao retorna valor.
     * SIDE EFFECTS: substitui a tela atual pela tela anterior.
     */
    @Override
    public void onClose() {
        // Switching to the parent screen makes the game call `removed` on this screen, and that
        // sends the close packet.
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Avisa o servidor que esta sessao deixou de ser exibida.
     *
     * Nao recebe parametros e nao retorna valor.
     * PERFORMANCE: envia no maximo um pacote de fechamento por instancia.
     */
    @Override
    public void removed() {
        // The flag stops repeated `removed` calls on this instance from sending more close
        // packets.
        if (!closeSent) {
            closeSent = true;
            PacketDistributor.sendToServer(new CloseMobStatScreenPacket(snapshot.sessionId(), snapshot.entityUuid()));
        }
        super.removed();
    }

    private void header(GuiGraphics graphics, String key, int x, int y, float scale) {
        LandeNorUiSupport.drawScaledText(graphics, font, Component.translatable(key).getString(), x, y, 0xFF555555, scale);
    }

    /**
     * Total of all planned points across stats. Zero means there is nothing to reset or confirm.
     */
    private int pendingTotal() {
        return pending.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Clamped at zero. For example, if a new snapshot reports 5 unspent points while 7 are
     * planned, 0 is shown and "+" is disabled.
     */
    private int availablePoints() {
        return Math.max(0, snapshot.unspentPoints() - pendingTotal());
    }

    private static String formatBonus(MobStatType type, double primary, double secondary) {
        // REGEN shows two values, the secondary one first and then the primary as a percentage,
        // such as "+1.00+2.50%".
        if (type == MobStatType.REGEN) {
            return "+" + format(secondary) + "+" + format(primary) + "%";
        }
        // Armor and armor penetration are shown as flat numbers. All other stats get a percent
        // sign.
        String suffix = type == MobStatType.ARMOR || type == MobStatType.ARMOR_PENETRATION
                ? ""
                : "%";
        return "+" + format(primary) + suffix;
    }

    private static String format(double value) {
        // `Locale.ROOT` keeps a dot as the decimal separator whatever the client language is.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private void button(GuiGraphics graphics, int x, int y, int width, int height, String label, boolean enabled, boolean pressed) {
        LandeNorUiSupport.drawButton(graphics, font, x, y, width, height, label, enabled, pressed);
    }

    private void drawCenteredScaled(GuiGraphics graphics, String text, int x, int y, int width, int color, float scale) {
        // The width is scaled first, so the text is centered by its drawn size and not by its
        // unscaled size.
        float textWidth = font.width(text) * scale;
        LandeNorUiSupport.drawScaledText(graphics, font, text, x + (width - textWidth) / 2F, y, color, scale);
    }

    private void drawPointBreakdown(GuiGraphics graphics, int allocated, int temporary, int x, int y, int width,
            int allocatedColor) {
        // Without temporary points, a single number is drawn at full size in the given color.
        if (temporary <= 0) {
            drawCenteredScaled(graphics, String.valueOf(allocated), x, y, width, allocatedColor, 1F);
            return;
        }

        String permanentText = Integer.toString(allocated);
        String temporaryText = " +" + temporary;
        float scale = 0.82F;
        float permanentWidth = font.width(permanentText) * scale;
        float temporaryWidth = font.width(temporaryText) * scale;
        // Both parts are centered together at 0.82 scale. The temporary part follows right after
        // the permanent one, in the color from the client config.
        float start = x + (width - permanentWidth - temporaryWidth) / 2F;
        LandeNorUiSupport.drawScaledText(graphics, font, permanentText, start, y, allocatedColor, scale);
        LandeNorUiSupport.drawScaledText(graphics, font, temporaryText, start + permanentWidth, y,
                LandeNorClientConfig.temporaryPointColor(), scale);
    }
}

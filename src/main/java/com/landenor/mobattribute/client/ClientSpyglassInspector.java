/*
 * Shows a HUD panel of a mob's stats while the player looks through a spyglass. Each client tick
 * picks the living entity under the crosshair and sends the server an inspect request for it at a
 * configured interval. accept stores a reply only while it still matches the tracked entity by id
 * and UUID, and the render hook draws the stored snapshot. Shared static fields hold the target,
 * snapshot, snapshot age and request cooldown. clear resets them whenever the overlay is off, the
 * spyglass is not in use, no target is found or the player logs out.
 */
package com.landenor.mobattribute.client;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.config.LandeNorClientConfig;
import com.landenor.mobattribute.network.SpyglassInspectRequestPacket;
import com.landenor.mobattribute.network.SpyglassMobSnapshotPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = LandeNorMobAttribute.MOD_ID, value = Dist.CLIENT)
public final class ClientSpyglassInspector {
    /**
     * Ray length in blocks for the target search; a block hit can shorten it.
     */
    private static final double CLIENT_SCAN_RANGE = 256.0D;

    /**
     * Last accepted server reply for the current target; null until one arrives or after it
     * expires.
     */
    private static SpyglassMobSnapshotPacket snapshot;
    /**
     * Entity id of the current target; -1 marks no target.
     */
    private static int targetId = -1;
    /**
     * Ticks left before the next request; a value of zero or below triggers a send.
     */
    private static int requestCooldown;
    /**
     * Ticks since the snapshot was last accepted, used to expire it.
     */
    private static int snapshotAge;
    /**
     * When true, stat lines show IV percentages instead of values; clear leaves it untouched, so
     * the choice persists across spyglass uses.
     */
    private static boolean ivMode;

    private ClientSpyglassInspector() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Any failed condition drops all target and snapshot state: overlay disabled, no player or
        // world, or not currently scoping a spyglass.
        if (!LandeNorClientConfig.SPYGLASS_OVERLAY_ENABLED.get() || minecraft.player == null
                || minecraft.level == null || !minecraft.player.isUsingItem()
                || !minecraft.player.getUseItem().is(Items.SPYGLASS)) {
            clear();
            // Presses made while not scoping are dropped, so they cannot flip the mode on the next use.
            while (LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.consumeClick()) {
                // discard
            }
            return;
        }

        // Each queued press flips the mode once, so two presses in the same tick cancel out.
        while (LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.consumeClick()) {
            ivMode = !ivMode;
        }

        LivingEntity target = findTarget(minecraft);
        if (target == null) {
            clear();
            return;
        }
        // Switching targets discards the old snapshot and zeroes the cooldown, so a request for
        // the new target goes out this same tick.
        if (target.getId() != targetId) {
            targetId = target.getId();
            snapshot = null;
            requestCooldown = 0;
        }
        // Drop a snapshot that has not been refreshed for three request intervals
        if (snapshot != null && ++snapshotAge > LandeNorClientConfig.SPYGLASS_REQUEST_INTERVAL_TICKS.get() * 3) {
            snapshot = null;
        }
        // The check reads the value before the decrement, so a cooldown reset to N yields a
        // request every N+1 ticks; for example, an interval of 10 sends every 11 ticks.
        if (requestCooldown-- <= 0) {
            PacketDistributor.sendToServer(new SpyglassInspectRequestPacket(targetId));
            requestCooldown = LandeNorClientConfig.SPYGLASS_REQUEST_INTERVAL_TICKS.get();
        }
    }

    /**
     * Called with a server reply; it is ignored unless the player is still scoping and the reply's
     * entity id is the current target.
     */
    public static void accept(SpyglassMobSnapshotPacket incoming) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.isUsingItem()
                || !minecraft.player.getUseItem().is(Items.SPYGLASS)
                || incoming.entityId() != targetId) {
            return;
        }
        Entity current = minecraft.level == null ? null : minecraft.level.getEntity(incoming.entityId());
        // The reply is kept only if the entity loaded under that id has the reply's UUID; if no
        // entity with that id is loaded, the reply is dropped.
        if (current != null && current.getUUID().equals(incoming.entityUuid())) {
            snapshot = incoming;
            snapshotAge = 0;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Draws only a snapshot for the current target, and only while the spyglass is still in
        // use.
        if (snapshot == null || snapshot.entityId() != targetId) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.isUsingItem()
                || !minecraft.player.getUseItem().is(Items.SPYGLASS)) {
            return;
        }
        draw(event.getGuiGraphics(), minecraft, snapshot);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * First clips against block colliders, ignoring fluids, to cut the ray short at the first
     * block, so mobs behind walls are not found. It then searches entities along that segment
     * inside the player's box swept along it and inflated by 1. Only living, alive, pickable
     * entities other than the player qualify.
     */
    private static LivingEntity findTarget(Minecraft minecraft) {
        Vec3 start = minecraft.player.getEyePosition();
        Vec3 rawEnd = start.add(minecraft.player.getViewVector(1.0F).scale(CLIENT_SCAN_RANGE));
        BlockHitResult blockHit = minecraft.level.clip(new ClipContext(
                start, rawEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? rawEnd : blockHit.getLocation();
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                minecraft.player, start, end,
                minecraft.player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D),
                entity -> entity instanceof LivingEntity living && living.isAlive()
                        && entity != minecraft.player && entity.isPickable(),
                start.distanceToSqr(end));
        return entityHit != null && entityHit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * The panel is anchored to the right edge. Its width is the widest line plus 16 px, and its
     * height is four header lines plus one per stat plus 10. For example, a font line height of 9
     * gives 11 per line, so 5 stats give 4*11+5*11+10 = 109 px.
     */
    private static void draw(GuiGraphics graphics, Minecraft minecraft, SpyglassMobSnapshotPacket data) {
        int lineHeight = minecraft.font.lineHeight + 2;
        Component title = Component.literal(data.displayName());
        Component level = Component.translatable("overlay.landenor_mob_attribute.level", data.level());
        Component health = Component.translatable("overlay.landenor_mob_attribute.health",
                String.format(Locale.ROOT, "%.1f", data.health()),
                String.format(Locale.ROOT, "%.1f", data.maxHealth()));
        Component mode = Component.translatable(ivMode
                ? "overlay.landenor_mob_attribute.mode_iv"
                : "overlay.landenor_mob_attribute.mode_stats",
                LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.getTranslatedKeyMessage());
        int width = Math.max(Math.max(minecraft.font.width(title), minecraft.font.width(level)),
                Math.max(minecraft.font.width(health), minecraft.font.width(mode)));
        for (SpyglassMobSnapshotPacket.StatRow row : data.stats()) {
            width = Math.max(width, minecraft.font.width(statLine(row, ivMode)));
        }
        width += 16;
        int height = 4 * lineHeight + data.stats().size() * lineHeight + 10;
        int x = graphics.guiWidth() - LandeNorClientConfig.SPYGLASS_X_OFFSET.get() - width;
        int y = LandeNorClientConfig.SPYGLASS_Y_OFFSET.get();
        // Opacity in 0..1 is scaled to a 0-255 alpha in the top byte over black; for example, 0.5
        // rounds to 128, giving 0x80000000.
        int alpha = (int) Math.round(LandeNorClientConfig.SPYGLASS_BACKGROUND_OPACITY.get() * 255.0D);
        graphics.fill(x, y, x + width, y + height, alpha << 24);

        int textX = x + 8;
        int textY = y + 5;
        graphics.drawString(minecraft.font, title, textX, textY, LandeNorClientConfig.spyglassTitleColor(), true);
        textY += lineHeight;
        graphics.drawString(minecraft.font, level, textX, textY, LandeNorClientConfig.spyglassTitleColor(), true);
        textY += lineHeight;
        graphics.drawString(minecraft.font, health, textX, textY, LandeNorClientConfig.spyglassTextColor(), true);
        textY += lineHeight;
        graphics.drawString(minecraft.font, mode, textX, textY, LandeNorClientConfig.spyglassTextColor(), true);
        textY += lineHeight;
        for (SpyglassMobSnapshotPacket.StatRow row : data.stats()) {
            // In IV mode, rows at or above the configured threshold use the perfect-IV color;
            // value mode always uses the plain text color.
            int color = ivMode && row.iv() >= LandeNorClientConfig.SPYGLASS_PERFECT_IV_THRESHOLD.get()
                    ? LandeNorClientConfig.spyglassPerfectIvColor()
                    : LandeNorClientConfig.spyglassTextColor();
            graphics.drawString(minecraft.font, statLine(row, ivMode), textX, textY, color, true);
            textY += lineHeight;
        }
    }

    private static Component statLine(SpyglassMobSnapshotPacket.StatRow row, boolean showIv) {
        // IV mode shows the raw IV number with a "% IV" suffix, while value mode shows the
        // server's preformatted string.
        String value = showIv ? row.iv() + "% IV" : row.value();
        return Component.translatable("overlay.landenor_mob_attribute.stat_line",
                Component.translatableWithFallback(row.translationKey(), row.fallbackLabel()), value);
    }

    private static void clear() {
        snapshot = null;
        targetId = -1;
        requestCooldown = 0;
        snapshotAge = 0;
    }
}

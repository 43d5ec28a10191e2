/*
 * Lets a client ask the server to inspect a living entity by its network id, and answers with a
 * SpyglassMobSnapshotPacket built from LandeNorMobStatsApi. The handler checks server state rather
 * than trusting the request. The sender must be using a spyglass, and the entity must exist in the
 * sender's level, be alive and eligible, be within the configured range of the eye, and be in line
 * of sight. Only then is the target initialized and its display stats mapped to rows, with every
 * string clipped to the lengths the snapshot codec writes.
 */
package com.landenor.mobattribute.network;

import com.landenor.mobattribute.api.LandeNorMobStatsApi;
import com.landenor.mobattribute.api.StatDisplayEntry;
import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.data.MobStatType;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-to-server request to inspect an entity, identified by its network id. */
public record SpyglassInspectRequestPacket(int entityId)
        implements CustomPacketPayload {
    public static final Type<SpyglassInspectRequestPacket> TYPE =
            ModNetworking.type("spyglass_inspect_request");
    public static final StreamCodec<RegistryFriendlyByteBuf, SpyglassInspectRequestPacket> CODEC =
            ModNetworking.codec(SpyglassInspectRequestPacket::encode, SpyglassInspectRequestPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(SpyglassInspectRequestPacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.entityId);
    }

    private static SpyglassInspectRequestPacket decode(FriendlyByteBuf buffer) {
        return new SpyglassInspectRequestPacket(buffer.readVarInt());
    }

    public static void handle(SpyglassInspectRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The spyglass check uses the server's view of the player, so the request is ignored
            // unless a spyglass is actually in use there.
            if (!player.isUsingItem() || !player.getUseItem().is(Items.SPYGLASS)) return;
            Entity found = player.serverLevel().getEntity(packet.entityId);
            if (!(found instanceof LivingEntity target) || !target.isAlive()
                    || !LandeNorMobStatsApi.isEligible(target)) return;
            double range = LandeNorConfig.SPYGLASS_INSPECT_RANGE.get();
            // Squared distances are compared, which avoids a square root. With a range of 16 the
            // limit is 256, so a target whose box centre is 17 blocks from the eye (289) is
            // rejected.
            if (player.getEyePosition().distanceToSqr(target.getBoundingBox().getCenter())
                    > range * range || !player.hasLineOfSight(target)) return;
            // Initialization comes before level and displayStats are read for the reply.
            LandeNorMobStatsApi.initialize(target);
            List<SpyglassMobSnapshotPacket.StatRow> rows = LandeNorMobStatsApi.displayStats(target).stream()
                    .map(entry -> row(target, entry)).toList();
            PacketDistributor.sendToPlayer(player, new SpyglassMobSnapshotPacket(target.getId(),
                    target.getUUID(), safe(target.getDisplayName().getString(), 128),
                    LandeNorMobStatsApi.level(target), target.getHealth(), target.getMaxHealth(), rows));
        });
    }

    private static SpyglassMobSnapshotPacket.StatRow row(
            LivingEntity target, StatDisplayEntry entry) {
        // A stat id that bySerializedName does not recognise gets an iv of 0 instead of failing,
        // so such display entries still produce a row.
        int iv = MobStatType.bySerializedName(entry.id())
                .map(type -> LandeNorMobStatsApi.iv(target, type)).orElse(0);
        return new SpyglassMobSnapshotPacket.StatRow(
                safe(entry.id(), 64), safe(entry.translationKey(), 128),
                safe(entry.fallbackLabel(), 128), safe(entry.formattedValue(), 128), iv);
    }

    /**
     * Null becomes the empty string and longer text is cut to maximumLength chars. The limits
     * match the writeUtf caps in SpyglassMobSnapshotPacket, whose encoder throws on a string
     * longer than its cap.
     */
    private static String safe(String value, int maximumLength) {
        if (value == null) return "";
        return value.length() <= maximumLength ? value : value.substring(0, maximumLength);
    }
}

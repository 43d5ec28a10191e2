/*
 * Carries a session id and an entity UUID from client to server and passes both to
 * MobStatScreenSessions.refresh for the sending player. The handler itself validates neither id.
 */
package com.landenor.mobattribute.network;

import com.landenor.mobattribute.screen.MobStatScreenSessions;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-to-server request to refresh an open mob stat screen session. */
public record RequestMobStatSnapshotPacket(UUID sessionId, UUID entityUuid)
        implements CustomPacketPayload {
    public static final Type<RequestMobStatSnapshotPacket> TYPE =
            ModNetworking.type("request_mob_stat_snapshot");
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestMobStatSnapshotPacket> CODEC =
            ModNetworking.codec(RequestMobStatSnapshotPacket::encode, RequestMobStatSnapshotPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order must match decode, which reads sessionId first and entityUuid second. Swapping
     * one side would silently exchange the two ids, since both are plain UUIDs.
     */
    private static void encode(RequestMobStatSnapshotPacket packet, FriendlyByteBuf buffer) {
        buffer.writeUUID(packet.sessionId);
        buffer.writeUUID(packet.entityUuid);
    }

    private static RequestMobStatSnapshotPacket decode(FriendlyByteBuf buffer) {
        return new RequestMobStatSnapshotPacket(buffer.readUUID(), buffer.readUUID());
    }

    public static void handle(RequestMobStatSnapshotPacket packet, IPayloadContext context) {
        // enqueueWork moves the refresh off the network thread onto the main game thread. A packet
        // whose context player is not a ServerPlayer is dropped without a reply.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                MobStatScreenSessions.refresh(player, packet.sessionId, packet.entityUuid);
            }
        });
    }
}

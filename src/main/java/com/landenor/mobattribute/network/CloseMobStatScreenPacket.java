/*
 * Client-to-server payload telling the server that a stat screen has closed, carrying the session
 * and entity UUIDs. It writes just those two UUIDs in order. On the main thread it passes them,
 * with the sending ServerPlayer, to MobStatScreenSessions.close.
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

public record CloseMobStatScreenPacket(UUID sessionId, UUID entityUuid) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CloseMobStatScreenPacket> TYPE =
            ModNetworking.type("close_mob_stat_screen");

    public static final StreamCodec<RegistryFriendlyByteBuf, CloseMobStatScreenPacket> CODEC =
            ModNetworking.codec(CloseMobStatScreenPacket::encode, CloseMobStatScreenPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(CloseMobStatScreenPacket packet, FriendlyByteBuf buffer) {
        // The write order must match decode: session id first, then the entity UUID.
        buffer.writeUUID(packet.sessionId);
        buffer.writeUUID(packet.entityUuid);
    }

    private static CloseMobStatScreenPacket decode(FriendlyByteBuf buffer) {
        // Arguments evaluate left to right, so the first UUID read becomes sessionId.
        return new CloseMobStatScreenPacket(buffer.readUUID(), buffer.readUUID());
    }

    public static void handle(CloseMobStatScreenPacket packet, IPayloadContext context) {
        // Queued onto the main thread; senders that are not a ServerPlayer are ignored.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                MobStatScreenSessions.close(player, packet.sessionId, packet.entityUuid);
            }
        });
    }
}

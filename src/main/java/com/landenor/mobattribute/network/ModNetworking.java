/*
 * Registers the mod's six custom payloads with NeoForge and provides the helpers that each packet
 * uses to build its type id and stream codec. Two payloads go from server to client and four go
 * from client to server, each registered with its codec and static handler. Client and server must
 * pass the same protocol version string to the registrar for these payloads to be accepted.
 */
package com.landenor.mobattribute.network;

import com.landenor.mobattribute.LandeNorMobAttribute;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    /**
     * Any change to a packet's wire layout needs this string bumped, so sides with different
     * layouts are refused.
     */
    private static final String PROTOCOL_VERSION = "9";

    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // All six registrations share this registrar and therefore the same version.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // playToClient payloads are sent by the server, and their handlers run on the receiving
        // client.
        registrar.playToClient(
                MobStatScreenSnapshotPacket.TYPE,
                MobStatScreenSnapshotPacket.CODEC,
                MobStatScreenSnapshotPacket::handle
        );
        registrar.playToClient(
                SpyglassMobSnapshotPacket.TYPE,
                SpyglassMobSnapshotPacket.CODEC,
                SpyglassMobSnapshotPacket::handle
        );
        // playToServer payloads are received from clients and handled on the server.
        registrar.playToServer(
                RequestMobStatSnapshotPacket.TYPE,
                RequestMobStatSnapshotPacket.CODEC,
                RequestMobStatSnapshotPacket::handle
        );
        registrar.playToServer(
                ApplyMobStatPlanPacket.TYPE,
                ApplyMobStatPlanPacket.CODEC,
                ApplyMobStatPlanPacket::handle
        );
        registrar.playToServer(
                CloseMobStatScreenPacket.TYPE,
                CloseMobStatScreenPacket.CODEC,
                CloseMobStatScreenPacket::handle
        );
        registrar.playToServer(
                SpyglassInspectRequestPacket.TYPE,
                SpyglassInspectRequestPacket.CODEC,
                SpyglassInspectRequestPacket::handle
        );
    }

    /**
     * Every payload id lives in the landenor_mob_attribute namespace, so each path must be unique
     * among these packets.
     */
    public static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(LandeNorMobAttribute.MOD_ID, path));
    }

    /**
     * Adapts a (packet, buffer) encoder and a buffer-reading decoder into a StreamCodec.
     */
    public static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> codec(
            BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder
    ) {
        // StreamCodec.of expects the encoder as (buffer, value), so the arguments are swapped
        // here.
        return StreamCodec.of((buffer, value) -> encoder.accept(value, buffer), decoder::apply);
    }
}

/*
 * Client-to-server payload carrying a player's planned point additions from the stat screen,
 * tagged with session and entity UUIDs. Construction caps the list at 16 entries, encode writes
 * negative amounts as 0, and decode rejects a count above 16 before reading any entry. On the
 * server the handler queues the plan onto the main thread and passes it to
 * MobStatScreenSessions.apply when the sender is a ServerPlayer.
 */
package com.landenor.mobattribute.network;

import com.landenor.mobattribute.screen.MobStatScreenSessions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ApplyMobStatPlanPacket(
        UUID sessionId,
        UUID entityUuid,
        List<StatAddition> additions
) implements CustomPacketPayload {
    /**
     * Upper bound on additions, enforced both when building a packet and when decoding.
     */
    private static final int MAX_STATS = 16;

    public static final CustomPacketPayload.Type<ApplyMobStatPlanPacket> TYPE =
            ModNetworking.type("apply_mob_stat_plan");

    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyMobStatPlanPacket> CODEC =
            ModNetworking.codec(ApplyMobStatPlanPacket::encode, ApplyMobStatPlanPacket::decode);

    public ApplyMobStatPlanPacket {
        // Null becomes empty; longer lists are cut to their first 16 entries and copied into an
        // immutable list.
        additions = additions == null ? List.of() : List.copyOf(additions.subList(0, Math.min(MAX_STATS, additions.size())));
    }

    /**
     * Builds additions from a stat-id-to-amount map in the map's iteration order; entries past 16
     * are dropped by the canonical constructor.
     */
    public ApplyMobStatPlanPacket(UUID sessionId, UUID entityUuid, Map<String, Integer> rawAdditions) {
        this(
                sessionId,
                entityUuid,
                rawAdditions.entrySet().stream()
                        .map(entry -> new StatAddition(entry.getKey(), entry.getValue()))
                        .toList()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(ApplyMobStatPlanPacket packet, FriendlyByteBuf buffer) {
        buffer.writeUUID(packet.sessionId);
        buffer.writeUUID(packet.entityUuid);
        buffer.writeVarInt(packet.additions.size());
        for (StatAddition addition : packet.additions) {
            // Stat ids are limited to 32 characters, and negative amounts are written as 0.
            buffer.writeUtf(addition.statId, 32);
            buffer.writeVarInt(Math.max(0, addition.amount));
        }
    }

    private static ApplyMobStatPlanPacket decode(FriendlyByteBuf buffer) {
        UUID sessionId = buffer.readUUID();
        UUID entityUuid = buffer.readUUID();
        int count = buffer.readVarInt();
        // A count outside 0..16 throws, failing the decode before any entry is read or the list is
        // sized.
        if (count < 0 || count > MAX_STATS) {
            throw new IllegalArgumentException("Invalid mob stat plan count: " + count);
        }

        List<StatAddition> additions = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            additions.add(new StatAddition(buffer.readUtf(32), buffer.readVarInt()));
        }

        return new ApplyMobStatPlanPacket(sessionId, entityUuid, additions);
    }

    public static void handle(ApplyMobStatPlanPacket packet, IPayloadContext context) {
        // enqueueWork moves the apply onto the main thread; senders that are not a ServerPlayer
        // are ignored.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                MobStatScreenSessions.apply(player, packet.sessionId, packet.entityUuid, packet.additions);
            }
        });
    }

    public record StatAddition(String statId, int amount) {
        public StatAddition {
            // A null stat id is stored as an empty string, so encode never receives null.
            statId = statId == null ? "" : statId;
        }
    }
}

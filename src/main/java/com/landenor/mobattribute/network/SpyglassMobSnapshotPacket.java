/*
 * Server-to-client reply describing one inspected entity: ids, display name, level, health and up
 * to MAX_STATS stat rows, which the client hands to ClientSpyglassInspector. Encode and decode
 * mirror each other field by field, with strings capped at 64 or 128 chars and the row count
 * bounded on both sides.
 */
package com.landenor.mobattribute.network;

import com.landenor.mobattribute.client.ClientSpyglassInspector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Read-only live-entity snapshot for spyglass inspection; carries no entity side effects. */
public record SpyglassMobSnapshotPacket(
        int entityId, UUID entityUuid, String displayName, int level,
        float health, float maxHealth, List<SpyglassMobSnapshotPacket.StatRow> stats
) implements CustomPacketPayload {
    /**
     * Encode truncates to this many rows and decode rejects a larger count, so a packet built with
     * 40 rows sends only the first 32.
     */
    private static final int MAX_STATS = 32;

    public SpyglassMobSnapshotPacket {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach the packet. It throws on a null list or a null row.
        stats = List.copyOf(stats);
    }

    public static final Type<SpyglassMobSnapshotPacket> TYPE =
            ModNetworking.type("spyglass_mob_snapshot");
    public static final StreamCodec<RegistryFriendlyByteBuf, SpyglassMobSnapshotPacket> CODEC =
            ModNetworking.codec(SpyglassMobSnapshotPacket::encode, SpyglassMobSnapshotPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(SpyglassMobSnapshotPacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.entityId);
        buffer.writeUUID(packet.entityUuid);
        buffer.writeUtf(packet.displayName, 128);
        buffer.writeVarInt(packet.level);
        buffer.writeFloat(packet.health);
        buffer.writeFloat(packet.maxHealth);
        // The same min bounds both the written count and the loop, so the count always matches the
        // rows that follow it.
        buffer.writeVarInt(Math.min(packet.stats.size(), MAX_STATS));
        for (int i = 0; i < Math.min(packet.stats.size(), MAX_STATS); i++) packet.stats.get(i).encode(buffer);
    }

    private static SpyglassMobSnapshotPacket decode(FriendlyByteBuf buffer) {
        int entityId = buffer.readVarInt();
        UUID uuid = buffer.readUUID();
        String name = buffer.readUtf(128);
        int level = buffer.readVarInt();
        float health = buffer.readFloat();
        float maxHealth = buffer.readFloat();
        int size = buffer.readVarInt();
        // A negative or oversized count fails decoding before the list is allocated, so the size
        // passed to ArrayList stays within 0..32.
        if (size < 0 || size > MAX_STATS) throw new IllegalArgumentException(
                "Invalid spyglass stat count: " + size);
        List<StatRow> rows = new ArrayList<>(size);
        for (int i = 0; i < size; i++) rows.add(StatRow.decode(buffer));
        return new SpyglassMobSnapshotPacket(
                entityId, uuid, name, level, health, maxHealth, rows);
    }

    public static void handle(SpyglassMobSnapshotPacket packet, IPayloadContext context) {
        // Handing the packet to ClientSpyglassInspector is deferred to the client main thread.
        context.enqueueWork(() -> ClientSpyglassInspector.accept(packet));
    }

    public record StatRow(
            String id, String translationKey, String fallbackLabel, String value, int iv
    ) {
        /**
         * Field order and length caps must match StatRow.decode, which reads id, translation key,
         * fallback label, value, then iv.
         */
        private void encode(FriendlyByteBuf buffer) {
            buffer.writeUtf(id, 64);
            buffer.writeUtf(translationKey, 128);
            buffer.writeUtf(fallbackLabel, 128);
            buffer.writeUtf(value, 128);
            buffer.writeVarInt(iv);
        }

        private static StatRow decode(FriendlyByteBuf buffer) {
            // An iv read as negative is raised to 0, so decoded rows never hold a negative iv.
            return new StatRow(
                    buffer.readUtf(64), buffer.readUtf(128), buffer.readUtf(128),
                    buffer.readUtf(128), Math.max(0, buffer.readVarInt()));
        }
    }
}

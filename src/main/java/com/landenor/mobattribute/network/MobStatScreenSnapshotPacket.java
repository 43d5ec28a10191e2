/*
 * Server-to-client payload describing one mob for the stat screen. It carries a flag saying
 * whether to open the screen or refresh it, along with the mob's identity, name, level progress,
 * unspent points and per-stat figures. Construction trims the name to 128 characters and the stat
 * list to 16 entries. Encode and decode share one fixed field order, and the client handler passes
 * the packet to ClientMobStatScreens.openOrUpdate on the main thread.
 */
package com.landenor.mobattribute.network;

import com.landenor.mobattribute.client.ClientMobStatScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record MobStatScreenSnapshotPacket(
        UUID sessionId,
        boolean openScreen,
        int entityId,
        UUID entityUuid,
        String displayName,
        int level,
        int experience,
        int experienceForNextLevel,
        int unspentPoints,
        List<StatSnapshot> stats
) implements CustomPacketPayload {
    /**
     * Cap on stat entries, enforced both on construction and when decoding.
     */
    private static final int MAX_STATS = 16;

    public static final CustomPacketPayload.Type<MobStatScreenSnapshotPacket> TYPE =
            ModNetworking.type("mob_stat_screen_snapshot");

    public static final StreamCodec<RegistryFriendlyByteBuf, MobStatScreenSnapshotPacket> CODEC =
            ModNetworking.codec(MobStatScreenSnapshotPacket::encode, MobStatScreenSnapshotPacket::decode);

    public MobStatScreenSnapshotPacket {
        // Trimmed to 128 characters to match the writeUtf limit in encode, which throws on longer
        // strings.
        displayName = displayName == null ? "" : displayName.substring(0, Math.min(128, displayName.length()));
        // Null becomes empty; more than 16 entries are cut to the first 16 and copied into an
        // immutable list.
        stats = stats == null ? List.of() : List.copyOf(stats.subList(0, Math.min(MAX_STATS, stats.size())));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The write order is the wire format: decode must read the same fields in the same order, with
     * each stat sent as an id, three varints and four doubles.
     */
    private static void encode(MobStatScreenSnapshotPacket packet, FriendlyByteBuf buffer) {
        buffer.writeUUID(packet.sessionId);
        buffer.writeBoolean(packet.openScreen);
        buffer.writeVarInt(packet.entityId);
        buffer.writeUUID(packet.entityUuid);
        buffer.writeUtf(packet.displayName, 128);
        buffer.writeVarInt(packet.level);
        buffer.writeVarInt(packet.experience);
        buffer.writeVarInt(packet.experienceForNextLevel);
        buffer.writeVarInt(packet.unspentPoints);
        buffer.writeVarInt(packet.stats.size());

        for (StatSnapshot stat : packet.stats) {
            buffer.writeUtf(stat.statId, 32);
            buffer.writeVarInt(stat.allocation);
            buffer.writeVarInt(stat.temporaryPoints);
            buffer.writeVarInt(stat.iv);
            buffer.writeDouble(stat.effectiveIncrement);
            buffer.writeDouble(stat.totalBonus);
            buffer.writeDouble(stat.secondaryIncrement);
            buffer.writeDouble(stat.secondaryTotal);
        }
    }

    private static MobStatScreenSnapshotPacket decode(FriendlyByteBuf buffer) {
        UUID sessionId = buffer.readUUID();
        boolean openScreen = buffer.readBoolean();
        int entityId = buffer.readVarInt();
        UUID entityUuid = buffer.readUUID();
        String displayName = buffer.readUtf(128);
        int level = buffer.readVarInt();
        int experience = buffer.readVarInt();
        int experienceForNextLevel = buffer.readVarInt();
        int unspentPoints = buffer.readVarInt();
        int count = buffer.readVarInt();
        // A count outside 0..16 throws before any entry is read.
        if (count < 0 || count > MAX_STATS) {
            throw new IllegalArgumentException("Invalid mob stat snapshot count: " + count);
        }

        List<StatSnapshot> stats = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // Constructor arguments evaluate left to right, matching the encode order of id,
            // allocation, temporaryPoints and iv, followed by the four doubles.
            stats.add(new StatSnapshot(
                    buffer.readUtf(32),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble()
            ));
        }

        return new MobStatScreenSnapshotPacket(
                sessionId,
                openScreen,
                entityId,
                entityUuid,
                displayName,
                level,
                experience,
                experienceForNextLevel,
                unspentPoints,
                stats
        );
    }

    public static void handle(MobStatScreenSnapshotPacket packet, IPayloadContext context) {
        // Runs on the client main thread, where screens can be opened.
        context.enqueueWork(() -> ClientMobStatScreens.openOrUpdate(packet));
    }

    /**
     * Linear search by id, where duplicates return the first match; an unknown id yields a zeroed
     * snapshot with that id, so callers never get null.
     */
    public StatSnapshot stat(String id) {
        return stats.stream()
                .filter(value -> value.statId.equals(id))
                .findFirst()
                .orElse(new StatSnapshot(id, 0, 0, 0, 0.0D, 0.0D, 0.0D, 0.0D));
    }

    public record StatSnapshot(
            String statId,
            int allocation,
            int temporaryPoints,
            int iv,
            double effectiveIncrement,
            double totalBonus,
            double secondaryIncrement,
            double secondaryTotal
    ) {
        public StatSnapshot {
            // A null id becomes empty and the three integer counts are floored at 0; the double
            // fields are kept as given.
            statId = statId == null ? "" : statId;
            allocation = Math.max(0, allocation);
            temporaryPoints = Math.max(0, temporaryPoints);
            iv = Math.max(0, iv);
        }
    }
}

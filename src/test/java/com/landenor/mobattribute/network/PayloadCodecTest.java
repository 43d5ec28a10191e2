/*
 * Tests the stream codecs of the mod's network payloads. Each payload is encoded into a fresh
 * buffer, decoded, and must equal the original with no bytes left over. Further tests check three
 * things: payload constructors cut lists to their caps (16 additions, 16 stat snapshots, 32
 * spyglass rows), a decoded list count one above a cap throws, and strings and amounts are clamped
 * or rejected at their wire limits.
 */
package com.landenor.mobattribute.network;

import static org.junit.jupiter.api.Assertions.*;

import com.landenor.mobattribute.network.ApplyMobStatPlanPacket.StatAddition;
import com.landenor.mobattribute.network.MobStatScreenSnapshotPacket.StatSnapshot;
import com.landenor.mobattribute.network.SpyglassMobSnapshotPacket.StatRow;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static final UUID U1 = UUID.randomUUID();
    private static final UUID U2 = UUID.randomUUID();

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T packet) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, packet);
        buffer.flip();
        T decoded = codec.decode(buffer);
        // Fails if decode leaves some of the encoded bytes unread.
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }

    private static <T> void assertRoundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T packet) {
        assertEquals(packet, roundTrip(codec, packet));
    }

    private static StatSnapshot stat(String id) {
        return new StatSnapshot(id, 3, 4, 55, 1.25, 3.75, 0.5, -2.0);
    }

    private static MobStatScreenSnapshotPacket snapshot(String name, List<StatSnapshot> stats) {
        return new MobStatScreenSnapshotPacket(U1, true, 42, U2, name, 7, 130, 200, 9, stats);
    }

    private static StatRow row(int index) {
        return new StatRow("id" + index, "key" + index, "label" + index, "+" + index, index);
    }

    /** Decoding a count above the limit must throw. */
    private static void assertCountRejected(StreamCodec<RegistryFriendlyByteBuf, ?> codec,
            Consumer<RegistryFriendlyByteBuf> header, int count, Consumer<RegistryFriendlyByteBuf> entry) {
        // Writes the header fields by hand, then a count and that many well-formed entries, so the
        // count is the only thing the decoder can object to.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        header.accept(buffer);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            entry.accept(buffer);
        }
        buffer.flip();
        assertThrows(IllegalArgumentException.class, () -> codec.decode(buffer));
    }

    @Test
    void everyPayloadSurvivesARoundTrip() {
        assertRoundTrip(ApplyMobStatPlanPacket.CODEC, new ApplyMobStatPlanPacket(U1, U2,
                List.of(new StatAddition("attack", 3), new StatAddition("hp", 300))));
        assertRoundTrip(CloseMobStatScreenPacket.CODEC, new CloseMobStatScreenPacket(U1, U2));
        assertRoundTrip(RequestMobStatSnapshotPacket.CODEC, new RequestMobStatSnapshotPacket(U1, U2));
        assertRoundTrip(SpyglassInspectRequestPacket.CODEC, new SpyglassInspectRequestPacket(70_000));
        assertRoundTrip(MobStatScreenSnapshotPacket.CODEC,
                snapshot("Zombie", List.of(stat("attack"), stat("regen"))));
        assertRoundTrip(SpyglassMobSnapshotPacket.CODEC,
                new SpyglassMobSnapshotPacket(42, U2, "Zombie", 7, 12.5F, 30F, List.of(row(1), row(2))));
    }

    @Test
    void listsAreCappedAndLargerDecodedCountsRejected() {
        List<StatAddition> additions = IntStream.range(0, 20).mapToObj(i -> new StatAddition("s" + i, i)).toList();
        // The constructor itself keeps the first 16 of 20 additions, before any encoding.
        assertEquals(additions.subList(0, 16), new ApplyMobStatPlanPacket(U1, U2, additions).additions());
        List<StatSnapshot> stats = IntStream.range(0, 20).mapToObj(i -> stat("s" + i)).toList();
        assertEquals(stats.subList(0, 16), snapshot("Zombie", stats).stats());
        List<StatRow> rows = IntStream.range(0, 40).mapToObj(PayloadCodecTest::row).toList();
        SpyglassMobSnapshotPacket spyglass = new SpyglassMobSnapshotPacket(1, U2, "Cow", 1, 1F, 1F, rows);
        // Spyglass rows are capped at 32, checked here after a full round trip.
        assertEquals(rows.subList(0, 32), roundTrip(SpyglassMobSnapshotPacket.CODEC, spyglass).stats());

        // 17 is one over the 16-addition cap; each entry is an id string of at most 32 characters,
        // then a VarInt amount.
        assertCountRejected(ApplyMobStatPlanPacket.CODEC, buffer -> {
            buffer.writeUUID(U1);
            buffer.writeUUID(U2);
        }, 17, buffer -> {
            buffer.writeUtf("hp", 32);
            buffer.writeVarInt(1);
        });
        // Header fields follow the constructor's argument order, with the name limited to 128
        // characters; each of the 17 entries is an id, three VarInts and four doubles.
        assertCountRejected(MobStatScreenSnapshotPacket.CODEC, buffer -> {
            buffer.writeUUID(U1);
            buffer.writeBoolean(true);
            buffer.writeVarInt(42);
            buffer.writeUUID(U2);
            buffer.writeUtf("Zombie", 128);
            List.of(7, 130, 200, 9).forEach(buffer::writeVarInt);
        }, 17, buffer -> {
            buffer.writeUtf("hp", 32);
            List.of(3, 4, 55).forEach(buffer::writeVarInt);
            List.of(1.0, 2.0, 3.0, 4.0).forEach(buffer::writeDouble);
        });
        // 33 is one over the 32-row cap; each row is four strings of at most 64 characters, then a
        // VarInt.
        assertCountRejected(SpyglassMobSnapshotPacket.CODEC, buffer -> {
            buffer.writeVarInt(1);
            buffer.writeUUID(U2);
            buffer.writeUtf("Cow", 128);
            buffer.writeVarInt(1);
            buffer.writeFloat(1F);
            buffer.writeFloat(1F);
        }, 33, buffer -> {
            List.of("id", "key", "label", "+1").forEach(text -> buffer.writeUtf(text, 64));
            buffer.writeVarInt(5);
        });
    }

    @Test
    void stringsAndAmountsStayWithinTheWireLimits() {
        String name = "n".repeat(200);
        // A 200-character name comes back cut to its first 128 characters.
        assertEquals(name.substring(0, 128),
                roundTrip(MobStatScreenSnapshotPacket.CODEC, snapshot(name, List.of())).displayName());
        String id32 = "i".repeat(32);
        ApplyMobStatPlanPacket plan = new ApplyMobStatPlanPacket(U1, U2,
                List.of(new StatAddition(id32, -5), new StatAddition("hp", Integer.MIN_VALUE)));
        // Negative amounts, even Integer.MIN_VALUE, come back as 0, and a 32-character id is still
        // accepted.
        assertEquals(List.of(new StatAddition(id32, 0), new StatAddition("hp", 0)),
                roundTrip(ApplyMobStatPlanPacket.CODEC, plan).additions());
        ApplyMobStatPlanPacket tooLong = new ApplyMobStatPlanPacket(U1, U2,
                List.of(new StatAddition(id32 + "i", 1)));
        // A 33-character id is over the limit and encoding throws instead of truncating, unlike
        // the display name.
        assertThrows(IllegalArgumentException.class,
                () -> ApplyMobStatPlanPacket.CODEC.encode(new RegistryFriendlyByteBuf(), tooLong));
    }
}

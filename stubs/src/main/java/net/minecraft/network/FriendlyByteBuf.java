// Stand-in for Minecraft's packet buffer: writes and reads UUIDs, VarInts, strings and numbers over bytes.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    /** Switches the buffer from writing to reading what was written. */
    public FriendlyByteBuf flip() {
        // Copies the bytes written so far, so later writes are not seen; Minecraft's buffer needs
        // no flip.
        reading = ByteBuffer.wrap(written.toByteArray());
        return this;
    }

    public int readableBytes() {
        return reading == null ? written.size() : reading.remaining();
    }

    private void write(ByteBuffer bytes) {
        written.write(bytes.array(), 0, bytes.capacity());
    }

    public void writeUUID(UUID value) {
        write(ByteBuffer.allocate(16).putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits()));
    }

    public UUID readUUID() {
        return new UUID(reading.getLong(), reading.getLong());
    }

    public void writeVarInt(int value) {
        // Seven bits a byte, low bits first; the high bit says another byte follows.
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = reading.get();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public void writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            // Throws IllegalArgumentException where Minecraft throws EncoderException, which also
            // checks the encoded byte length.
            throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        written.write(bytes, 0, bytes.length);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3 || length > reading.remaining()) {
            // Throws IllegalArgumentException; Minecraft's buffer throws Netty's DecoderException
            // for these cases.
            throw new IllegalArgumentException("Invalid string byte length " + length);
        }
        byte[] bytes = new byte[length];
        reading.get(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public void writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return reading.get() != 0;
    }

    public void writeDouble(double value) {
        write(ByteBuffer.allocate(8).putDouble(value));
    }

    public double readDouble() {
        return reading.getDouble();
    }

    public void writeFloat(float value) {
        write(ByteBuffer.allocate(4).putFloat(value));
    }

    public float readFloat() {
        return reading.getFloat();
    }
}

// Stand-in for Minecraft's NBT tag type ids.
package net.minecraft.nbt;

public final class Tag {
    public static final int TAG_BYTE = 1;
    public static final int TAG_INT = 3;
    public static final int TAG_COMPOUND = 10;

    private Tag() {
    }
}

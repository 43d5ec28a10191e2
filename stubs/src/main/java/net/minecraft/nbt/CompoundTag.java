// Stand-in for Minecraft's compound NBT tag: named bytes (booleans), ints and nested compounds.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public int getInt(String key) {
        // Only an int entry reads; Minecraft also reads byte, short and other numeric tags here.
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Byte value && value != 0;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** A missing or non-compound entry reads as a new empty compound that is not stored. */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public boolean contains(String key, int type) {
        // Needs an exact type id; Minecraft also accepts its any-numeric id here.
        return typeOf(values.get(key)) == type;
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) {
            return Tag.TAG_BYTE;
        }
        if (value instanceof Integer) {
            return Tag.TAG_INT;
        }
        return value instanceof CompoundTag ? Tag.TAG_COMPOUND : 0;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':')
                .append(value).append(value instanceof Byte ? "b" : ""));
        return text.append('}').toString();
    }
}

// Stand-in for Minecraft's holder: a reference to a registered value.
package net.minecraft.core;

public record Holder<T>(String name, T value) {
    @Override
    public String toString() {
        return name;
    }
}

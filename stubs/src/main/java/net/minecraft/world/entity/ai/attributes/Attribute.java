// Stand-in for Minecraft's attribute: a named value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;

    protected Attribute(String name) {
        this.name = name;
    }

    /** Keeps a computed value inside what the attribute allows. */
    public double sanitizeValue(double value) {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft's ranged attribute: values are held between a minimum and a writable maximum.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    public double maxValue;

    public RangedAttribute(String name, double minValue, double maxValue) {
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }
}

// Stand-in for Minecraft's attributes: the four the mod modifies, with the stand-in's own ceilings.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = holder("max_health", 1.0, 1024.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = holder("attack_damage", 0.0, 2048.0);
    public static final Holder<Attribute> ARMOR = holder("armor", 0.0, 30.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = holder("movement_speed", 0.0, 1024.0);

    private Attributes() {
    }

    private static Holder<Attribute> holder(String name, double min, double max) {
        return new Holder<>("minecraft:" + name, new RangedAttribute(name, min, max));
    }
}

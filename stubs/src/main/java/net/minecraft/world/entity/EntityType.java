// Stand-in for Minecraft's entity types: the ones the console can summon, each with its size and base attributes.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public final class EntityType {
    /** A negative base value means the type has no such attribute. */
    public static final EntityType ZOMBIE = register("zombie", "Zombie", 0.6F, 1.95F,
            new double[] {20, 3, 2, 0.23}, level -> new LivingEntity(EntityType.ZOMBIE, level));
    public static final EntityType COW = register("cow", "Cow", 0.9F, 1.4F,
            new double[] {10, -1, 0, 0.2}, level -> new LivingEntity(EntityType.COW, level));
    public static final EntityType ARMOR_STAND = register("armor_stand", "Armor Stand", 0.5F, 1.975F,
            new double[] {20, -1, 0, 0.7}, ArmorStand::new);
    public static final EntityType ENDER_DRAGON = register("ender_dragon", "Ender Dragon", 16.0F, 8.0F,
            new double[] {200, 10, 0, 0.7}, EnderDragon::new);
    public static final EntityType WITHER = register("wither", "Wither", 0.9F, 3.5F,
            new double[] {300, 8, 4, 0.6}, WitherBoss::new);
    public static final EntityType PLAYER = register("player", "Player", 0.6F, 1.8F,
            new double[] {20, 1, 0, 0.1}, null);

    private final String displayName;
    private final float width;
    private final float height;
    private final double[] baseAttributes;
    private final Function<Level, LivingEntity> factory;

    private EntityType(String displayName, float width, float height, double[] baseAttributes,
                       Function<Level, LivingEntity> factory) {
        this.displayName = displayName;
        this.width = width;
        this.height = height;
        this.baseAttributes = baseAttributes;
        this.factory = factory;
    }

    private static EntityType register(String path, String displayName, float width, float height,
                                       double[] baseAttributes, Function<Level, LivingEntity> factory) {
        EntityType type = new EntityType(displayName, width, height, baseAttributes, factory);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse(path), type);
        return type;
    }

    /** A new entity of this type, not yet in any level; null for the player, whom only the host adds. */
    public LivingEntity create(Level level) {
        return factory == null ? null : factory.apply(level);
    }

    public String displayName() {
        return displayName;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /** Max health, attack damage, armor and movement speed, in that order. */
    public double[] baseAttributes() {
        return baseAttributes;
    }
}

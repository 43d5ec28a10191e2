// Stand-in for Minecraft's entity: id, UUID, type, level, position, box, view, random source and persistent data.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public int tickCount;
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private final Random random = new Random();
    private Vec3 position = Vec3.ZERO;
    private Vec3 view = new Vec3(0, 0, 1);
    private boolean removed;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public EntityType getType() {
        return type;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isAlive() {
        return !removed;
    }

    /**
     * Any entity not yet removed is pickable here, whereas Minecraft's base entity returns false
     * and only subclasses such as living entities return true.
     */
    public boolean isPickable() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }

    public Component getDisplayName() {
        return Component.literal(type.displayName());
    }

    public Random getRandom() {
        return random;
    }

    public double getX() {
        return position.x();
    }

    public double getY() {
        return position.y();
    }

    public double getZ() {
        return position.z();
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ()));
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public Vec3 getEyePosition() {
        return position.add(new Vec3(0, getBbHeight() * 0.85, 0));
    }

    /**
     * partialTick is ignored and the view set by lookAt comes back unchanged, while Minecraft
     * works the view out from the entity's rotation at that partial tick.
     */
    public Vec3 getViewVector(float partialTick) {
        return view;
    }

    /** Turns the entity to look at a point. */
    public void lookAt(Vec3 target) {
        view = target.subtract(getEyePosition()).normalize();
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }
}

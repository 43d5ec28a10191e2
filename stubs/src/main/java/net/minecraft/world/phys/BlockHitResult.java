// Stand-in for Minecraft's block hit result; the stand-in world has no blocks, so rays miss.
package net.minecraft.world.phys;

public final class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}

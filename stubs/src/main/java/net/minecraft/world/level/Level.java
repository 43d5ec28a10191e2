// Stand-in for Minecraft's level: a dimension holding entities, with a game clock and no blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

import standin.StandInGame;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("dimension", "overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("dimension", "the_nether");
    public static final ResourceKey<Level> END = ResourceKey.create("dimension", "the_end");

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The stand-in runs client and server in one world, owned by the server. */
    public boolean isClientSide() {
        return false;
    }

    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * There is no duplicate check, so an entity added twice is listed twice, while Minecraft
     * refuses a UUID that is already present.
     */
    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** No blocks stand in the way, so every ray misses. */
    public BlockHitResult clip(ClipContext context) {
        return new BlockHitResult(context.to(), true);
    }

    public long getGameTime() {
        return gameTime;
    }

    public void advanceTime() {
        gameTime++;
    }

    /**
     * The except player is ignored, while Minecraft sends the sound to nearby players other than
     * that one.
     */
    public void playSound(Player except, BlockPos pos, ResourceLocation sound, SoundSource source, float volume,
                          float pitch) {
        StandInGame.say(String.format(java.util.Locale.ROOT, "[sound] %s at %d %d %d (%s, volume %.2f, pitch %.2f)",
                sound, pos.x(), pos.y(), pos.z(), source, volume, pitch));
    }
}

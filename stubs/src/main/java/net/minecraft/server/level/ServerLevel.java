// Stand-in for Minecraft's server level: finds entities by UUID and sends particles, printed by the host.
package net.minecraft.server.level;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import standin.StandInGame;

public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public Entity getEntity(UUID uuid) {
        return getEntities().stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public int sendParticles(ResourceLocation particle, double x, double y, double z, int count,
                             double xSpread, double ySpread, double zSpread, double speed) {
        StandInGame.say(String.format(Locale.ROOT, "[particles] %d x %s at %.2f %.2f %.2f (spread %.2f %.2f %.2f, speed %.2f)",
                count, particle, x, y, z, xSpread, ySpread, zSpread, speed));
        // Returns the particle count; Minecraft returns how many players the packet reached.
        return count;
    }
}

// Stand-in for Minecraft's server player: a player on the server, with a permission level.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, int permissionLevel) {
        super(level);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public int permissionLevel() {
        return permissionLevel;
    }
}

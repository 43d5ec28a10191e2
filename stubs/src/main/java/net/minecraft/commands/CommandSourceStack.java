// Stand-in for Minecraft's command source: who runs a command, with what permission, and where feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.StandInGame;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return player.permissionLevel() >= level;
    }

    public ServerPlayer getEntity() {
        return player;
    }

    public MinecraftServer getServer() {
        return player.server;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // Prints the message and ignores broadcastToOps; Minecraft can also tell other operators.
        StandInGame.say("[command] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        StandInGame.say("[command failed] " + message.getString());
    }
}

package com.landenor.mobattribute;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;

import standin.StandInGame;

/**
 * Boots the stand-in game once per test JVM, the way the console does, and puts back what a test
 * changed: config values, the open screen, scoping, the held item and the summoned entities.
 */
public abstract class StandInTestBase {
    protected static final StandInGame GAME = StandInGame.boot();

    private final Deque<Runnable> restore = new ArrayDeque<>();

    /** Sets a config value as the console does; it goes back to its old value after the test. */
    protected void config(String type, String path, String value) {
        String old = String.valueOf(GAME.configValue(type, path).get());
        restore.push(() -> GAME.config(type, path, old));
        GAME.config(type, path, value);
    }

    protected LivingEntity summon(String type) {
        return GAME.summon(type, "overworld", null);
    }

    /** The lines the host printed since the last call. */
    protected List<String> log() {
        return StandInGame.takeLog();
    }

    @AfterEach
    void restoreGame() {
        restore.forEach(Runnable::run);
        restore.clear();
        Minecraft.getInstance().setScreen(null);
        GAME.player().stopUsingItem();
        GAME.player().setMainHandItem(ItemStack.EMPTY);
        // One tick hands on what is still in flight, so nothing reaches the next test.
        GAME.tick(1);
        for (ServerLevel level : GAME.server().getAllLevels()) {
            level.getEntities().removeIf(entity -> !(entity instanceof Player));
        }
        StandInGame.takeLog();
    }
}

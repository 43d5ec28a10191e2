/*
 * Exercises the stat screen sessions end to end in the test game. The player opens a session on a
 * zombie, and the client screen receives a snapshot carrying a session token. Apply, refresh and
 * close calls are then checked against that token and the mob's UUID. Outcomes are read from the
 * mob's attack allocation and from the "Points N" text the screen draws after a tick. The tests
 * cover wrong tokens or mobs, range per access mode, expiry after 1200 silent ticks, refresh
 * spacing, and closes carrying a replaced token.
 */
package com.landenor.mobattribute.screen;

import static com.landenor.mobattribute.data.MobStatType.ATTACK;
import static org.junit.jupiter.api.Assertions.*;

import com.landenor.mobattribute.StandInTestBase;
import com.landenor.mobattribute.api.AccessMode;
import com.landenor.mobattribute.client.screen.MobStatScreen;
import com.landenor.mobattribute.data.MobStatData;
import com.landenor.mobattribute.network.ApplyMobStatPlanPacket.StatAddition;
import com.landenor.mobattribute.network.MobStatScreenSnapshotPacket;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class MobStatScreenSessionsTest extends StandInTestBase {
    private static final List<StatAddition> PLAN = List.of(new StatAddition("attack", 1));
    private final ServerPlayer player = GAME.player();
    private LivingEntity mob;
    private UUID token;

    private void open(AccessMode mode) throws Exception {
        // The mob and its 5 points are created once per test, so a second open reuses the same
        // zombie.
        if (mob == null) {
            mob = summon("minecraft:zombie");
            MobStatData.grantUnspentPoints(mob, 5);
        }
        assertTrue(MobStatScreenSessions.open(player, mob, mode));
        // One tick lets the snapshot reach the client screen before its token is read.
        GAME.tick(1);
        // The token reaches only the client screen; the test speaks as that client.
        Field snapshot = MobStatScreen.class.getDeclaredField("snapshot");
        snapshot.setAccessible(true);
        token = ((MobStatScreenSnapshotPacket) snapshot.get(Minecraft.getInstance().screen)).sessionId();
    }

    /** Whether one attack point applied with the session's token is spent. */
    private boolean applied() {
        // Counts as applied only if attack rose by exactly one; a refused plan leaves it
        // unchanged.
        int before = MobStatData.getAllocation(mob, ATTACK);
        MobStatScreenSessions.apply(player, token, mob.getUUID(), PLAN);
        return MobStatData.getAllocation(mob, ATTACK) == before + 1;
    }

    /** The unspent points the client screen shows. */
    private int shownPoints() {
        // Joins every drawn string and takes the first number after "Points".
        var matcher = Pattern.compile("Points (\\d+)").matcher(String.join("|", GAME.render().drawnText()));
        assertTrue(matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    @Test
    void wrongTokenOrMobDoesNothingAndKeepsTheSession() throws Exception {
        open(AccessMode.NEARBY);
        int shown = shownPoints();
        int attack = MobStatData.getAllocation(mob, ATTACK);
        // Granted after the screen was drawn, so any refresh that went through would show 3 more.
        MobStatData.grantUnspentPoints(mob, 3);
        // Each of these four calls mismatches either the token or the mob UUID.
        MobStatScreenSessions.refresh(player, UUID.randomUUID(), mob.getUUID());
        MobStatScreenSessions.refresh(player, token, UUID.randomUUID());
        MobStatScreenSessions.apply(player, UUID.randomUUID(), mob.getUUID(), PLAN);
        MobStatScreenSessions.apply(player, token, UUID.randomUUID(), PLAN);
        GAME.tick(1);
        assertEquals(shown, shownPoints());
        assertEquals(attack, MobStatData.getAllocation(mob, ATTACK));
        assertTrue(applied());
        GAME.tick(1);
        // 3 granted minus the 1 just spent gives shown + 2, so a successful apply also sends a
        // fresh snapshot.
        assertEquals(shown + 2, shownPoints());
    }

    @Test
    void nearbySessionEndsOutOfRangeButRemoteOneDoesNot() throws Exception {
        open(AccessMode.NEARBY);
        // Applying at z 40 fails, and moving back to z 3 still fails, so the out-of-range attempt
        // ended the session rather than only being refused.
        mob.setPos(0, 64, 40);
        assertFalse(applied());
        mob.setPos(0, 64, 3);
        assertFalse(applied());
        open(AccessMode.REMOTE);
        // A REMOTE session on the same mob still applies at z 400.
        mob.setPos(0, 64, 400);
        assertTrue(applied());
    }

    @Test
    void sessionExpiresAfter1200TicksWithoutRefresh() throws Exception {
        open(AccessMode.NEARBY);
        // A client gone silent: no close, no refreshes.
        Minecraft.getInstance().screen = null;
        GAME.tick(1199);
        assertTrue(applied());
        // Each successful apply restarts the clock, so every wait counts from the last apply: 1200
        // ticks still pass, 1201 do not.
        GAME.tick(1200);
        assertTrue(applied());
        GAME.tick(1201);
        assertFalse(applied());
    }

    @Test
    void refreshesAreTenTicksApart() throws Exception {
        open(AccessMode.NEARBY);
        int shown = shownPoints();
        MobStatData.grantUnspentPoints(mob, 1);
        // The first refresh goes through at once.
        MobStatScreenSessions.refresh(player, token, mob.getUUID());
        GAME.tick(1);
        assertEquals(shown + 1, shownPoints());
        MobStatData.grantUnspentPoints(mob, 1);
        GAME.tick(8);
        // Only nine ticks after the first refresh (1 plus 8), so this one is ignored and the
        // screen stays at shown + 1.
        MobStatScreenSessions.refresh(player, token, mob.getUUID());
        GAME.tick(1);
        assertEquals(shown + 1, shownPoints());
        // Now ten ticks apart, this refresh goes through.
        MobStatScreenSessions.refresh(player, token, mob.getUUID());
        GAME.tick(1);
        assertEquals(shown + 2, shownPoints());
    }

    @Test
    void closeWithAStaleTokenLeavesTheCurrentSession() throws Exception {
        open(AccessMode.NEARBY);
        UUID stale = token;
        // Reopening replaces the screen, whose removal sends a close with the old token.
        open(AccessMode.NEARBY);
        assertNotEquals(stale, token);
        GAME.tick(1);
        // A close with the replaced token, or with the current token but another mob, leaves the
        // session open.
        MobStatScreenSessions.close(player, stale, mob.getUUID());
        MobStatScreenSessions.close(player, token, UUID.randomUUID());
        assertTrue(applied());
        // Only the current token together with the right mob ends it.
        MobStatScreenSessions.close(player, token, mob.getUUID());
        assertFalse(applied());
    }
}

/*
 * Keeps at most one stat-screen session per player on the server, so that refresh, apply and close
 * requests from the client can be checked against the token and mob issued when the screen was
 * opened. open checks access, initializes the mob, sweeps expired sessions, stores a new session
 * and sends a snapshot that authorizes the screen. refresh and apply revalidate through
 * validSession and findEntity, extend the session's lifetime and resend a snapshot. All timing
 * uses overworld game ticks, and opening again replaces the player's earlier session.
 */
package com.landenor.mobattribute.screen;

import com.landenor.mobattribute.api.AccessMode;
import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.data.MobLevelData;
import com.landenor.mobattribute.data.MobStatData;
import com.landenor.mobattribute.data.MobStatType;
import com.landenor.mobattribute.network.ApplyMobStatPlanPacket;
import com.landenor.mobattribute.network.MobStatScreenSnapshotPacket;
import com.landenor.mobattribute.rules.StatStateRules;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MobStatScreenSessions {
    /**
     * 20 * 60 = 1200 ticks, one minute at the standard 20 ticks per second. Each open, refresh or
     * apply resets expiry to the current tick plus this.
     */
    private static final long SESSION_LIFETIME_TICKS = 20L * 60L;
    /**
     * Minimum gap, in ticks, between two refreshes that are actually served.
     */
    private static final long REFRESH_COOLDOWN_TICKS = 10L;

    /**
     * Keyed by player UUID, so a new open overwrites the old entry and any request carrying the
     * old token stops matching.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private MobStatScreenSessions() {
    }

    /**
     * Returns false and stores nothing if any check fails. On success the snapshot is sent with
     * authorizeOpen set to true.
     */
    public static boolean open(ServerPlayer player, LivingEntity mob, AccessMode accessMode) {
        if (player == null || mob == null || accessMode == null
                || !mob.isAlive()
                || mob.level().isClientSide()
                || !MobAttributeService.isEligible(mob)
                || !accessAllowed(player, mob, accessMode)) {
            return false;
        }
        MobAttributeService.initialize(mob);
        long now = gameTime(player);
        // Expired entries are otherwise dropped only when their own player sends a request or
        // closes, so each open sweeps the sessions of every player.
        SESSIONS.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
        // The last argument sets nextRefreshAt to now, so a refresh is allowed straight away.
        Session session = new Session(
                UUID.randomUUID(),
                mob.getUUID(),
                mob.level().dimension(),
                accessMode,
                now + SESSION_LIFETIME_TICKS,
                now);
        SESSIONS.put(player.getUUID(), session);
        sendSnapshot(player, mob, session, true);
        return true;
    }

    /**
     * Requests inside the cooldown are dropped silently. For example, after an open at tick 100, a
     * refresh at tick 105 is served and moves nextRefreshAt to 115, so a refresh at tick 110 is
     * ignored.
     */
    public static void refresh(ServerPlayer player, UUID sessionId, UUID mobId) {
        Session session = validSession(player, sessionId, mobId);
        if (session == null) {
            return;
        }
        long now = gameTime(player);
        if (now < session.nextRefreshAt) {
            return;
        }
        // validSession already checked the entity, but the mob itself is needed here for the
        // snapshot.
        LivingEntity mob = findEntity(player, session);
        if (mob == null) {
            SESSIONS.remove(player.getUUID());
            return;
        }
        session.nextRefreshAt = now + REFRESH_COOLDOWN_TICKS;
        session.expiresAt = now + SESSION_LIFETIME_TICKS;
        sendSnapshot(player, mob, session, false);
    }

    /**
     * Not limited by the refresh cooldown, but it restarts the cooldown. A snapshot is sent
     * whether or not the plan is accepted, so the client always sees the real state.
     */
    public static void apply(ServerPlayer player,
                             UUID sessionId,
                             UUID mobId,
                             List<ApplyMobStatPlanPacket.StatAddition> requested) {
        Session session = validSession(player, sessionId, mobId);
        if (session == null) {
            return;
        }
        LivingEntity mob = findEntity(player, session);
        if (mob == null) {
            SESSIONS.remove(player.getUUID());
            return;
        }
        EnumMap<MobStatType, Integer> plan = decodePlan(requested);
        // If decoding fails, plan is null and the short-circuit means applyUpgradePlan is never
        // called.
        boolean applied = plan != null && MobStatData.applyUpgradePlan(mob, plan);
        if (!applied) {
            // The true flag shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable("message.landenor_mob_attribute.plan_rejected")
                    .withStyle(ChatFormatting.RED), true);
        }
        long now = gameTime(player);
        session.expiresAt = now + SESSION_LIFETIME_TICKS;
        session.nextRefreshAt = now + REFRESH_COOLDOWN_TICKS;
        sendSnapshot(player, mob, session, false);
    }

    /**
     * Removes the session only when both the token and the mob match, so a late close from an
     * earlier screen cannot end a newer session.
     */
    public static void close(ServerPlayer player, UUID sessionId, UUID mobId) {
        if (player == null || sessionId == null || mobId == null) {
            return;
        }
        Session current = SESSIONS.get(player.getUUID());
        if (current != null && current.token.equals(sessionId) && current.mobId.equals(mobId)) {
            SESSIONS.remove(player.getUUID());
        }
    }

    /**
     * Removes the session without any token check.
     */
    public static void close(UUID playerId) {
        if (playerId != null) {
            SESSIONS.remove(playerId);
        }
    }

    /**
     * Returns null for a missing, expired or mismatched session. Only an expired session is
     * removed, so a packet with the wrong token leaves the current session in place. A session
     * whose mob can no longer be found or reached is also removed.
     */
    private static Session validSession(ServerPlayer player, UUID sessionId, UUID mobId) {
        if (player == null || sessionId == null || mobId == null) {
            return null;
        }
        Session session = SESSIONS.get(player.getUUID());
        long now = gameTime(player);
        // The > test keeps a session valid on the exact expiresAt tick, which matches the < test
        // used by the sweep in open.
        if (session == null
                || now > session.expiresAt
                || !session.token.equals(sessionId)
                || !session.mobId.equals(mobId)) {
            if (session != null && now > session.expiresAt) {
                SESSIONS.remove(player.getUUID());
            }
            return null;
        }
        if (findEntity(player, session) == null) {
            SESSIONS.remove(player.getUUID());
            return null;
        }
        return session;
    }

    private static LivingEntity findEntity(ServerPlayer player, Session session) {
        // Uses the dimension recorded at open, so a mob that has moved to another dimension is not
        // found.
        ServerLevel level = player.server.getLevel(session.dimension);
        if (level == null) {
            return null;
        }
        Entity entity = level.getEntity(session.mobId);
        // Access is checked again on every request, so a nearby session ends once the player
        // leaves range or changes dimension.
        if (!(entity instanceof LivingEntity mob)
                || !mob.isAlive()
                || !MobAttributeService.isEligible(mob)
                || !accessAllowed(player, mob, session.accessMode)) {
            return null;
        }
        return mob;
    }

    /**
     * REMOTE skips every check. Otherwise the player and mob must share a dimension and be within
     * range, compared as squared distances. For example, a range of 8 gives 64, so a mob 7 blocks
     * away (49) is allowed.
     */
    private static boolean accessAllowed(ServerPlayer player, LivingEntity mob, AccessMode mode) {
        if (mode == AccessMode.REMOTE) {
            return true;
        }
        if (!player.level().dimension().equals(mob.level().dimension())) {
            return false;
        }
        double range = LandeNorConfig.STAT_SCREEN_NEARBY_RANGE.get();
        return player.distanceToSqr(mob) <= range * range;
    }

    /**
     * A null list is passed on to decodeSerialized as null. The result is a new EnumMap copy of
     * the accepted plan, or null if the plan is rejected.
     */
    static EnumMap<MobStatType, Integer> decodePlan(List<ApplyMobStatPlanPacket.StatAddition> requested) {
        List<StatStateRules.SerializedAddition> entries = requested == null ? null : requested.stream()
                .map(entry -> new StatStateRules.SerializedAddition(entry.statId(), entry.amount()))
                .toList();
        StatStateRules.DecodeResult result = StatStateRules.decodeSerialized(entries);
        return result.accepted() ? new EnumMap<>(result.plan()) : null;
    }

    /**
     * Builds one StatSnapshot per MobStatType, in enum order. The two flat regeneration values are
     * filled only for REGEN and are 0.0 for every other stat.
     */
    private static void sendSnapshot(ServerPlayer player, LivingEntity mob, Session session, boolean authorizeOpen) {
        int level = MobLevelData.getLevel(mob);
        List<MobStatScreenSnapshotPacket.StatSnapshot> stats = Arrays.stream(MobStatType.values())
                .map(type -> new MobStatScreenSnapshotPacket.StatSnapshot(
                        type.getSerializedName(),
                        MobStatData.getAllocation(mob, type),
                        MobStatData.getTemporaryPoints(mob, type),
                        MobStatData.getIv(mob, type),
                        MobStatData.getEffectiveIncrement(mob, type),
                        MobStatData.getTotalBonus(mob, type),
                        type == MobStatType.REGEN ? MobStatData.getRegenFlatIncrement(mob) : 0.0D,
                        type == MobStatType.REGEN ? MobStatData.getRegenFlat(mob) : 0.0D))
                .toList();
        PacketDistributor.sendToPlayer(player, new MobStatScreenSnapshotPacket(
                session.token,
                authorizeOpen,
                mob.getId(),
                mob.getUUID(),
                mob.getDisplayName().getString(),
                level,
                MobLevelData.getExperience(mob),
                MobLevelData.experienceForNextLevel(mob),
                MobStatData.getUnspentPoints(mob),
                stats));
    }

    /**
     * Every session uses the overworld clock, whichever dimension the player or mob is in, so
     * expiry times stay comparable across dimensions.
     */
    private static long gameTime(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    /**
     * token identifies a single opening of the screen. expiresAt and nextRefreshAt are the only
     * mutable fields, and refresh and apply update them.
     */
    private static final class Session {
        private final UUID token;
        private final UUID mobId;
        private final ResourceKey<Level> dimension;
        private final AccessMode accessMode;
        private long expiresAt;
        private long nextRefreshAt;

        private Session(UUID token,
                        UUID mobId,
                        ResourceKey<Level> dimension,
                        AccessMode accessMode,
                        long expiresAt,
                        long nextRefreshAt) {
            this.token = token;
            this.mobId = mobId;
            this.dimension = dimension;
            this.accessMode = accessMode;
            this.expiresAt = expiresAt;
            this.nextRefreshAt = nextRefreshAt;
        }
    }
}

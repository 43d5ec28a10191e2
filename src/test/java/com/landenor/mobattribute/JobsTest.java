/*
 * End-to-end tests that drive the mod through the shared GAME host, covering registration, spawn
 * rolls, combat, kill XP, regeneration, the inspector screen, point testers, the spyglass overlay,
 * the creative tab, operator commands and the companion API. Each test summons entities and
 * changes config through the base class helpers, which put those changes back after the test.
 * Results are read from entity persistent data or from the host's printed log and drawn text.
 * log() drains the log, so calling it before an action clears older lines and leaves the next
 * assertions seeing only that action's output.
 */
package com.landenor.mobattribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landenor.mobattribute.api.AccessMode;
import com.landenor.mobattribute.api.LandeNorMobStatsApi;
import com.landenor.mobattribute.client.LandeNorKeyMappings;
import com.landenor.mobattribute.client.screen.MobStatScreen;
import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.data.MobLevelData;
import com.landenor.mobattribute.data.MobStatData;
import com.landenor.mobattribute.data.MobStatType;
import com.landenor.mobattribute.item.MobStatScreenItem;
import com.landenor.mobattribute.item.StatPointItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class JobsTest extends StandInTestBase {
    /**
     * Namespace prefix for this mod's registry ids; for example, MOD + "mob_stat_inspector" is the
     * inspector's full id.
     */
    private static final String MOD = LandeNorMobAttribute.MOD_ID + ":";
    /**
     * The exact log line printed when an item is used on an entity that cannot hold stats. Both
     * the inspector test and the point tester test expect it.
     */
    private static final String INVALID = "[action bar] (red) This mob cannot receive stats";

    /**
     * Sums the allocated points over every stat type; unspent points are not included.
     */
    private static int allocated(LivingEntity mob) {
        return Arrays.stream(MobStatType.values()).mapToInt(stat -> MobStatData.getAllocation(mob, stat)).sum();
    }

    /**
     * Reads the initialized flag straight from persistent data, which shows whether the mod set a
     * mob up when it joined.
     */
    private static boolean initialized(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(MobLevelData.KEY_INITIALIZED);
    }

    /**
     * Returns the text drawn by the latest render, which is used to check the contents of the
     * screen and the overlay.
     */
    private static List<String> drawn() {
        return GAME.render().drawnText();
    }

    @Test
    void loadRegistersContentAndAppliesAttributeCeilings() {
        // Looks the item up by registry id, so a renamed or unregistered inspector fails here.
        assertInstanceOf(MobStatScreenItem.class, BuiltInRegistries.ITEM.get(ResourceLocation.parse(MOD + "mob_stat_inspector")));
        for (MobStatType stat : MobStatType.values()) {
            assertInstanceOf(StatPointItem.class, BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(MOD + stat.getSerializedName() + "_point_tester")));
        }
        // The key mapping is only reachable by name if the mod registered it.
        GAME.press(LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.getName());
        // consumeClick returns true only if the press reached this mapping.
        assertTrue(LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.consumeClick());
        // Loading raised the stand-in's armor ceiling of 30.
        assertEquals(1_000_000.0, ((RangedAttribute) Attributes.ARMOR.value()).maxValue);

        // The ceiling is set before summoning. 3000 HP points are then enough that max health
        // stops exactly at the configured 5000.
        config("common", "vanilla_attribute_caps.maxHealthCeiling", "5000");
        LivingEntity zombie = summon("minecraft:zombie");
        assertTrue(MobAttributeService.addPoints(zombie, MobStatType.HP, 3000));
        assertEquals(5000.0F, zombie.getMaxHealth());
        // Printing the zombie's data should show both current and max health at the ceiling.
        GAME.data(zombie);
        assertTrue(log().stream().anyMatch(line -> line.contains("health 5000.00/5000.00")));
    }

    @Test
    void mobJoiningRollsLevelIvsAndBonuses() {
        // A minimum above every spawn cap makes the level the dimension's cap.
        config("common", "progression.minWildLevel", "1000");
        // With an overall cap of 50, the IVs summed across all stats must stay within 50, even
        // though each single IV may reach 100.
        config("common", "progression.mobOverallIvCap", "50");
        // The End caps this mob at level 35 and the overworld at 10, as the next two assertions
        // expect.
        LivingEntity end = GAME.summon("minecraft:zombie", "the_end", null);
        assertEquals(35, MobLevelData.getLevel(end));
        assertEquals(10, MobLevelData.getLevel(summon("minecraft:zombie")));
        // A level 35 mob owns 34 points, one for each level after the first, and wild allocation
        // spends all of them, leaving none unspent.
        assertEquals(34, allocated(end));
        assertEquals(0, MobStatData.getUnspentPoints(end));
        int ivTotal = 0;
        for (MobStatType stat : MobStatType.values()) {
            assertTrue(MobStatData.getIv(end, stat) <= 100);
            ivTotal += MobStatData.getIv(end, stat);
        }
        assertTrue(ivTotal <= 50, "overall IV cap");
        // HP and speed scale their base values of 20 and 0.23 by the bonus percentage, while armor
        // adds its bonus flat to the base armor of 2.
        assertEquals(20 * (1 + MobStatData.getTotalBonus(end, MobStatType.HP) / 100), end.getMaxHealth(), 1e-2);
        assertEquals(2 + MobStatData.getTotalBonus(end, MobStatType.ARMOR),
                end.getAttribute(Attributes.ARMOR).getValue(), 1e-6);
        assertEquals(0.23 * (1 + MobStatData.getTotalBonus(end, MobStatType.SPEED) / 100),
                end.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-6);

        // Armor stands are never set up. The ender dragon is left alone while affectBosses is off,
        // and the wither is set up once it is turned on.
        assertFalse(initialized(summon("minecraft:armor_stand")));
        assertFalse(initialized(summon("minecraft:ender_dragon")));
        config("common", "general.affectBosses", "true");
        assertTrue(initialized(summon("minecraft:wither")));
    }

    @Test
    void combatCritsAndReplacesArmor() {
        // Without wild allocation the defender has no critical resistance and keeps its base armor of 2.
        config("common", "progression.randomlyAllocateWildStatPoints", "false");
        LivingEntity attacker = summon("minecraft:zombie");
        LivingEntity defender = summon("minecraft:zombie");
        // Forty crit-rate points make the next hit critical, which the 1.5 factor in the health
        // check assumes.
        assertTrue(MobAttributeService.addPoints(attacker, MobStatType.CRIT_RATE, 40));
        // Drains the log so the particle and sound checks see only lines produced by the hit.
        log();

        GAME.hurt(defender, 10, attacker);
        // 10 x 1.5 crit, times 1 - 0.06*2 / (1 + 0.06*2) from the mod's armor formula.
        assertEquals(20 - 15 * (1 - 0.12 / 1.12), defender.getHealth(), 1e-3);
        List<String> lines = log();
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[particles]")), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[sound]")), lines.toString());

        float before = defender.getHealth();
        // A source tagged as bypassing armor skips the armor reduction, so 2 damage times the 1.5
        // crit factor removes exactly 3 health.
        GAME.hurt(defender, 2, new DamageSource(attacker, Set.of(DamageTypeTags.BYPASSES_ARMOR)));
        assertEquals(before - 3, defender.getHealth(), 1e-4);
    }

    @Test
    void killGivesExperienceAndLevels() {
        // Every level costs 1 XP, so a cow's 4 kill experience gives 4 levels.
        config("common", "progression.xpBaseRequirement", "1");
        config("common", "progression.xpPerLevel", "0");
        LivingEntity wild = summon("minecraft:zombie");
        LivingEntity managed = summon("minecraft:zombie");
        // The managed mob keeps its level-up points unspent, while the wild mob spends them at
        // once, as the checks after the kills show.
        assertTrue(LandeNorMobStatsApi.markExternallyManaged(managed));
        int wildLevel = MobLevelData.getLevel(wild);
        int wildAllocated = allocated(wild);
        int managedUnspent = MobStatData.getUnspentPoints(managed);

        // One hundred damage kills each cow, and the kill XP goes to the mob passed as the
        // attacker.
        GAME.hurt(summon("minecraft:cow"), 100, wild);
        GAME.hurt(summon("minecraft:cow"), 100, managed);
        assertEquals(wildLevel + 4, MobLevelData.getLevel(wild));
        assertEquals(wildAllocated + 4, allocated(wild));
        assertEquals(managedUnspent + 4, MobStatData.getUnspentPoints(managed));

        config("common", "progression.levelProgressionMode", "MANAGED_ONLY");
        // The wild mob's level is read straight from persistent data, so the check covers what is
        // stored while MANAGED_ONLY blocks its progress.
        int storedWild = wild.getPersistentData().getInt(MobLevelData.KEY_LEVEL);
        int managedLevel = MobLevelData.getLevel(managed);
        GAME.hurt(summon("minecraft:cow"), 100, wild);
        GAME.hurt(summon("minecraft:cow"), 100, managed);
        assertEquals(storedWild, wild.getPersistentData().getInt(MobLevelData.KEY_LEVEL));
        assertEquals(managedLevel + 4, MobLevelData.getLevel(managed));

        config("common", "progression.levelProgressionMode", "DISABLED");
        GAME.hurt(summon("minecraft:cow"), 100, managed);
        // Under DISABLED, even a managed mob gains no level from a kill.
        assertEquals(managedLevel + 4, managed.getPersistentData().getInt(MobLevelData.KEY_LEVEL));
    }

    @Test
    void regenerationHealsHurtMob() {
        // With one heal every 5 ticks, four ticks must leave health unchanged and the fifth heals
        // once.
        config("common", "progression.regenIntervalTicks", "5");
        LivingEntity zombie = summon("minecraft:zombie");
        assertTrue(MobAttributeService.addPoints(zombie, MobStatType.REGEN, 20));
        // The hit has no attacker and only lowers health, leaving room for regeneration to show.
        GAME.hurt(zombie, 10, (LivingEntity) null);
        float hurt = zombie.getHealth();
        // The expected heal is the flat regeneration plus a percentage of max health, and the
        // check below caps the result at max health.
        double healing = MobStatData.getRegenFlat(zombie)
                + zombie.getMaxHealth() * MobStatData.getRegenMaxHealthPercent(zombie) / 100;

        GAME.tick(4);
        assertEquals(hurt, zombie.getHealth());
        GAME.tick(1);
        assertEquals(Math.min(zombie.getMaxHealth(), hurt + healing), zombie.getHealth(), 1e-4);
    }

    @Test
    void inspectorOpensScreenOrRejectsInvalidTarget() {
        GAME.hold(MOD + "mob_stat_inspector");
        // An armor stand cannot hold stats, so the use fails and no screen opens on the next tick.
        assertEquals(InteractionResult.FAIL, GAME.use(summon("minecraft:armor_stand")));
        assertTrue(log().contains(INVALID));
        // A screen opens one tick after the use, so each check waits a tick first.
        GAME.tick(1);
        assertNull(Minecraft.getInstance().screen);

        GAME.use(summon("minecraft:zombie"));
        GAME.tick(1);
        assertInstanceOf(MobStatScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void screenPlanConfirmsThroughServer() {
        LivingEntity zombie = summon("minecraft:zombie");
        // Twelve extra points make sure the plan below can be afforded.
        MobStatData.grantUnspentPoints(zombie, 12);
        int unspent = MobStatData.getUnspentPoints(zombie);
        int attack = MobStatData.getAllocation(zombie, MobStatType.ATTACK);
        int critRate = MobStatData.getAllocation(zombie, MobStatType.CRIT_RATE);
        int critDamage = MobStatData.getAllocation(zombie, MobStatType.CRIT_DAMAGE);
        GAME.hold(MOD + "mob_stat_inspector");
        GAME.use(zombie);
        GAME.tick(1);

        // A plain click on the attack plus button plans one point, which the Reset click right
        // after discards.
        GAME.click(319, 76, false);
        GAME.click(247, 216, false); // Reset drops that plan
        GAME.click(319, 76, true);   // attack +10
        GAME.click(300, 76, false);  // attack -1
        GAME.click(319, 91, false);  // crit rate +1
        // The plan now holds 9 attack points and 1 crit-rate point, so the screen shows unspent
        // minus 10 before anything is sent.
        assertTrue(drawn().stream().anyMatch(text -> text.endsWith("Points " + (unspent - 10))));
        GAME.click(300, 216, false); // Confirm
        GAME.tick(1);
        // Allocations change only after Confirm and one tick.
        assertEquals(attack + 9, MobStatData.getAllocation(zombie, MobStatType.ATTACK));
        assertEquals(critRate + 1, MobStatData.getAllocation(zombie, MobStatType.CRIT_RATE));
        assertTrue(drawn().contains(String.valueOf(attack + 9)));

        // The server spends the points behind the screen's back, so the next plan is rejected.
        MobStatData.applyUpgradePlan(zombie, Map.of(MobStatType.SPEED, unspent - 10));
        // Drains the log so the rejection line is checked on its own.
        log();
        // Plans one crit-damage point that the server can no longer afford.
        GAME.click(319, 106, false);
        GAME.click(300, 216, false);
        GAME.tick(1);
        assertTrue(log().contains("[action bar] (red) The stat plan was rejected"));
        // A rejected plan applies nothing.
        assertEquals(critDamage, MobStatData.getAllocation(zombie, MobStatType.CRIT_DAMAGE));

        GAME.click(313, 22, false); // Back
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void pointTesterAddsTenPoints() {
        LivingEntity zombie = summon("minecraft:zombie");
        int armor = MobStatData.getAllocation(zombie, MobStatType.ARMOR);
        // The armor tester adds 10 allocated armor points on use.
        GAME.hold(MOD + "armor_point_tester");
        GAME.use(zombie);
        assertEquals(armor + 10, MobStatData.getAllocation(zombie, MobStatType.ARMOR));
        assertEquals(2 + MobStatData.getTotalBonus(zombie, MobStatType.ARMOR),
                zombie.getAttribute(Attributes.ARMOR).getValue(), 1e-6);
        // Locale.ROOT keeps the decimal point the same on any machine locale.
        String chat = String.format(Locale.ROOT,
                "[chat] (green) Added 10 Armor points to Zombie: %d allocated, IV %d%%, total bonus %.2f", armor + 10,
                MobStatData.getIv(zombie, MobStatType.ARMOR), MobStatData.getTotalBonus(zombie, MobStatType.ARMOR));
        assertTrue(log().contains(chat));

        // Using a tester on the player fails with the same message given for an armor stand.
        assertEquals(InteractionResult.FAIL, GAME.use(GAME.player()));
        assertTrue(log().contains(INVALID));
    }

    @Test
    void spyglassOverlayShowsStatsAndIvs() {
        LivingEntity zombie = summon("minecraft:zombie");
        GAME.scope(zombie);
        GAME.tick(2);
        List<String> overlay = drawn();
        assertTrue(overlay.containsAll(List.of("Zombie", "Level " + MobLevelData.getLevel(zombie),
                "Showing stats (Tab: IVs)")), overlay.toString());
        assertTrue(overlay.contains(String.format(Locale.ROOT, "Health %.1f / %.1f",
                zombie.getHealth(), zombie.getMaxHealth())), overlay.toString());

        // The toggle key switches the overlay between stats and IVs, and the header line names the
        // current mode.
        GAME.press(LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.getName());
        GAME.tick(1);
        overlay = drawn();
        assertTrue(overlay.contains("Showing IVs (Tab: stats)"), overlay.toString());
        assertTrue(overlay.contains("Attack: " + MobStatData.getIv(zombie, MobStatType.ATTACK) + "% IV"));
        // Back to stats mode so the toggle does not leak out of this test.
        GAME.press(LandeNorKeyMappings.TOGGLE_SPYGLASS_IV.getName());
        GAME.tick(1);

        // Stopping scoping clears the overlay, and logging out while scoping clears it too.
        GAME.scope(null);
        GAME.tick(1);
        assertFalse(drawn().contains("Zombie"));
        GAME.scope(zombie);
        GAME.tick(2);
        GAME.logout();
        assertFalse(drawn().contains("Zombie"));
    }

    @Test
    void creativeTabListsInspectorThenTesters() {
        // The expected order is the inspector first, then one tester per stat in enum order.
        List<String> expected = new ArrayList<>(List.of(MOD + "mob_stat_inspector"));
        for (MobStatType stat : MobStatType.values()) {
            expected.add(MOD + stat.getSerializedName() + "_point_tester");
        }
        List<String> listed = new ArrayList<>();
        for (ItemStack stack : GAME.tab()) {
            listed.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        }
        // Comparing the lists checks both order and count, so an extra or reordered tab entry
        // fails.
        assertEquals(expected, listed);
    }

    @Test
    void operatorCommandsChangeMobs() {
        LivingEntity zombie = summon("minecraft:zombie");
        // The UUID string works as an entity selector, so each command targets only this zombie.
        String id = zombie.getUUID().toString();
        int armor = MobStatData.getAllocation(zombie, MobStatType.ARMOR);
        log();
        // The command returns the number of mobs it changed.
        assertEquals(1, GAME.command("landenor points " + id + " armor 5"));
        assertEquals(armor + 5, MobStatData.getAllocation(zombie, MobStatType.ARMOR));
        assertTrue(log().contains("[command] Added 5 Armor point(s) to 1 mob(s)"));

        int level = MobLevelData.getLevel(zombie);
        // Exactly the XP the current level requires raises it by one level.
        GAME.command("landenor xp " + id + " " + MobLevelData.experienceRequirement(level));
        assertEquals(level + 1, MobLevelData.getLevel(zombie));
        assertTrue(log().contains("[command] Gave experience to 1 mob(s), 1 level(s) gained"));

        GAME.command("landenor reroll " + id);
        assertTrue(log().contains("[command] Rerolled 1 mob(s)"));
        // A fresh roll owns exactly its level's points, so the 5 command points are gone.
        assertEquals(MobLevelData.getLevel(zombie) - 1, allocated(zombie) + MobStatData.getUnspentPoints(zombie));

        // An unknown stat returns 0 before any target is examined.
        assertEquals(0, GAME.command("landenor points " + id + " luck 1"));
        assertTrue(log().contains("[command failed] Unknown stat: luck"));
        // An armor stand is not eligible, so xp fails with the no-eligible message.
        GAME.command("landenor xp " + summon("minecraft:armor_stand").getUUID() + " 5");
        assertTrue(log().contains("[command failed] No eligible mob among the targets"));
    }

    @Test
    void companionApiDrivesProgressionPointsAndScreens() {
        LivingEntity zombie = summon("minecraft:zombie");
        // markExternallyManaged returns true on success, and release clears the mark again.
        assertTrue(LandeNorMobStatsApi.markExternallyManaged(zombie));
        LandeNorMobStatsApi.releaseExternallyManaged(zombie);
        assertFalse(LandeNorMobStatsApi.isExternallyManaged(zombie));

        int level = LandeNorMobStatsApi.level(zombie);
        // Adding exactly the next level's requirement gives one level, and the next assertion
        // shows that this also marks the mob as managed again.
        assertEquals(1, LandeNorMobStatsApi.addExperience(zombie, LandeNorMobStatsApi.experienceForNextLevel(zombie)));
        assertEquals(level + 1, LandeNorMobStatsApi.level(zombie));
        assertTrue(LandeNorMobStatsApi.isExternallyManaged(zombie));
        // setLevel returns the level it set.
        assertEquals(20, LandeNorMobStatsApi.setLevel(zombie, 20));

        int unspent = LandeNorMobStatsApi.unspentPoints(zombie);
        assertEquals(7, LandeNorMobStatsApi.grantUnspentPoints(zombie, 7));
        // The first plan spends every unspent point on attack, so a second plan of even one point
        // fails.
        assertTrue(LandeNorMobStatsApi.applyUpgradePlan(zombie, Map.of(MobStatType.ATTACK, unspent + 7)));
        assertFalse(LandeNorMobStatsApi.applyUpgradePlan(zombie, Map.of(MobStatType.ATTACK, 1)));
        int total = allocated(zombie);
        // Resetting returns the number of points freed, and all of them become unspent.
        assertEquals(total, LandeNorMobStatsApi.resetAllocations(zombie));
        assertEquals(total, LandeNorMobStatsApi.unspentPoints(zombie));

        ResourceLocation source = ResourceLocation.fromNamespaceAndPath("companion", "buff");
        // Temporary points are keyed by a source id; clearing that same id removes them, and armor
        // falls back to its base of 2.
        assertTrue(LandeNorMobStatsApi.setTemporaryStatPoints(zombie, source, Map.of(MobStatType.ARMOR, 4)));
        assertEquals(2 + LandeNorMobStatsApi.totalBonus(zombie, MobStatType.ARMOR),
                zombie.getAttribute(Attributes.ARMOR).getValue(), 1e-6);
        assertTrue(LandeNorMobStatsApi.clearTemporaryStatPoints(zombie, source));
        assertEquals(2.0, zombie.getAttribute(Attributes.ARMOR).getValue(), 1e-6);

        // displayStats lists attack first and returns an empty list for an entity that cannot hold
        // stats.
        assertEquals("attack", LandeNorMobStatsApi.displayStats(zombie).get(0).id());
        assertTrue(LandeNorMobStatsApi.displayStats(summon("minecraft:armor_stand")).isEmpty());

        // NEARBY access refuses this mob 50 blocks away, while the overload without an access mode
        // opens the screen.
        LivingEntity far = GAME.summon("minecraft:zombie", "overworld", new String[] {"0", "64", "50"});
        assertFalse(LandeNorMobStatsApi.openStatScreen(GAME.player(), far, AccessMode.NEARBY));
        assertTrue(LandeNorMobStatsApi.openStatScreen(GAME.player(), far));
        GAME.tick(1);
        assertInstanceOf(MobStatScreen.class, Minecraft.getInstance().screen);
    }
}

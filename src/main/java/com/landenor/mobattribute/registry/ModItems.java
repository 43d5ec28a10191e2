/*
 * Registers an inspector item and one stat item per MobStatType on a deferred item register. The
 * stat holders are indexed in an EnumMap so other code, such as the creative tab, can fetch them
 * by stat. All entries are added during class initialization, and register then attaches the
 * register to the mod event bus.
 */
package com.landenor.mobattribute.registry;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.data.MobStatType;
import com.landenor.mobattribute.item.MobStatScreenItem;
import com.landenor.mobattribute.item.StatPointItem;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(LandeNorMobAttribute.MOD_ID);
    private static final Map<MobStatType, DeferredItem<StatPointItem>> STAT_ITEMS =
            new EnumMap<>(MobStatType.class);

    public static final DeferredItem<MobStatScreenItem> MOB_STAT_INSPECTOR = ITEMS.registerItem(
            "mob_stat_inspector",
            MobStatScreenItem::new);

    static {
        for (MobStatType stat : MobStatType.values()) {
            // Each name is the serialized stat name plus "_point_tester", so the serialized names
            // must differ for the ids to be distinct.
            STAT_ITEMS.put(stat, ITEMS.registerItem(
                    stat.getSerializedName() + "_point_tester",
                    properties -> new StatPointItem(stat, properties)));
        }
    }

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    public static DeferredItem<StatPointItem> get(MobStatType stat) {
        return STAT_ITEMS.get(stat);
    }
}

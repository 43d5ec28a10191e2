/*
 * Declares one creative-mode tab on a deferred register, which register attaches to the mod event
 * bus. The tab's icon and item list are lambdas run later, so they read the item holders from
 * ModItems only after those items exist.
 */
package com.landenor.mobattribute.registry;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.data.MobStatType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's single creative tab under the "landenor_mob_attribute" namespace.
 */
public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, LandeNorMobAttribute.MOD_ID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.landenor_mob_attribute.main"))
                    .icon(() -> ModItems.get(MobStatType.HP).get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Items are listed with the inspector first, then one stat item per
                        // MobStatType in enum declaration order.
                        output.accept(ModItems.MOB_STAT_INSPECTOR.get());
                        for (MobStatType stat : MobStatType.values()) {
                            output.accept(ModItems.get(stat).get());
                        }
                    })
                    .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        // Until this runs on the mod bus, MAIN has no registered tab behind it.
        TABS.register(modEventBus);
    }
}

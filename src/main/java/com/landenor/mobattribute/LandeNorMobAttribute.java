/*
 * Wires the mod into the loader at construction time. Items and creative tabs register on the mod
 * event bus, networking is added as a bus listener, and key mappings are added only on the
 * physical client. Common and client configs are registered with the container. Two config
 * listeners re-apply the VanillaAttributeCaps ceilings whenever the common config is loaded or
 * reloaded, so the ceilings follow the current common settings.
 */
package com.landenor.mobattribute;

import com.mojang.logging.LogUtils;
import com.landenor.mobattribute.client.LandeNorKeyMappings;
import com.landenor.mobattribute.config.LandeNorClientConfig;
import com.landenor.mobattribute.config.LandeNorConfig;
import com.landenor.mobattribute.data.VanillaAttributeCaps;
import com.landenor.mobattribute.network.ModNetworking;
import com.landenor.mobattribute.registry.ModCreativeTabs;
import com.landenor.mobattribute.registry.ModItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * Mod entry point: registers content, networking, key mappings and configs.
 */
@Mod(LandeNorMobAttribute.MOD_ID)
public final class LandeNorMobAttribute {
    public static final String MOD_ID = "landenor_mob_attribute";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LandeNorMobAttribute(IEventBus modBus, ModContainer container) {
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);
        modBus.addListener(ModNetworking::register);
        // Key mappings are registered only when running on the physical client, so a dedicated
        // server never adds this listener.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(LandeNorKeyMappings::register);
        }
        modBus.addListener(LandeNorMobAttribute::onConfigLoaded);
        modBus.addListener(LandeNorMobAttribute::onConfigReloaded);

        container.registerConfig(ModConfig.Type.COMMON, LandeNorConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, LandeNorClientConfig.SPEC);
    }

    private static void onConfigLoaded(ModConfigEvent.Loading event) {
        // Both config events also fire for the client config, so comparing the spec by identity
        // limits the ceiling update to the common config.
        if (event.getConfig().getSpec() == LandeNorConfig.SPEC) {
            VanillaAttributeCaps.applyConfiguredCeilings();
        }
    }

    private static void onConfigReloaded(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == LandeNorConfig.SPEC) {
            VanillaAttributeCaps.applyConfiguredCeilings();
        }
    }
}

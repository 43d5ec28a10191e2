/*
 * Declares the spyglass IV toggle key, which defaults to Tab in the mod's own key category. It is
 * registered when the loader fires the key-mapping registration event on the client.
 */
package com.landenor.mobattribute.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class LandeNorKeyMappings {
    public static final KeyMapping TOGGLE_SPYGLASS_IV = new KeyMapping(
            "key.landenor_mob_attribute.toggle_spyglass_iv",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_TAB,
            "key.categories.landenor_mob_attribute");

    private LandeNorKeyMappings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_SPYGLASS_IV);
    }
}

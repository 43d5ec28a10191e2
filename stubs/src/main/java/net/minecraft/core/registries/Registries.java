// Stand-in for Minecraft's registry keys: names the registries DeferredRegister writes into.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = ResourceKey.create("root", "item");
    public static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB =
            ResourceKey.create("root", "creative_mode_tab");

    private Registries() {
    }
}

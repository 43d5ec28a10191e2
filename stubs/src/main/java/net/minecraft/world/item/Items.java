// Stand-in for Minecraft's items: the spyglass, the one vanilla item the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item SPYGLASS = new Item(new Item.Properties().stacksTo(1));

    static {
        BuiltInRegistries.ITEM.register(ResourceLocation.parse("spyglass"), SPYGLASS);
    }

    private Items() {
    }
}

// Stand-in for Minecraft's built-in registries: entity types, items and creative tabs.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<EntityType> ENTITY_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>();

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        if (key.equals(Registries.ITEM)) {
            return (Registry<T>) ITEM;
        }
        if (key.equals(Registries.CREATIVE_MODE_TAB)) {
            return (Registry<T>) CREATIVE_MODE_TAB;
        }
        // Only the item and creative tab keys resolve; entity types and all others throw.
        throw new IllegalArgumentException("No registry " + key);
    }
}

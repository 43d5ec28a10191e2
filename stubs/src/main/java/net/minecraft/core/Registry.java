// Stand-in for Minecraft's registry: ids mapped to entries, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public void register(ResourceLocation id, T value) {
        if (entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
    }

    public T get(ResourceLocation id) {
        // Unknown ids give null; Minecraft's item registry gives its default entry instead.
        return entries.get(id);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }
}

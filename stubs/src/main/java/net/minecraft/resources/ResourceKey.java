// Stand-in for Minecraft's resource key: a location inside a named registry (levels, registries).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(String registry, String id) {
        return new ResourceKey<>(ResourceLocation.parse(registry), ResourceLocation.parse(id));
    }

    @Override
    public String toString() {
        return location.toString();
    }
}

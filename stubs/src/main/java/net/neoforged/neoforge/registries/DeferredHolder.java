// Stand-in for NeoForge's deferred holder: a registry entry that exists once the registry event ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    void bind(R registered) {
        value = (T) registered;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present yet: " + id);
        }
        return value;
    }
}

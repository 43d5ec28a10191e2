// Stand-in for NeoForge's deferred register: entries named now, created and registered on the registry event.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = (DeferredHolder<T, I>) createHolder(ResourceLocation.fromNamespaceAndPath(namespace, name));
        entries.put(holder, supplier);
        return holder;
    }

    protected DeferredHolder<T, ? extends T> createHolder(ResourceLocation id) {
        return new DeferredHolder<>(id);
    }

    public void register(IEventBus bus) {
        // Every RegisterEvent creates and registers all entries, with no check of which registry
        // the event is for; NeoForge fires the event once per registry, and each register handles
        // only its own.
        bus.addListener(RegisterEvent.class, event -> {
            Registry<T> registry = BuiltInRegistries.byKey(registryKey);
            entries.forEach((holder, supplier) -> {
                T value = supplier.get();
                registry.register(holder.getId(), value);
                holder.bind(value);
            });
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory) {
            return (DeferredItem<I>) register(name, () -> factory.apply(new Item.Properties()));
        }

        @Override
        protected DeferredHolder<Item, ? extends Item> createHolder(ResourceLocation id) {
            return new DeferredItem<>(id);
        }
    }
}

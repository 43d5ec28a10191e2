// Stand-in for NeoForge's config spec: typed values under dotted paths, each with its default and its check.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Map.copyOf(values);
    }

    /** The value at a dotted path such as general.enabled, or null. */
    public ConfigValue<?> getValue(String path) {
        return values.get(path);
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Function<String, T> parser;
        private final Predicate<T> check;
        private T value;

        ConfigValue(T defaultValue, Function<String, T> parser, Predicate<T> check) {
            this.parser = parser;
            this.check = check;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Returns the default or the last set value even before any config is loaded, whereas
            // NeoForge's get throws until its config has loaded.
            return value;
        }

        public void set(T newValue) {
            // Out-of-range values throw here, while NeoForge's set stores the value unchecked and
            // leaves range fixes to the correction of the config on load.
            if (newValue == null || !check.test(newValue)) {
                throw new IllegalArgumentException("Value out of range: " + newValue);
            }
            value = newValue;
        }

        /** Sets the value from its text in the config file. */
        public void setFromString(String text) {
            set(parser.apply(text.trim()));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, text -> switch (text.toLowerCase(Locale.ROOT)) {
                case "true" -> true;
                case "false" -> false;
                default -> throw new IllegalArgumentException("Not a boolean: " + text);
            }, value -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, Integer::decode, value -> value >= min && value <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, Double::parseDouble, value -> value >= min && value <= max);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) {
            super(defaultValue, text -> Enum.valueOf(defaultValue.getDeclaringClass(), text.toUpperCase(Locale.ROOT)),
                    value -> true);
        }
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /** Comments only document the file the game writes; the stand-in writes none. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String section) {
            path.addLast(section);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(String key, V value) {
            String full = path.isEmpty() ? key : String.join(".", path) + "." + key;
            if (values.putIfAbsent(full, value) != null) {
                throw new IllegalStateException("Config value defined twice: " + full);
            }
            return value;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(key, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(key, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(key, new DoubleValue(defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            return add(key, new EnumValue<>(defaultValue));
        }

        /** The file form is a comma-separated list, optionally in brackets and quotes. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String key, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementCheck) {
            // The newElement argument is ignored, and every element stays the file's String
            // whatever T is; in NeoForge, newElement supplies the value a newly added list entry
            // starts with.
            Function<String, List<? extends T>> parser = text -> Arrays.stream(text.replaceAll("[\\[\\]\"]", "").split(","))
                    .map(String::trim).filter(item -> !item.isEmpty()).map(item -> (T) item).toList();
            return add(key, new ConfigValue<>(defaultValue, parser,
                    list -> list.stream().allMatch(elementCheck)));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unclosed config section " + path);
            }
            return new ModConfigSpec(values);
        }
    }
}

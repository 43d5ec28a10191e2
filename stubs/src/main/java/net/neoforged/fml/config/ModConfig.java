// Stand-in for FML's mod config: a spec registered under a config type.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec) {
    public ModConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        COMMON, CLIENT
    }
}

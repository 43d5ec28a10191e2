// Stand-in for Minecraft's damage type tags: the tag of damage that ignores armor.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    public static final ResourceLocation BYPASSES_ARMOR = ResourceLocation.parse("bypasses_armor");

    private DamageTypeTags() {
    }
}

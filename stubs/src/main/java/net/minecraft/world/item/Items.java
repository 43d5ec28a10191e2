// Stand-in for Minecraft's items: the spyglass, the one vanilla item the mod names.
package net.minecraft.world.item;

public final class Items {
    public static final Item SPYGLASS = new Item(new Item.Properties().stacksTo(1));

    private Items() {
    }
}

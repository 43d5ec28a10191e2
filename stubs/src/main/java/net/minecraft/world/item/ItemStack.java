// Stand-in for Minecraft's item stack: one item (or none).
package net.minecraft.world.item;

public record ItemStack(Item item) {
    public static final ItemStack EMPTY = new ItemStack(null);

    public boolean is(Item other) {
        return item != null && item == other;
    }

    public boolean isEmpty() {
        return item == null;
    }

    /**
     * On EMPTY this stub returns null, where Minecraft returns the air item.
     */
    public Item getItem() {
        return item;
    }

    @Override
    public String toString() {
        return isEmpty() ? "nothing" : item.toString();
    }
}

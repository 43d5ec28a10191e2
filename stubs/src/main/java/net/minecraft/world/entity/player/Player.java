// Stand-in for Minecraft's player: holds an item and shows messages, printed by the host.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.StandInGame;

public class Player extends LivingEntity {
    /**
     * A plain field here, while Minecraft reads the main hand from the inventory's selected slot.
     */
    private ItemStack mainHand = ItemStack.EMPTY;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        StandInGame.say((actionBar ? "[action bar] " : "[chat] ")
                + (message.getStyle() == null ? "" : "(" + message.getStyle().name().toLowerCase(java.util.Locale.ROOT) + ") ")
                + message.getString());
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }
}

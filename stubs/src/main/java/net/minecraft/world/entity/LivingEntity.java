// Stand-in for Minecraft's living entity: attributes, health and the item in use.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private ItemStack useItem = ItemStack.EMPTY;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
        List<Holder<Attribute>> order = List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE,
                Attributes.ARMOR, Attributes.MOVEMENT_SPEED);
        for (int index = 0; index < order.size(); index++) {
            double base = type.baseAttributes()[index];
            if (base >= 0) {
                attributes.put(order.get(index), new AttributeInstance(order.get(index).value(), base));
            }
        }
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public float getMaxHealth() {
        return (float) attributes.get(Attributes.MAX_HEALTH).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public int getArmorValue() {
        AttributeInstance armor = attributes.get(Attributes.ARMOR);
        return armor == null ? 0 : (int) Math.floor(armor.getValue());
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /** The stand-in world has no blocks, so only a change of level blocks the view. */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level();
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    /**
     * Takes the stack itself and keeps no use timer, while Minecraft's takes a hand and counts
     * down the item's use duration.
     */
    public void startUsingItem(ItemStack stack) {
        useItem = stack;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }
}

// Stand-in for NeoForge's event fired before damage is applied: the amount can change and reductions can be modified.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/**
 * Not cancellable here, unlike NeoForge's; listeners can change the damage but not stop it.
 */
public class LivingIncomingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageContainer container) {
        this.entity = entity;
        this.container = container;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return container.getSource();
    }

    public float getAmount() {
        return container.getNewDamage();
    }

    public void setAmount(float amount) {
        container.setNewDamage(amount);
    }

    public void addReductionModifier(DamageContainer.Reduction reduction, DamageContainer.ReductionFunction function) {
        container.addModifier(reduction, function);
    }
}

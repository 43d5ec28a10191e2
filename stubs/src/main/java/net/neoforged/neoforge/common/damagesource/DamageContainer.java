// Stand-in for NeoForge's damage container: the damage being dealt and the modifiers of each reduction.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

public final class DamageContainer {
    private final DamageSource source;
    private final Map<Reduction, List<ReductionFunction>> modifiers = new EnumMap<>(Reduction.class);
    private float newDamage;

    public DamageContainer(DamageSource source, float amount) {
        this.source = source;
        this.newDamage = amount;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        newDamage = damage;
    }

    public void addModifier(Reduction reduction, ReductionFunction function) {
        modifiers.computeIfAbsent(reduction, ignored -> new ArrayList<>()).add(function);
    }

    /** Runs a reduction the host computed through the added modifiers, in the order they were added. */
    public float modifyReduction(Reduction reduction, float amount) {
        for (ReductionFunction function : modifiers.getOrDefault(reduction, List.of())) {
            amount = function.modify(this, amount);
        }
        return amount;
    }

    public enum Reduction {
        ARMOR
    }

    public interface ReductionFunction {
        float modify(DamageContainer container, float reduction);
    }
}

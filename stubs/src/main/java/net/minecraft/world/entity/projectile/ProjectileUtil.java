// Stand-in for Minecraft's projectile helper: picks the nearest entity whose box a ray crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB searchBox,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSqr;
        for (Entity entity : shooter.level().getEntities()) {
            if (entity == shooter || !filter.test(entity) || !entity.getBoundingBox().intersects(searchBox)) {
                continue;
            }
            // The box is not inflated by the entity's pick radius as it is in Minecraft.
            AABB box = entity.getBoundingBox();
            Optional<Vec3> hit = box.contains(start) ? Optional.of(start) : box.clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) <= bestDistance) {
                bestDistance = start.distanceToSqr(hit.get());
                best = new EntityHitResult(entity, hit.get());
            }
        }
        return best;
    }
}

// Stand-in for Minecraft's ProjectileUtil: the trace of entities along a line.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;
import java.util.function.Predicate;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The entity of the shooter's level, other than the shooter, inside box and passing filter, whose
     * box the line from start to end enters nearest to start, closer than the root of maxDistSq; else
     * null.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box,
                                           Predicate<Entity> filter, double maxDistSq) {
        EntityHitResult nearest = null;
        double nearestDistSq = maxDistSq;
        for (Entity entity : shooter.m_9236_().getAllEntities()) {
            AABB entityBox = entity.m_20191_();
            if (entity == shooter || !filter.test(entity) || !entityBox.intersects(box)) continue;
            Optional<Vec3> hit = entityBox.clip(start, end);
            double distSq = hit.map(start::m_82557_).orElse(Double.POSITIVE_INFINITY);
            if (distSq < nearestDistSq) {
                nearest = new EntityHitResult(entity, hit.get());
                nearestDistSq = distSq;
            }
        }
        return nearest;
    }
}

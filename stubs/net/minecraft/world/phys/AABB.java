// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    private final double[] min;
    private final double[] max;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.min = new double[]{minX, minY, minZ};
        this.max = new double[]{maxX, maxY, maxZ};
    }

    /** Stretched on each axis towards the side the vector points to. */
    public AABB m_82369_(Vec3 vector) {
        double[] v = {vector.f_82479_, vector.f_82480_, vector.f_82481_};
        double[] low = min.clone();
        double[] high = max.clone();
        for (int axis = 0; axis < 3; axis++) {
            if (v[axis] < 0) low[axis] += v[axis];
            else high[axis] += v[axis];
        }
        return new AABB(low[0], low[1], low[2], high[0], high[1], high[2]);
    }

    public AABB m_82400_(double amount) {
        return new AABB(min[0] - amount, min[1] - amount, min[2] - amount,
                max[0] + amount, max[1] + amount, max[2] + amount);
    }

    public boolean intersects(AABB other) {
        for (int axis = 0; axis < 3; axis++) {
            // Boxes that only touch count as intersecting here, while Minecraft's strict
            // comparisons say they do not.
            if (max[axis] < other.min[axis] || min[axis] > other.max[axis]) return false;
        }
        return true;
    }

    /** Where the line from start to end first enters the box (start itself when inside), if it does. */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        double[] from = {start.f_82479_, start.f_82480_, start.f_82481_};
        double[] delta = {end.f_82479_ - from[0], end.f_82480_ - from[1], end.f_82481_ - from[2]};
        double near = 0;
        double far = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double t1 = (min[axis] - from[axis]) / delta[axis];
            double t2 = (max[axis] - from[axis]) / delta[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        // A start inside the box is returned here, while Minecraft's clip finds no entry face and
        // returns empty.
        return near <= far ? Optional.of(new Vec3(from[0] + delta[0] * near, from[1] + delta[1] * near,
                from[2] + delta[2] * near)) : Optional.empty();
    }
}

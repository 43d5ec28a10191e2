// Stand-in for Minecraft's axis-aligned bounding box, with the ray test that picking uses.
package net.minecraft.world.phys;

import java.util.Optional;

public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    /** Stretches the box along a movement, towards the side it moves to. */
    public AABB expandTowards(Vec3 delta) {
        return new AABB(minX + Math.min(0, delta.x()), minY + Math.min(0, delta.y()), minZ + Math.min(0, delta.z()),
                maxX + Math.max(0, delta.x()), maxY + Math.max(0, delta.y()), maxZ + Math.max(0, delta.z()));
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(Vec3 point) {
        return point.x() >= minX && point.x() < maxX && point.y() >= minY && point.y() < maxY
                && point.z() >= minZ && point.z() < maxZ;
    }

    /** Where the segment from start to end first enters the box, if it does. */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double[] origin = {start.x(), start.y(), start.z()};
        double[] direction = {delta.x(), delta.y(), delta.z()};
        double[] low = {minX, minY, minZ};
        double[] high = {maxX, maxY, maxZ};
        double enter = 0.0;
        double exit = 1.0;
        // The segment is cut down to the part inside each pair of parallel faces in turn.
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(direction[axis]) < 1.0E-9) {
                if (origin[axis] < low[axis] || origin[axis] > high[axis]) {
                    return Optional.empty();
                }
                continue;
            }
            double first = (low[axis] - origin[axis]) / direction[axis];
            double second = (high[axis] - origin[axis]) / direction[axis];
            enter = Math.max(enter, Math.min(first, second));
            exit = Math.min(exit, Math.max(first, second));
            if (enter > exit) {
                return Optional.empty();
            }
        }
        return Optional.of(start.add(delta.scale(enter)));
    }
}

/*
 * Maps a rail shape name to a straight segment between two edge midpoints of its block at height
 * y+0.1, with the uphill end of ascending shapes one block higher. project clamps a point onto the
 * segment, projectHorizontal does the same using x and z only, and shared reports a common
 * endpoint, which is how connected rails are detected.
 */
package dev.nortevo;

/** Straight line that a rail block's shape runs along, in block coordinates. */
public record RailGeometry(Point a, Point b) {
    public static RailGeometry of(int x, int y, int z, String shape) {
        // Block (10, 64, -3) gives n = (10.5, 64.1, -3) and s = (10.5, 64.1, -2).
        Point n = new Point(x + 0.5, y + 0.1, z), s = new Point(x + 0.5, y + 0.1, z + 1);
        Point w = new Point(x, y + 0.1, z + 0.5), e = new Point(x + 1, y + 0.1, z + 0.5);
        return switch (shape) {
            case "NORTH_SOUTH" -> new RailGeometry(n, s);
            case "EAST_WEST" -> new RailGeometry(w, e);
            case "ASCENDING_EAST" -> new RailGeometry(w, e.add(new Point(0, 1, 0)));
            case "ASCENDING_WEST" -> new RailGeometry(w.add(new Point(0, 1, 0)), e);
            case "ASCENDING_NORTH" -> new RailGeometry(n.add(new Point(0, 1, 0)), s);
            case "ASCENDING_SOUTH" -> new RailGeometry(n, s.add(new Point(0, 1, 0)));
            case "SOUTH_EAST" -> new RailGeometry(s, e);
            case "SOUTH_WEST" -> new RailGeometry(s, w);
            case "NORTH_WEST" -> new RailGeometry(n, w);
            case "NORTH_EAST" -> new RailGeometry(n, e);
            default -> throw new IllegalArgumentException("Unknown rail shape: " + shape);
        };
    }

    public Point project(Point p) {
        Point ab = b.sub(a);
        // t is clamped to [0, 1], so a point past b maps onto b itself.
        double t = Math.max(0, Math.min(1, p.sub(a).dot(ab) / ab.dot(ab)));
        return a.lerp(b, t);
    }

    public Point shared(RailGeometry other) {
        // Endpoints within 1.0e-5 count as shared; the result is this segment's endpoint, or null
        // when they share none.
        if (a.distance(other.a) < 1.0e-5 || a.distance(other.b) < 1.0e-5) return a;
        if (b.distance(other.a) < 1.0e-5 || b.distance(other.b) < 1.0e-5) return b;
        return null;
    }

    /**
     * Projects using only the horizontal components and returns the matching point on the line,
     * including its height.
     */
    public Point projectHorizontal(Point p) {
        Point ab = b.sub(a);
        // ASCENDING_EAST at block (0, 0, 0) runs from (0, 0.1, 0.5) to (1, 1.1, 0.5); p = (0.25,
        // 5, 0.9) gives t = 0.25 and so (0.25, 0.35, 0.5).
        double t = Math.clamp(((p.x() - a.x()) * ab.x() + (p.z() - a.z()) * ab.z())
                / (ab.x() * ab.x() + ab.z() * ab.z()), 0, 1);
        return a.lerp(b, t);
    }
}

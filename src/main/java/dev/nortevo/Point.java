package dev.nortevo;

/** Immutable point or direction in world coordinates. */
public record Point(double x, double y, double z) {
    public Point add(Point o) { return new Point(x + o.x, y + o.y, z + o.z); }
    public Point sub(Point o) { return new Point(x - o.x, y - o.y, z - o.z); }
    public Point scale(double factor) { return new Point(x * factor, y * factor, z * factor); }
    public double dot(Point o) { return x * o.x + y * o.y + z * o.z; }
    public double length() { return Math.sqrt(dot(this)); }
    public double distance(Point o) { return sub(o).length(); }
    /** The same direction with length 1; a zero vector gives NaN components. */
    public Point unit() { return scale(1 / length()); }
    /** t 0 gives this point, t 1 the other. */
    public Point lerp(Point o, double t) { return new Point(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t); }
}

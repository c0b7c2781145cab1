// Stand-in: not the real Paper 26.3 API.
package org.bukkit.util;

public class Vector {
    private final double x, y, z;
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
}

/*
 * Reads rail blocks into RailGeometry segments and finds routes along rails that are connected.
 * cell reads a single block, at picks the nearest rail around a point, and path runs a
 * breadth-first search from the start rail to the end rail. path then turns the route into points:
 * the projected start, each shared joint and the projected end. Legacy carts in NativeCart use it
 * to turn one tick of movement into rail-following steps.
 */
package dev.nortevo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Rail;

public final class Rails {
    private Rails() {}
    public record Cell(int x, int y, int z) {}
    public record Segment(Cell cell, RailGeometry line) {}

    public static Point point(Location l) { return new Point(l.getX(), l.getY(), l.getZ()); }
    public static Location location(World w, Point p) { return new Location(w, p.x(), p.y(), p.z()); }

    public static Segment at(World world, Point p) {
        // Rails farther than 0.55 blocks are never chosen; dy from -2 to 0 covers the point's own
        // block and the two below it.
        Segment best = null; double distance = 0.55;
        int x = (int) Math.floor(p.x()), y = (int) Math.floor(p.y()), z = (int) Math.floor(p.z());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) for (int dy = -2; dy <= 0; dy++) {
            Segment s = cell(world, new Cell(x + dx, y + dy, z + dz));
            if (s != null) {
                double d = s.line.project(p).distance(p);
                if (d < distance) { best = s; distance = d; }
            }
        }
        return best;
    }

    public static Segment cell(World world, Cell c) {
        // Null outside the world height, in an unloaded chunk or for a non-rail block; the chunk
        // test runs before getBlockAt so an unloaded chunk is never read.
        if (c.y < world.getMinHeight() || c.y >= world.getMaxHeight() || !world.isChunkLoaded(c.x >> 4, c.z >> 4)) return null;
        Block block = world.getBlockAt(c.x, c.y, c.z);
        if (!(block.getBlockData() instanceof Rail rail)) return null;
        return new Segment(c, RailGeometry.of(c.x, c.y, c.z, rail.getShape().name()));
    }

    /** Returns the points along connected rails from one location to the other; throws when no route fits the limit. */
    public static List<Point> path(Location from, Location to, double limit) {
        // Locations whose straight-line distance already exceeds limit + 0.8 are rejected before
        // any search.
        if (!from.getWorld().equals(to.getWorld()) || from.distance(to) > limit + 0.8)
            throw new IllegalArgumentException("different-track");
        World w = from.getWorld();
        Segment start = at(w, point(from)), end = at(w, point(to));
        if (start == null || end == null) throw new IllegalArgumentException("rails");

        ArrayDeque<Segment> queue = new ArrayDeque<>(); queue.add(start);
        Map<Cell, Cell> parent = new HashMap<>(); Map<Cell, Segment> segments = new HashMap<>();
        parent.put(start.cell, null); segments.put(start.cell, start);
        // The search stops at 128 discovered cells, or earlier once the end cell is dequeued.
        while (!queue.isEmpty() && parent.size() < 128) {
            Segment s = queue.remove();
            if (s.cell.equals(end.cell)) break;
            Cell c = s.cell;
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                // Only the four horizontal neighbours are used, each at dy -1 to 1 so that slopes
                // connect.
                if (Math.abs(dx) + Math.abs(dz) != 1) continue;
                for (int dy = -1; dy <= 1; dy++) {
                    Cell n = new Cell(c.x + dx, c.y + dy, c.z + dz);
                    if (parent.containsKey(n)) continue;
                    // Keep the search within the limit around the starting rail.
                    if (Math.abs(n.x - start.cell.x) + Math.abs(n.z - start.cell.z) > Math.ceil(limit) + 2) continue;
                    Segment next = cell(w, n);
                    // A neighbour joins the route only when its line shares an endpoint with the
                    // current one.
                    if (next != null && s.line.shared(next.line) != null) {
                        parent.put(n, c); segments.put(n, next); queue.add(next);
                    }
                }
            }
        }
        if (!parent.containsKey(end.cell)) throw new IllegalArgumentException("different-track");

        ArrayList<Segment> route = new ArrayList<>();
        // Walks the parent links back from the end to the start, where the parent is null.
        for (Cell c = end.cell; c != null; c = parent.get(c)) route.add(segments.get(c));
        Collections.reverse(route);
        ArrayList<Point> points = new ArrayList<>();
        // When start and end are the same cell the route has one segment, and the result is just
        // the two projected points.
        points.add(start.line.project(point(from)));
        for (int index = 1; index < route.size(); index++)
            points.add(route.get(index - 1).line.shared(route.get(index).line));
        points.add(end.line.project(point(to)));
        double distance = length(points);
        // A route longer than the limit (with 1.0e-5 tolerance) or of near-zero length is
        // rejected.
        if (distance > limit + 1.0e-5 || distance < 1.0e-7) throw new IllegalArgumentException("distance");
        return points;
    }

    public static double length(List<Point> points) {
        double total = 0; for (int index = 1; index < points.size(); index++) total += points.get(index - 1).distance(points.get(index));
        return total;
    }
}

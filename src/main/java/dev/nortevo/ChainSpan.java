package dev.nortevo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Immutable world-space endpoints for one display-only chain link.
 *
 * <p>The block-display primitive occupies one unit in every local axis. Its local +Y axis is rotated
 * to this span, scaled to the span's length, and offset so the column is centred on the span.
 */
public record ChainSpan(Point start, Point end) {
    public ChainSpan {
        double length = start.distance(end);
        // Rejects NaN, infinite and near-zero spans, since rotation() needs a usable direction.
        if (!Double.isFinite(length) || length < 1.0e-6) throw new IllegalArgumentException("Invalid chain span");
    }

    /** Returns a raised span between two cart positions, inset from each end, or empty when they are too close. */
    public static Optional<ChainSpan> between(Point front, Point rear) {
        double distance = front.distance(rear);
        if (!Double.isFinite(distance) || distance < 1.0e-4) return Optional.empty();
        Point direction = rear.sub(front).unit();
        // The inset is capped at 0.46 and at 45% of the distance, so both ends together take at
        // most 90%. For example, distance 0.5 gives an inset of 0.225 and a span of 0.05.
        double inset = Math.min(0.46, distance * 0.45);
        Point rise = new Point(0, 0.35, 0);
        return Optional.of(new ChainSpan(front.add(rise).add(direction.scale(inset)),
                rear.add(rise).sub(direction.scale(inset))));
    }

    public double length() { return start.distance(end); }

    /** Splits the span into equal, consecutive pieces no longer than one block. */
    public List<ChainSpan> segments() {
        // The span is longer than 1.0e-6, so count is at least 1. A length of 2.3 gives 3 pieces
        // of about 0.77 each.
        int count = (int) Math.ceil(length());
        List<ChainSpan> result = new ArrayList<>(count);
        for (int n = 0; n < count; n++) {
            result.add(new ChainSpan(start.lerp(end, n / (double) count), start.lerp(end, (n + 1) / (double) count)));
        }
        return List.copyOf(result);
    }

    public Quaternionf rotation() {
        Point u = end.sub(start).unit();
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f((float) u.x(), (float) u.y(), (float) u.z()));
    }

    public Vector3f scale() { return new Vector3f(1, (float) length(), 1); }
    /**
     * The half-unit X/Z offset is rotated with the column, so the column stays centred on the span
     * in any direction.
     */
    public Vector3f translation() { return rotation().transform(new Vector3f(-0.5f, 0, -0.5f)); }
}

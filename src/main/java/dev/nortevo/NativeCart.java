/*
 * Takes over a server minecart by using reflection to replace its private behavior field with a
 * subclass of its new or legacy behavior. attach installs the wrapper and keeps the original
 * behavior; release brakes the cart and restores the original. Each tick, the wrapper first asks
 * TrainManager.beforeTick, which can freeze the cart. Otherwise it runs vanilla physics and hands
 * the resulting movement steps to afterLeaderTick. position and brake let the manager place and
 * stop carts directly. Helpers convert between Point and Vec3 and, for legacy carts, map positions
 * onto rail lines.
 */
package dev.nortevo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.MinecartBehavior;
import net.minecraft.world.entity.vehicle.minecart.NewMinecartBehavior;
import net.minecraft.world.entity.vehicle.minecart.OldMinecartBehavior;
import net.minecraft.world.phys.Vec3;

import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.entity.Minecart;

/** Access to the server's internal minecart behavior. */
public final class NativeCart {
    /**
     * Resolved once when the class loads; if the field is missing, the IllegalStateException
     * escapes the static initializer and the class cannot be used.
     */
    private static final Field BEHAVIOR;
    static {
        try { BEHAVIOR = AbstractMinecart.class.getDeclaredField("behavior"); BEHAVIOR.setAccessible(true);
        } catch (ReflectiveOperationException cause) { throw new IllegalStateException("Unsupported Paper minecart internals", cause); }
    }

    /**
     * Assumes the Bukkit cart is backed by CraftMinecart; any other implementation fails the cast.
     */
    public static AbstractMinecart handle(Minecart cart) { return ((CraftMinecart) cart).getHandle(); }
    public static Point point(Vec3 v) { return new Point(v.x, v.y, v.z); }
    public static Vec3 vec(Point p) { return new Vec3(p.x(), p.y(), p.z()); }
    public static boolean experimental(Minecart cart) { return handle(cart).getBehavior() instanceof NewMinecartBehavior; }
    public static boolean supported(Minecart cart) {
        MinecartBehavior behavior = handle(cart).getBehavior();
        return behavior instanceof NewMinecartBehavior || behavior instanceof OldMinecartBehavior;
    }

    /** For legacy carts, projects the position onto the line of the rail below; experimental carts keep it as is. */
    public static Point pathPoint(Minecart cart, Point actual) {
        // Legacy carts use the rail at their block or the one below; if there is none they fall
        // back to the nearest rail within 0.55 blocks, and if that also fails they keep the
        // unprojected position. The horizontal projection takes its height from the rail line.
        if (experimental(cart)) return actual;
        BlockPos block = handle(cart).getCurrentBlockPosOrRailBelow();
        Rails.Segment rail = Rails.cell(cart.getWorld(), new Rails.Cell(block.getX(), block.getY(), block.getZ()));
        if (rail == null) rail = Rails.at(cart.getWorld(), actual);
        return rail == null ? actual : rail.line().projectHorizontal(actual);
    }

    public static Point pathPoint(Minecart cart) {
        return pathPoint(cart, point(handle(cart).position()));
    }
    /** Converts a canonical rail position to the rail-top position native legacy physics uses. */
    public static Point trackPosition(Minecart cart, Point canonical) {
        // Only legacy behavior converts positions; a null from getPos means the point is not on a
        // rail and is rejected.
        if (handle(cart).getBehavior() instanceof OldMinecartBehavior old) {
            Vec3 exact = old.getPos(canonical.x(), canonical.y(), canonical.z());
            if (exact == null) throw new IllegalArgumentException("Missing legacy rail position");
            return point(exact);
        }
        return canonical;
    }

    /** Behavior that lets the train manager place and stop a cart. */
    public interface Controlled { MinecartBehavior original(); void position(Point point, Point movement, float weight); void brake(); }

    public static final class ControlledNew extends NewMinecartBehavior implements Controlled {
        private final TrainManager manager; private final Minecart cart; private final MinecartBehavior original;
        /**
         * The current behavior is captured as original, so the wrapper has to be built before
         * attach writes the field.
         */
        ControlledNew(Minecart cart, TrainManager manager) { super(NativeCart.handle(cart)); this.cart = cart; this.manager = manager; this.original = NativeCart.handle(cart).getBehavior(); }
        public MinecartBehavior original() { return original; }
        @Override public void tick() {
            // When the manager vetoes the tick, the cart gets zero velocity and vanilla physics is
            // skipped entirely.
            if (!manager.beforeTick(cart)) { minecart.setDeltaMovement(Vec3.ZERO); return; }
            // The list length is recorded so that only steps added by super.tick are reported;
            // Math.min covers a tick that shrank the list, for example start 4 and size 2 give
            // subList(2, 2), which is empty. The copy stops later queue changes from reaching the
            // manager.
            int start = lerpSteps.size();
            Point before = NativeCart.point(minecart.position());
            super.tick();
            manager.afterLeaderTick(cart, before, List.copyOf(lerpSteps.subList(Math.min(start, lerpSteps.size()), lerpSteps.size())));
        }
        @Override public void position(Point point, Point movement, float weight) {
            NativeCart.place(cart, point, false);
            // Besides moving the cart, a step is queued so clients interpolate to the point with
            // the given movement and weight.
            lerpSteps.add(new MinecartStep(NativeCart.vec(point), NativeCart.vec(movement), minecart.getYRot(), minecart.getXRot(), weight));
        }
        /**
         * Pending steps are replaced by one stationary step at the current position so the cart
         * shows as standing still.
         */
        @Override public void brake() { minecart.setDeltaMovement(Vec3.ZERO); lerpSteps.clear(); lerpSteps.add(new MinecartStep(minecart.position(), Vec3.ZERO, minecart.getYRot(), minecart.getXRot(), 1)); }
    }

    public static final class ControlledOld extends OldMinecartBehavior implements Controlled {
        private final TrainManager manager; private final Minecart cart; private final MinecartBehavior original;
        ControlledOld(Minecart cart, TrainManager manager) { super(NativeCart.handle(cart)); this.cart = cart; this.manager = manager; this.original = NativeCart.handle(cart).getBehavior(); }
        public MinecartBehavior original() { return original; }
        @Override public void tick() {
            if (!manager.beforeTick(cart)) { minecart.setDeltaMovement(Vec3.ZERO); return; }
            // Both positions are measured as rail-projected path points, so they match what
            // Rails.path expects.
            Point before = NativeCart.pathPoint(cart); super.tick(); Point after = NativeCart.pathPoint(cart);
            if (before.distance(after) < 1.0e-7) return;
            try {
                // The move is rebuilt as rail points within 3.5 blocks, and each leg longer than
                // 1.0e-7 becomes a step weighted by its length, with the current velocity and zero
                // pitch.
                List<Point> path = Rails.path(Rails.location(cart.getWorld(), before), Rails.location(cart.getWorld(), after), 3.5);
                List<NewMinecartBehavior.MinecartStep> steps = new ArrayList<>();
                for (int index = 1; index < path.size(); index++) {
                    Point target = path.get(index);
                    float distance = (float) target.distance(path.get(index - 1));
                    if (distance > 1.0e-7) steps.add(new NewMinecartBehavior.MinecartStep(NativeCart.vec(target), minecart.getDeltaMovement(), minecart.getYRot(), 0, distance));
                }
                manager.afterLeaderTick(cart, before, steps);
            } catch (IllegalArgumentException corrupt) {
                position(before, new Point(0, 0, 0), 1);
                manager.stopForPathError(cart);
            }
        }
        /**
         * Canonical positions are turned into legacy rail-top coordinates before placing, with yaw
         * inverted.
         */
        @Override public void position(Point point, Point movement, float weight) { NativeCart.place(cart, NativeCart.trackPosition(cart, point), true); }
        /**
         * Legacy behavior has no step queue, so zeroing velocity is all a stop needs.
         */
        @Override public void brake() { minecart.setDeltaMovement(Vec3.ZERO); }
    }

    /**
     * Yaw comes from the horizontal direction of travel: a move of (0, 0, 1) gives atan2(1, 0) =
     * 90°, or 270° with invertYaw. Pitch follows the slope except for legacy carts, where it is 0.
     * Moves under 1.0e-6 keep the current rotation. Riders are repositioned so they follow the
     * cart in the same tick.
     */
    private static void place(Minecart bukkit, Point point, boolean invertYaw) {
        AbstractMinecart cart = handle(bukkit);
        Point before = point(cart.position()); Point delta = point.sub(before);
        if (delta.length() > 1.0e-6) {
            cart.setYRot((float) Math.toDegrees(Math.atan2(delta.z(), delta.x())) + (invertYaw ? 180 : 0));
            cart.setXRot(invertYaw ? 0 : (float) -Math.toDegrees(Math.atan2(delta.y(), Math.hypot(delta.x(), delta.z()))));
        }
        cart.setPos(vec(point)); cart.setOnRails(true); cart.setDeltaMovement(Vec3.ZERO); cart.resetFallDistance();
        for (Entity passenger : cart.getPassengers()) cart.positionRider(passenger);
    }

    public static void attach(Minecart cart, TrainManager manager) {
        // Already wrapped carts are left alone, so repeated attach calls do not nest wrappers.
        if (handle(cart).getBehavior() instanceof Controlled) return;
        if (!supported(cart)) throw new IllegalArgumentException("Unsupported minecart behavior");
        Object behavior = experimental(cart) ? new ControlledNew(cart, manager) : new ControlledOld(cart, manager);
        try { BEHAVIOR.set(handle(cart), behavior);
        } catch (IllegalAccessException cause) { throw new IllegalStateException(cause); }
    }

    public static void release(Minecart cart) {
        if (!(handle(cart).getBehavior() instanceof Controlled controlled)) return;
        // Braking first clears the wrapper's own motion before the original behavior is put back.
        controlled.brake();
        MinecartBehavior fresh = controlled.original();
        // A restored new behavior gets a single stationary step at the cart's present position, so
        // it resumes from there instead of from steps it had queued before attach.
        if (fresh instanceof NewMinecartBehavior behavior) {
            behavior.lerpSteps.clear();
            behavior.lerpSteps.add(new NewMinecartBehavior.MinecartStep(handle(cart).position(), Vec3.ZERO, handle(cart).getYRot(), handle(cart).getXRot(), 1));
        }
        try { BEHAVIOR.set(handle(cart), fresh);
        } catch (IllegalAccessException cause) { throw new IllegalStateException(cause); }
    }
    /**
     * Throws ClassCastException unless attach was called on this cart first.
     */
    static Controlled controlled(Minecart cart) { return (Controlled) handle(cart).getBehavior(); }
}

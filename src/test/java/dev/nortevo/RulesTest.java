/*
 * Checks, one piece at a time, the rules the jobs depend on: rail route lengths and their error
 * keys, rail projection and joins, chain span shape, settings limits, the chain cost in creative,
 * the order of couple's refusals, detach results, and spacing round a curve. Most tests call the
 * classes directly rather than going through clicks.
 */
package dev.nortevo;

import static dev.nortevo.Host.push;
import static org.bukkit.block.data.Rail.Shape.ASCENDING_EAST;
import static org.bukkit.block.data.Rail.Shape.EAST_WEST;
import static org.bukkit.block.data.Rail.Shape.NORTH_SOUTH;
import static org.bukkit.block.data.Rail.Shape.SOUTH_WEST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Minecart;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: track search, rail lines, chain spans, settings, coupling and uncoupling. */
class RulesTest {
    /**
     * Reads two locations from six numbers and returns the rail length between them, with a
     * 4-block limit.
     */
    private static double route(World w, double... c) { return Rails.length(Rails.path(new Location(w, c[0], c[1], c[2]), new Location(w, c[3], c[4], c[5]), 4)); }
    private static void near(Point expected, Point actual) { assertEquals(0, expected.distance(actual), 1.0e-9); }
    private static void refused(String key, TrainManager manager, Minecart first, Minecart second) {
        assertEquals(key, assertThrows(IllegalArgumentException.class, () -> manager.couple(first, second)).getMessage());
    }

    @Test void railsPathFollowsConnectedTrackWithinTheLimit() throws Exception {
        CraftWorld w = new Host().world;
        w.setRail(0, 64, 10, EAST_WEST); w.setRail(1, 64, 10, SOUTH_WEST); w.setRail(1, 64, 11, NORTH_SOUTH);
        w.setRail(5, 64, 10, EAST_WEST); w.setRail(6, 64, 10, ASCENDING_EAST); w.setRail(7, 65, 10, EAST_WEST); w.setRail(3, 64, 12, EAST_WEST);
        // Along z 0, x 1.5 to 4.5 is a straight 3.
        assertEquals(3, route(w, 1.5, 64, 0.5, 4.5, 64, 0.5), 1.0e-9);
        // 0.5 east to the curve, sqrt(0.5) across it from (1, 10.5) to (1.5, 11), then 0.5 south
        // gives 1 + sqrt(0.5).
        assertEquals(1 + Math.sqrt(0.5), route(w, 0.5, 64, 10.5, 1.5, 64, 11.5), 1.0e-9);
        // 0.5 on the flat, sqrt(2) up the slope that rises 1 over 1, then 0.5 on the upper flat.
        assertEquals(1 + Math.sqrt(2), route(w, 5.5, 64, 10.5, 7.5, 65, 10.5), 1.0e-9);
        // Each failure throws with its key as the message: different-track, distance or rails.
        assertEquals("different-track", assertThrows(IllegalArgumentException.class, () -> route(w, 1.5, 64, 11.5, 3.5, 64, 12.5)).getMessage());
        assertEquals("different-track", assertThrows(IllegalArgumentException.class, () -> route(w, 1.5, 64, 0.5, 6.5, 64, 0.5)).getMessage());
        assertEquals("distance", assertThrows(IllegalArgumentException.class, () -> route(w, 1.5, 64, 0.5, 5.9, 64, 0.5)).getMessage());
        assertEquals("rails", assertThrows(IllegalArgumentException.class, () -> route(w, 1.5, 64, 0.5, 1.5, 64, 2.5)).getMessage());
    }

    @Test void railGeometryProjectsAndJoins() {
        RailGeometry slope = RailGeometry.of(0, 0, 0, "ASCENDING_EAST"), flat = RailGeometry.of(1, 0, 0, "EAST_WEST"), curve = RailGeometry.of(2, 0, 0, "SOUTH_WEST");
        // x 0.25 on the slope lies 0.25 above the rail height 0.1, giving y 0.35, and z snaps to
        // the centre 0.5.
        near(new Point(0.25, 0.35, 0.5), slope.projectHorizontal(new Point(0.25, 3, 0.9)));
        // A point past the east end projects onto that end, 1 higher at y 1.1.
        near(new Point(1, 1.1, 0.5), slope.project(new Point(5, 1, 0.5)));
        // The flat rail's east end and the curve's west edge meet at (2, 0.1, 0.5); the slope's
        // top at y 1.1 and the flat rail at 0.1 do not meet, so the result is null.
        near(new Point(2, 0.1, 0.5), flat.shared(curve));
        assertNull(slope.shared(flat));
        assertThrows(IllegalArgumentException.class, () -> RailGeometry.of(0, 0, 0, "CROSS"));
    }

    @Test void chainSpanIsRaisedInsetAndSplit() {
        // A span from 0 to 3 is lifted 0.35 and inset 0.46 at each end, then split into 3 pieces
        // that join end to start.
        ChainSpan span = ChainSpan.between(new Point(0, 0, 0), new Point(3, 0, 0)).orElseThrow();
        near(new Point(0.46, 0.35, 0), span.start());
        near(new Point(2.54, 0.35, 0), span.end());
        List<ChainSpan> pieces = span.segments();
        assertEquals(3, pieces.size());
        near(pieces.get(0).end(), pieces.get(1).start());
        near(span.end(), pieces.getLast().end());
        // A 0.5 span gets a smaller inset, 0.225 at its start, and a zero-length span gives none.
        assertEquals(0.225, ChainSpan.between(new Point(0, 0, 0), new Point(0.5, 0, 0)).orElseThrow().start().x(), 1.0e-9);
        assertTrue(ChainSpan.between(new Point(1, 1, 1), new Point(1, 1, 1)).isEmpty());
    }

    @Test void settingsAreClamped() throws Exception {
        // max 10 falls to 5, a NaN link distance becomes 4.0 and gap 0.5 rises to 0.98; max 1
        // rises to 2, and gap 3 falls to 1.5, the link distance.
        NorteVoPlugin high = new Host(false, "max-carts: 10\nlink-distance: .nan\nminimum-gap: 0.5\n").plugin;
        assertEquals(List.of(5.0, 4.0, 0.98), List.of((double) high.maxCarts(), high.linkDistance(), high.minimumGap()));
        NorteVoPlugin low = new Host(false, "max-carts: 1\nlink-distance: 1.5\nminimum-gap: 3\n").plugin;
        assertEquals(List.of(2.0, 1.5, 1.5), List.of((double) low.maxCarts(), low.linkDistance(), low.minimumGap()));
    }

    @Test void creativePaysUnlessConsumeInCreativeIsFalse() throws Exception {
        for (boolean consume : new boolean[] {true, false}) {
            // A creative player pays one chain unless consume-in-creative is false.
            Host h = new Host(false, "consume-in-creative: " + consume + "\n");
            CraftPlayer creative = h.join("Creative", GameMode.CREATIVE, "nortevo.use");
            creative.rightClick(h.cart(9.5)); h.server.tick(1); creative.rightClick(h.cart(7.5));
            assertEquals(consume ? 9 : 10, creative.getInventory().getItemInMainHand().getAmount());
        }
    }

    /**
     * Each refusal is staged so that every earlier check in couple passes, which pins down the
     * check order.
     */
    @Test void coupleRefusesInOrder() throws Exception {
        Host h = new Host(false, "max-carts: 3\n");
        TrainManager m = h.plugin.manager();
        CraftMinecart a = h.cart(9.5), b = h.cart(7.5), c = h.cart(5.5), e = h.cart(20.5), f = h.cart(20.5);
        m.couple(a, b); m.couple(b, c);
        refused("same", m, a, a);
        refused("cycle", m, a, b);
        refused("endpoint", m, b, e);
        // c plus e would make four carts against max-carts 3.
        refused("limit", m, c, e);
        // f moves to z 1.2, 0.7 from e; ridden and moving, it is refused as occupied first, then
        // as moving once dismounted, then as too-close once stopped.
        f.getHandle().setPos(new Vec3(20.5, 64.0625, 1.2));
        push(f, 0.1, 0);
        h.join("Rider", GameMode.SURVIVAL).mount(f);
        refused("occupied", m, e, f);
        f.getPassengers().forEach(p -> ((CraftPlayer) p).dismount());
        refused("moving", m, e, f);
        push(f, 0, 0);
        refused("too-close", m, e, f);
        // At (21.5, 3.5), f is about 3.2 from e, so it clears the gap check, but it stands off the
        // rails.
        f.getHandle().setPos(new Vec3(21.5, 64.0625, 3.5));
        refused("rails", m, e, f);
        // Chunk 1, 0 holds e, so the first check, unavailable, fires.
        h.world.unloadChunk(1, 0);
        refused("unavailable", m, a, e);
    }

    @Test void detachRefundsItsLinksAndSplits() throws Exception {
        Host h = new Host();
        TrainManager m = h.plugin.manager();
        CraftMinecart a = h.cart(11.5), b = h.cart(9.5), c = h.cart(7.5);
        m.couple(a, b); m.couple(b, c);
        // A loose cart returns 0; tail c returns 1 and a, b stays a train with a rebuilt trail;
        // head a of that pair returns 1 and b is left loose.
        assertEquals(0, m.detach(h.cart(20.5).getUniqueId()));
        assertEquals(1, m.detach(c.getUniqueId()));
        assertNull(m.train(c.getUniqueId()));
        assertEquals(List.of(a.getUniqueId(), b.getUniqueId()), m.train(a.getUniqueId()).carts());
        assertNotNull(m.train(a.getUniqueId()).trail);
        assertEquals(1, m.detach(a.getUniqueId()));
        assertNull(m.train(b.getUniqueId()));
    }

    @Test void followersKeepSpacingThroughACurve() throws Exception {
        Host h = new Host();
        for (int x = 0; x < 10; x++) h.world.setRail(x, 64, 10, EAST_WEST);
        h.world.setRail(10, 64, 10, SOUTH_WEST);
        for (int z = 11; z < 21; z++) h.world.setRail(10, 64, z, NORTH_SOUTH);
        CraftMinecart head = (CraftMinecart) h.world.spawn(new Location(h.world, 10.5, 64.0625, 12.5), Minecart.class, null);
        CraftMinecart follower = (CraftMinecart) h.world.spawn(new Location(h.world, 8.5, 64.0625, 10.5), Minecart.class, null);
        h.plugin.manager().couple(head, follower);
        // From x 8.5, 1.5 east to the curve, sqrt(0.5) round it and 1.5 south to z 12.5 make 3 +
        // sqrt(0.5).
        assertEquals(3 + Math.sqrt(0.5), h.train(head).spacing[1], 1.0e-9);
        push(head, 0, 0.25);
        // Eight ticks take the head to z 14.5; the follower rounds the curve and stays within 0.02
        // of its spacing along the rails.
        h.server.tick(8);
        assertEquals(14.5, head.getLocation().getZ(), 1.0e-9);
        assertTrue(follower.getLocation().getX() > 10);
        assertEquals(3 + Math.sqrt(0.5), Rails.length(Rails.path(head.getLocation(), follower.getLocation(), 4)), 0.02);
    }
}

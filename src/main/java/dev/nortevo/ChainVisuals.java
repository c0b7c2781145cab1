/*
 * Draws iron-chain block displays between each pair of neighbouring carts in a train and keeps one
 * Link per ordered cart pair, holding that pair's displays and the span last drawn. update walks a
 * train's consecutive pairs, turns the two cart positions into a raised ChainSpan and its
 * one-block pieces, and then either moves the existing displays or respawns them when their count
 * or validity changed. refresh runs update for every train and then drops links whose pair is no
 * longer adjacent. close sets a flag that turns later update and refresh calls into no-ops and
 * removes every display. Each spawned display carries a persistent marker key, which is how owns
 * recognises them.
 */
package dev.nortevo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.data.Orientable;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;

/**
 * Owns the display-only chain entities drawn between adjacent carts of trains.
 *
 * <p>Each directed pair of carts keeps one reusable set of displays, so a move teleports and
 * rescales existing displays instead of deleting and recreating the chain.
 */
public final class ChainVisuals {
    /**
     * Ordered key: front is the cart at index-1 and rear the cart at index, so the same two carts
     * in swapped order form a different key.
     */
    private record Edge(UUID front, UUID rear) {}

    /**
     * The displays follow the order of ChainSpan.segments() pieces; previous is the whole span
     * last applied and is compared by record equality to skip links that did not move.
     */
    private static final class Link {
        final List<BlockDisplay> displays = new ArrayList<>();
        ChainSpan previous;
    }

    private final NorteVoPlugin plugin;
    private final NamespacedKey marker;
    private final Map<Edge, Link> links = new HashMap<>();
    private boolean closed;

    ChainVisuals(NorteVoPlugin plugin) { this.plugin = plugin; this.marker = new NamespacedKey(plugin, "visual_chain"); }

    /**
     * True only for block displays that carry the marker key; the stored byte value is not
     * checked.
     */
    public boolean owns(Entity entity) {
        return entity instanceof BlockDisplay && entity.getPersistentDataContainer().has(marker, PersistentDataType.BYTE);
    }

    /** Returns an unmodifiable snapshot of all chain displays. */
    public List<BlockDisplay> displays() { return links.values().stream().flatMap(link -> link.displays.stream()).toList(); }
    public int linkCount() { return links.size(); }

    /** Synchronizes the chain displays of one train, touching only the links whose span changed. */
    public void update(TrainManager.Train train) {
        if (closed) return;
        // Starts at 1 so each step handles the pair (index-1, index); a train with zero or one
        // cart yields no pairs.
        for (int index = 1; index < train.carts().size(); index++) {
            Edge edge = new Edge(train.carts().get(index - 1), train.carts().get(index));
            Minecart front = plugin.manager().cart(edge.front), rear = plugin.manager().cart(edge.rear);
            // Chains are disabled, a cart is missing or the carts are in different worlds, so any
            // existing link for the pair is torn down (this does nothing if there is none).
            if (!plugin.getConfig().getBoolean("visual-chains", true) || front == null || rear == null
                    || !front.getWorld().equals(rear.getWorld())) { remove(edge); continue; }

            Optional<ChainSpan> span = ChainSpan.between(Rails.point(front.getLocation()), Rails.point(rear.getLocation()));
            // Empty when the carts are within 1.0e-4 blocks of each other.
            if (span.isEmpty()) { remove(edge); continue; }
            // The piece count is ceil(length), so a 2.3-block span becomes 3 pieces of about 0.77
            // blocks.
            List<ChainSpan> pieces = span.get().segments();

            // Display-only children must not force-load chunks.
            var world = front.getWorld();
            // Tests the chunk holding each piece's start point; for example x 17.2 floors to 17,
            // and 17 >> 4 gives chunk 1.
            if (pieces.stream().anyMatch(piece -> !world.isChunkLoaded(
                    (int) Math.floor(piece.start().x()) >> 4, (int) Math.floor(piece.start().z()) >> 4))) {
                remove(edge);
                continue;
            }
            // A new Link has no displays, and pieces is never empty, so shapeChanged is true for
            // it and spawning follows.
            Link link = links.computeIfAbsent(edge, ignored -> new Link());
            boolean shapeChanged = link.displays.size() != pieces.size()
                    || link.displays.stream().anyMatch(display -> !display.isValid() || !display.getWorld().equals(world));
            // When the piece count still matches, every display is valid and the span equals the
            // stored one, nothing is sent.
            if (shapeChanged || !span.get().equals(link.previous)) {
                if (!shapeChanged) {
                    for (int n = 0; n < pieces.size(); n++) {
                        BlockDisplay display = link.displays.get(n);
                        ChainSpan piece = pieces.get(n);
                        // A failed teleport drops the whole link from the map, so the next update
                        // starts a fresh Link; the detached object updated below is no longer
                        // referenced.
                        if (!display.teleport(Rails.location(world, piece.start()))) {
                            remove(edge);
                            break;
                        }
                        display.setTransformation(transform(piece));
                        // Delay 0 makes the client start the 3-tick interpolation that spawn
                        // configured straight away.
                        display.setInterpolationDelay(0);
                    }
                } else {
                    // The old displays are removed before new ones are spawned, so the list always
                    // matches pieces one-to-one.
                    for (BlockDisplay display : link.displays) display.remove();
                    link.displays.clear();
                    for (ChainSpan piece : pieces) link.displays.add(spawn(world, piece));
                }
                link.previous = span.get();
            }
        }
    }

    /**
     * The chain block's axis is Y so the model lies along the local +Y axis that ChainSpan rotates
     * onto the span. The displays are non-persistent, so they are not saved with the chunk, and
     * they are tagged with the marker that owns checks.
     */
    private BlockDisplay spawn(World world, ChainSpan span) {
        Orientable block = (Orientable) Material.IRON_CHAIN.createBlockData();
        block.setAxis(Axis.Y);
        return world.spawn(Rails.location(world, span.start()), BlockDisplay.class, display -> {
            display.setBlock(block);
            display.setPersistent(false); display.setInvulnerable(true); display.setGravity(false);
            display.setNoPhysics(true); display.setSilent(true); display.setBillboard(Display.Billboard.FIXED);
            display.setShadowRadius(0f); display.setShadowStrength(0f); display.setDisplayWidth(3f); display.setDisplayHeight(3f); display.setViewRange(1f);
            display.setTeleportDuration(3); display.setInterpolationDuration(3); display.setInterpolationDelay(0);
            display.setTransformation(transform(span));
            display.getPersistentDataContainer().set(marker, PersistentDataType.BYTE, (byte) 1);
        });
    }

    /**
     * Display transforms apply scale, then the left rotation, then the translation: the unit cube
     * is stretched along Y to the piece length, turned onto the piece, and the rotated (-0.5, 0,
     * -0.5) offset centres the column on the line.
     */
    private static Transformation transform(ChainSpan span) {
        return new Transformation(span.translation(), span.rotation(), span.scale(), new Quaternionf());
    }

    /**
     * Unknown edges are ignored; a known edge loses both its map entry and all of its displays.
     */
    private void remove(Edge edge) { Link link = links.remove(edge); if (link != null) for (BlockDisplay d : link.displays) d.remove(); }

    /** Removes every display owned by one train. */
    public void remove(TrainManager.Train train) {
        // Only the train's current consecutive pairs are removed; links left over from an earlier
        // cart order are removed by refresh.
        for (int index = 1; index < train.carts().size(); index++)
            remove(new Edge(train.carts().get(index - 1), train.carts().get(index)));
    }

    /** Updates every train and removes displays for cart pairs that no longer exist. */
    public void refresh() {
        if (closed) return;
        // Gathers every current pair across all trains before sweeping, so a link is never removed
        // because a later train has not yet been visited.
        Set<Edge> expected = new HashSet<>();
        for (TrainManager.Train train : plugin.manager().trains()) {
            for (int index = 1; index < train.carts().size(); index++)
                expected.add(new Edge(train.carts().get(index - 1), train.carts().get(index)));
            update(train);
        }
        // Iterates over a copy because remove(Edge) changes the map.
        for (Edge edge : List.copyOf(links.keySet())) if (!expected.contains(edge)) remove(edge);
    }

    public void close() {
        // The flag is set first so any update or refresh that comes after this call does nothing.
        closed = true;
        for (Edge edge : List.copyOf(links.keySet())) remove(edge);
    }
}

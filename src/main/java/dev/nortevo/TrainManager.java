package dev.nortevo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.world.entity.vehicle.minecart.NewMinecartBehavior.MinecartStep;

import org.bukkit.entity.Minecart;

/** Holds every train: coupling and uncoupling, the route the followers keep to, braking and saving. */
public final class TrainManager {
    /** Carts coupled head first. */
    public static final class Train {
        private final List<UUID> carts;
        /**
         * The route behind the head, the head's point first; null until built from where the carts
         * stand.
         */
        List<Point> trail;
        /** Each cart's distance from the head along the trail, measured when the trail was built. */
        double[] spacing;
        /** An emergency stop: the train is held until a rebuilt trail clears it. */
        boolean fault;

        Train(List<UUID> carts) { this.carts = List.copyOf(carts); }
        public List<UUID> carts() { return carts; }
        public UUID head() { return carts.getFirst(); }
    }

    private final NorteVoPlugin plugin;
    private final ChainVisuals visuals;
    private final Map<UUID, Train> byCart = new HashMap<>();
    private final Path file;

    TrainManager(NorteVoPlugin plugin) {
        this.plugin = plugin;
        this.visuals = new ChainVisuals(plugin);
        this.file = plugin.getDataFolder().toPath().resolve("trains.txt");
    }

    public ChainVisuals visuals() { return visuals; }
    public List<Train> trains() { return byCart.values().stream().distinct().toList(); }
    public Train train(UUID cart) { return byCart.get(cart); }
    /** The minecart when it is loaded, else null. */
    public Minecart cart(UUID id) { return plugin.getServer().getEntity(id) instanceof Minecart cart && cart.isValid() ? cart : null; }
    public List<Minecart> loaded(Train train) { return train.carts().stream().map(this::cart).filter(Objects::nonNull).toList(); }

    /**
     * Joins the selected end {@code first} and the clicked cart {@code second} into one train in
     * which they are neighbours. A refusal throws IllegalArgumentException with the key that
     * NorteVoPlugin turns into a message.
     */
    public void couple(Minecart first, Minecart second) {
        Train a = train(first.getUniqueId()), b = train(second.getUniqueId());
        List<UUID> front = new ArrayList<>(a == null ? List.of(first.getUniqueId()) : a.carts());
        List<UUID> rear = new ArrayList<>(b == null ? List.of(second.getUniqueId()) : b.carts());
        List<UUID> all = Stream.concat(front.stream(), rear.stream()).distinct().toList();
        List<Minecart> carts = all.stream().map(this::cart).toList();
        if (carts.stream().anyMatch(c -> c == null || !NativeCart.supported(c))) throw new IllegalArgumentException("unavailable");
        if (first.getUniqueId().equals(second.getUniqueId())) throw new IllegalArgumentException("same");
        if (a != null && a == b) throw new IllegalArgumentException("cycle");
        if (!end(front, first.getUniqueId()) || !end(rear, second.getUniqueId())) throw new IllegalArgumentException("endpoint");
        if (all.size() > plugin.maxCarts()) throw new IllegalArgumentException("limit");
        if (carts.stream().anyMatch(c -> !c.getPassengers().isEmpty())) throw new IllegalArgumentException("occupied");
        if (carts.stream().anyMatch(c -> c.getVelocity().length() >= 0.08)) throw new IllegalArgumentException("moving");
        if (first.getLocation().distance(second.getLocation()) < plugin.minimumGap()) throw new IllegalArgumentException("too-close");
        route(first, second);

        // The selected side ends with first and the clicked side starts with second, so the two
        // become neighbours.
        if (front.getFirst().equals(first.getUniqueId())) front = front.reversed();
        if (rear.getLast().equals(second.getUniqueId())) rear = rear.reversed();
        List<UUID> joined = new ArrayList<>(front); joined.addAll(rear);
        Train train = new Train(joined);
        for (UUID id : joined) byCart.put(id, train);
        for (Minecart cart : carts) NativeCart.attach(cart, this);
        build(train);
        save();
    }

    private static boolean end(List<UUID> carts, UUID cart) { return carts.getFirst().equals(cart) || carts.getLast().equals(cart); }

    /** The rail route between two carts' path points, within link-distance. */
    private List<Point> route(Minecart from, Minecart to) {
        return Rails.path(Rails.location(from.getWorld(), NativeCart.pathPoint(from)), Rails.location(to.getWorld(), NativeCart.pathPoint(to)), plugin.linkDistance());
    }

    /**
     * Takes a cart out of its train and returns the chains of its links: 0 for a loose cart, 1 at
     * an end, 2 in the middle. What stays on each side remains a train when it has two or more
     * carts.
     */
    public int detach(UUID cart) {
        Train train = train(cart);
        if (train == null) return 0;
        int index = train.carts().indexOf(cart), last = train.carts().size() - 1;
        visuals.remove(train);
        train.carts().forEach(byCart::remove);
        release(cart);
        for (List<UUID> part : List.of(train.carts().subList(0, index), train.carts().subList(index + 1, last + 1))) {
            if (part.size() < 2) { part.forEach(this::release); continue; }
            Train rest = new Train(part);
            for (UUID id : part) byCart.put(id, rest);
            build(rest);
        }
        save();
        return (index > 0 ? 1 : 0) + (index < last ? 1 : 0);
    }

    private void release(UUID id) { Minecart cart = cart(id); if (cart != null) NativeCart.release(cart); }

    /**
     * Measures the trail from the head back to the tail along the rails. Success clears the fault;
     * a failure leaves no trail and sets it. A train with a cart unloaded waits for refresh.
     */
    private void build(Train train) {
        train.trail = null;
        List<Minecart> carts = loaded(train);
        if (carts.size() < train.carts().size()) return;
        try {
            List<Point> trail = new ArrayList<>();
            double[] spacing = new double[carts.size()];
            for (int index = 1; index < carts.size(); index++) {
                List<Point> leg = route(carts.get(index - 1), carts.get(index));
                spacing[index] = spacing[index - 1] + Rails.length(leg);
                trail.addAll(trail.isEmpty() ? leg : leg.subList(1, leg.size()));
            }
            train.trail = trail; train.spacing = spacing; train.fault = false;
        } catch (IllegalArgumentException e) {
            train.fault = true;
        }
    }

    /** Builds the trail of each train that has none once all its carts are loaded. */
    public void refresh() { for (Train train : trains()) if (train.trail == null) build(train); }

    public void invalidate(Train train) { train.trail = null; }

    /**
     * Asked by the native hook before vanilla physics: a loose cart moves freely, a follower is
     * placed by its head, and a head moves only when its train is whole and sound and it does not
     * push back towards the second cart.
     */
    public boolean beforeTick(Minecart cart) {
        Train train = train(cart.getUniqueId());
        if (train == null) return true;
        if (!train.head().equals(cart.getUniqueId()) || train.trail == null || train.fault || loaded(train).size() < train.carts().size()) return false;
        Point back = at(train.trail, train.spacing[1]).sub(train.trail.getFirst());
        return NativeCart.point(NativeCart.handle(cart).getDeltaMovement()).dot(back) <= 0;
    }

    /** Extends the trail by the head's steps and places each follower at its spacing behind it. */
    public void afterLeaderTick(Minecart head, Point before, List<MinecartStep> steps) {
        Train train = train(head.getUniqueId());
        if (train == null || train.trail == null || !train.head().equals(head.getUniqueId())) return;
        List<Point> trail = train.trail;
        if (trail.getFirst().distance(before) > 1.0e-7) trail.addFirst(before);
        List<Minecart> carts = loaded(train);
        try {
            for (MinecartStep step : steps) {
                Point point = NativeCart.pathPoint(head, NativeCart.point(step.position()));
                if (trail.getFirst().distance(point) > 1.0e-7) trail.addFirst(point);
                for (int index = 1; index < carts.size(); index++)
                    NativeCart.controlled(carts.get(index)).position(at(trail, train.spacing[index]), NativeCart.point(step.movement()), step.weight());
            }
        } catch (IllegalArgumentException e) {
            stopForPathError(head);
            return;
        }
        // Only the route up to the first point past the tail is kept.
        double run = 0;
        for (int index = 1; index < trail.size(); index++) {
            run += trail.get(index - 1).distance(trail.get(index));
            if (run >= train.spacing[carts.size() - 1]) { trail.subList(index + 1, trail.size()).clear(); break; }
        }
    }

    /** The point at a distance along the trail from its front, or its last point when it is shorter. */
    private static Point at(List<Point> trail, double distance) {
        for (int index = 1; index < trail.size(); index++) {
            double leg = trail.get(index - 1).distance(trail.get(index));
            if (distance <= leg) return trail.get(index - 1).lerp(trail.get(index), leg == 0 ? 1 : distance / leg);
            distance -= leg;
        }
        return trail.getLast();
    }

    /** Holds the head's train until /ct reset finds the track good. */
    public void stopForPathError(Minecart head) {
        Train train = train(head.getUniqueId());
        if (train == null) return;
        train.fault = true;
        brake(train);
    }

    /** Stops every loaded cart of the train; null does nothing. */
    public void brake(Train train) { if (train != null) for (Minecart cart : loaded(train)) NativeCart.controlled(cart).brake(); }

    /** Reads the saved trains and hooks their loaded carts. */
    public void load() throws IOException {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank()) continue;
            Train train = new Train(Stream.of(line.trim().split(" ")).map(UUID::fromString).toList());
            for (UUID id : train.carts()) byCart.put(id, train);
            for (Minecart cart : loaded(train)) if (NativeCart.supported(cart)) NativeCart.attach(cart, this);
        }
    }

    /** Saves, then releases every hook and removes every chain display. */
    public void close() {
        save();
        for (Train train : trains()) for (Minecart cart : loaded(train)) NativeCart.release(cart);
        visuals.close();
    }

    /** One train a line: its cart UUIDs, head first. */
    private void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, trains().stream().map(t -> t.carts().stream().map(UUID::toString).collect(Collectors.joining(" "))).toList());
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save the trains", e);
        }
    }
}

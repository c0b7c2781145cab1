// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.NewMinecartBehavior;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** The server, its plugin manager and its scheduler in one. */
public final class CraftServer implements Server, PluginManager, BukkitScheduler {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}
    private static final class Task implements BukkitTask {
        final Plugin plugin; final Runnable run; final long period; long next;
        Task(Plugin plugin, Runnable run, long period, long next) { this.plugin = plugin; this.run = run; this.period = period; this.next = next; }
    }
    private final String version; private final File plugins;
    private final List<Handler> handlers = new ArrayList<>(); private final List<Task> tasks = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    /** Every entity, loaded or not, in the order it came. */
    public final Map<UUID, CraftEntity> entities = new LinkedHashMap<>();
    private int tick;
    /** The console has every permission. */
    public final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { System.out.println("[console] " + message); }
        @Override public boolean hasPermission(String name) { return true; }
    };

    public CraftServer(String version, File plugins) { this.version = version; this.plugins = plugins; Bukkit.setServer(this); }

    /** Creates the main class that plugin.yml on the classpath names, and enables it. */
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) { yml = new Yaml().load(in); }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, this, new File(plugins, name));
        if (yml.get("commands") instanceof Map<?, ?> declared) for (Object label : declared.keySet()) commands.put((String) label, plugin);
        enablePlugin(plugin);
        return plugin;
    }
    public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }
    @Override public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(h -> h.plugin == plugin); tasks.removeIf(t -> t.plugin == plugin);
    }
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        JavaPlugin plugin = commands.get(words[0]);
        // Ignores any permission the command declares in plugin.yml, which Bukkit checks before
        // the command runs.
        return plugin != null && plugin.isEnabled() && plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Finds only public handler methods, where Bukkit also registers non-public ones that the
        // listener class declares.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) { method.setAccessible(true); handlers.add(new Handler(plugin, listener, method, info)); }
        }
    }
    /** Handlers of the event's exact class, from LOWEST to MONITOR; ignoreCancelled ones are skipped once it is cancelled. */
    @Override public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) for (Handler h : List.copyOf(handlers)) {
            if (h.info.priority() != priority || h.method.getParameterTypes()[0] != event.getClass()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            // A handler's exception stops the dispatch and reaches the caller, where Bukkit logs
            // it and goes on to the remaining handlers.
            try { h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) { throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }
    /**
     * A negative period repeats every tick here, where Bukkit runs such a task only once.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { Task t = new Task(plugin, task, period, tick + delay); tasks.add(t); return t; }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public String getMinecraftVersion() { return version; }
    @Override public int getCurrentTick() { return tick; }
    @Override public Entity getEntity(UUID id) { CraftEntity e = entities.get(id); return e != null && e.isValid() ? e : null; }

    public CraftWorld createWorld(boolean experimentalMinecarts) { return new CraftWorld(this, experimentalMinecarts); }
    public CraftPlayer join(String name, Location at, GameMode mode, String... permissions) { return new CraftPlayer((CraftWorld) at.getWorld(), at, name, mode, permissions); }

    /** Runs whole ticks: the due tasks, then every loaded minecart, then the lerp steps are cleared as if sent to clients. */
    public void tick(int count) {
        for (int n = 0; n < count; n++) {
            tick++;
            for (Task t : List.copyOf(tasks)) if (tasks.contains(t) && t.next <= tick) { t.next = tick + t.period; t.run.run(); }
            List<AbstractMinecart> carts = entities.values().stream().filter(e -> e instanceof CraftMinecart && e.isValid()).map(e -> ((CraftMinecart) e).getHandle()).toList();
            for (AbstractMinecart cart : carts) { cart.getBehavior().tick(); for (var rider : cart.getPassengers()) cart.positionRider(rider); }
            for (AbstractMinecart cart : carts) if (cart.getBehavior() instanceof NewMinecartBehavior behavior) behavior.lerpSteps.clear();
        }
    }
}

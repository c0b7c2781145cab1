/*
 * Lets players couple minecarts into trains by right-clicking two carts with an iron chain, and
 * keeps those trains consistent as carts are exited, destroyed, unloaded, loaded, sent through
 * portals or teleported. Enabling checks the server version, reads the limits, builds the
 * TrainManager, prepares NativeCart and loads saved trains, and only then registers the listeners
 * and two repeating tasks. Coupling takes two clicks: the first stores a per-player Selection with
 * an expiry, and the second checks it, fires ChainLinkEvent, calls manager.couple and spends one
 * chain. Sneak-clicking instead detaches a cart and refunds its chains.
 */
package dev.nortevo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class NorteVoPlugin extends JavaPlugin implements Listener {
    /**
     * The first cart a player picked, with a wall-clock deadline in milliseconds; once past it,
     * the entry is ignored by interact and later removed by the once-per-second task.
     */
    private record Selection(UUID cart, long expires) {}
    /**
     * The last cart a player clicked and the server tick of that click, used to drop a second
     * interact event for the same cart in the same tick.
     */
    private record Click(UUID cart, int tick) {}
    private final Map<UUID, Selection> selections = new HashMap<>();
    private final Map<UUID, Click> clicks = new HashMap<>();
    private TrainManager manager;
    /**
     * Bounds set by configure, on enable and again on reload.
     */
    private int maximum;
    private double distance;
    private double gap;

    public TrainManager manager() { return manager; }
    public int maxCarts() { return maximum; }
    public double linkDistance() { return distance; }
    public double minimumGap() { return gap; }

    /**
     * Settings are read before the manager is created, and listeners are registered only after
     * loading succeeds, so no handler runs while manager is unset.
     */
    @Override public void onEnable() {
        if (!Bukkit.getMinecraftVersion().equals("26.3")) {
            getLogger().severe("NorteVo requires Paper Minecraft 26.3. This native adapter is version-specific.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        saveDefaultConfig();
        configure();
        manager = new TrainManager(this);
        try {
            // Force native entity classes to initialize before event handlers can run.
            Class.forName("dev.nortevo.NativeCart");
            // Throwable is caught so that errors raised while NativeCart's class initializes, not
            // only exceptions from load, disable the plugin.
            manager.load();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Minecart adapter initialization failed", e);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getServer().getPluginManager().registerEvents(this, this);
        // Runs every 20 ticks after a one-tick delay: refreshes the trains, then drops selections
        // whose deadline has passed.
        getServer().getScheduler().runTaskTimer(this, () -> { manager.refresh(); long now = System.currentTimeMillis(); selections.values().removeIf(s -> s.expires < now); }, 1L, 20L);
        // Visuals are refreshed every tick.
        getServer().getScheduler().runTaskTimer(this, () -> manager.visuals().refresh(), 1L, 1L);
        getLogger().info("NorteVo enabled: max=" + maximum + ", saved trains=" + manager.trains().size() + "; ordinary and experimental minecart physics supported.");
    }

    private void configure() {
        // For example, a configured 9 becomes 5 and a configured 1 becomes 2.
        maximum = Math.clamp(getConfig().getInt("max-carts", 5), 2, 5);
        // A NaN or infinite value falls back to 4.0. A finite value is clamped to 1..4.
        distance = finiteClamp(getConfig().getDouble("link-distance", 4.0), 1.0, 4.0, 4.0);
        // The gap's upper bound depends on distance, so distance must be computed first. With
        // distance 1.5, a configured gap of 3 becomes 1.5. Because distance is at least 1.0, max
        // never drops below min 0.98, so Math.clamp never throws.
        gap = finiteClamp(getConfig().getDouble("minimum-gap", 1.0), 0.98, Math.min(2.0, distance), 1.0);
    }
    private static double finiteClamp(double v, double min, double max, double fallback) { return Double.isFinite(v) ? Math.clamp(v, min, max) : fallback; }
    /**
     * manager stays null when the version check or initialization stopped onEnable early.
     */
    @Override public void onDisable() { if (manager != null) manager.close(); selections.clear(); clicks.clear(); }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void interact(PlayerInteractEntityEvent event) {
        // Only main-hand clicks on minecarts count, so the off-hand event for the same click is
        // ignored.
        if (!(event.getRightClicked() instanceof Minecart cart) || event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() != Material.IRON_CHAIN) return;
        // Once a chain is held, the click is cancelled even when permission is missing, so it
        // never falls through to normal cart use such as boarding.
        event.setCancelled(true);
        if (!player.hasPermission("nortevo.use")) { player.sendMessage("Нет разрешения на сцепку вагонеток."); return; }
        // The new click is always recorded. If the previous one hit the same cart in the same
        // tick, the event is a duplicate and is dropped.
        Click old = clicks.put(player.getUniqueId(), new Click(cart.getUniqueId(), Bukkit.getCurrentTick()));
        if (old != null && old.cart.equals(cart.getUniqueId()) && old.tick == Bukkit.getCurrentTick()) return;

        // Sneaking detaches and also discards any pending first selection.
        if (player.isSneaking()) {
            selections.remove(player.getUniqueId());
            TrainManager.Train train = manager.train(cart.getUniqueId());
            if (train == null) { player.sendMessage("Эта вагонетка не сцеплена."); return; }
            // Every loaded cart of the train must be empty and moving slower than 0.08 blocks per
            // tick.
            if (!manager.loaded(train).stream().allMatch(c -> c.getPassengers().isEmpty() && c.getVelocity().length() < 0.08)) { player.sendMessage("Перед расцеплением остановите состав и выйдите из вагонеток."); return; }
            // detach returns how many chains to refund. give puts them in the inventory and drops
            // any overflow at the cart.
            int refund = manager.detach(cart.getUniqueId());
            give(player, refund, cart.getLocation());
            player.sendMessage("Вагонетка отсоединена. Возвращено цепей: " + refund + ".");
            return;
        }

        Selection selected = selections.get(player.getUniqueId());
        // With no selection, or an expired one, this click becomes the first pick.
        if (selected == null || selected.expires < System.currentTimeMillis()) { select(player, cart); return; }
        selections.remove(player.getUniqueId());
        // Clicking the already selected cart again cancels the selection.
        if (selected.cart.equals(cart.getUniqueId())) { player.sendMessage("Выбор отменён."); return; }
        Minecart first = manager.cart(selected.cart);
        // The first cart must still resolve through the manager, be in the player's world and be
        // within 8 blocks of the player.
        if (first == null || !first.getWorld().equals(player.getWorld()) || first.getLocation().distance(player.getLocation()) > 8) {
            player.sendMessage("Первая вагонетка недоступна или слишком далеко. Выберите её снова."); return;
        }
        // Other listeners can veto the link by cancelling this event.
        ChainLinkEvent link = new ChainLinkEvent(player, first, cart);
        getServer().getPluginManager().callEvent(link);
        if (link.isCancelled()) { player.sendMessage("Сцепление запрещено в этом месте."); return; }
        // Listeners of the link event may have changed the held item, so read it again.
        ItemStack payment = player.getInventory().getItemInMainHand();
        if (payment.getType() != Material.IRON_CHAIN || payment.getAmount() < 1) { player.sendMessage("Для сцепления нужна железная цепь в основной руке."); return; }
        // couple signals refusal by throwing IllegalArgumentException with a short code, so the
        // chain is taken only after it succeeds. In creative mode a chain is consumed unless
        // consume-in-creative is false. The size shown is read from the train after coupling.
        try { manager.couple(first, cart); if (player.getGameMode() != GameMode.CREATIVE || getConfig().getBoolean("consume-in-creative", true)) payment.setAmount(payment.getAmount() - 1); player.sendMessage("Сцеплено: " + manager.train(cart.getUniqueId()).carts().size() + "/" + maximum + ". Сядьте в головную вагонетку с переднего конца состава."); player.playSound(cart.getLocation(), Sound.BLOCK_CHAIN_PLACE, 0.8f, 1f); }
        catch (IllegalArgumentException e) { player.sendMessage(error(e.getMessage())); }
    }

    private void select(Player player, Minecart cart) {
        TrainManager.Train t = manager.train(cart.getUniqueId());
        // A cart already in a train may be picked only if it is that train's head or last cart.
        if (t != null && !t.head().equals(cart.getUniqueId()) && !t.carts().getLast().equals(cart.getUniqueId())) { player.sendMessage("Сцеплять можно только крайние вагонетки состава."); return; }
        if (!NativeCart.supported(cart)) { player.sendMessage("Механизм движения этой вагонетки не поддерживается."); return; }
        // The timeout in seconds is clamped to 5..120, then turned into milliseconds. A configured
        // 300 becomes 120, which is 120000 ms.
        long timeout = Math.clamp(getConfig().getInt("selection-timeout-seconds", 30), 5, 120) * 1000L;
        selections.put(player.getUniqueId(), new Selection(cart.getUniqueId(), System.currentTimeMillis() + timeout));
        player.sendMessage("Первая вагонетка выбрана. Нажмите цепью по второй. Одна цепь будет потрачена при успешной сцепке.");
    }

    private String error(String error) {
        // Maps couple's failure codes to messages. A null code becomes "", which, like any unknown
        // code, gets the track and distance message.
        return switch (error == null ? "" : error) {
            case "same", "cycle" -> "Эти вагонетки уже в одном составе. Кольцевые сцепки запрещены.";
            case "limit" -> "В одном составе допускается максимум " + maximum + " вагонеток.";
            case "endpoint" -> "Сцеплять можно только крайние вагонетки состава.";
            case "occupied" -> "Перед сцепкой выйдите из вагонеток.";
            case "moving" -> "Перед сцепкой остановите вагонетки.";
            case "too-close" -> "Раздвиньте вагонетки: между центрами нужно хотя бы " + gap + " блока.";
            case "unavailable" -> "Все вагонетки должны быть загружены и поддерживать обычную или экспериментальную физику Paper.";
            default -> "Вагонетки должны стоять на одном непрерывном пути в пределах " + distance + " блоков по рельсам.";
        };
    }

    private void give(Player player, int count, Location drop) {
        if (count <= 0) return;
        // addItem returns the stacks that did not fit. Each one is dropped at the given location.
        for (ItemStack leftover : player.getInventory().addItem(new ItemStack(Material.IRON_CHAIN, count)).values()) drop.getWorld().dropItemNaturally(drop, leftover);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void exit(VehicleExitEvent event) {
        TrainManager.Train t = manager.train(event.getVehicle().getUniqueId());
        // The train brakes only when a player leaves its head cart.
        if (t != null && t.head().equals(event.getVehicle().getUniqueId()) && event.getExited() instanceof Player) manager.brake(t);
    }
    @EventHandler(priority = EventPriority.MONITOR)
    public void quit(PlayerQuitEvent event) {
        selections.remove(event.getPlayer().getUniqueId()); clicks.remove(event.getPlayer().getUniqueId());
        // A player leaving the server while riding brakes the train of the vehicle they were in.
        if (event.getPlayer().getVehicle() != null) manager.brake(manager.train(event.getPlayer().getVehicle().getUniqueId()));
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void collision(VehicleEntityCollisionEvent event) {
        // Collisions with entities owned by the visuals are always cancelled.
        if (manager.visuals().owns(event.getEntity())) { event.setCancelled(true); return; }
        TrainManager.Train t = manager.train(event.getVehicle().getUniqueId());
        // For a coupled cart, the collision is cancelled when the other entity is in the same
        // train, the head cart is not loaded, or no player rides the head.
        if (t != null && (t == manager.train(event.getEntity().getUniqueId()) || manager.cart(t.head()) == null || manager.cart(t.head()).getPassengers().stream().noneMatch(e -> e instanceof Player))) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void destroyed(VehicleDestroyEvent event) {
        if (!(event.getVehicle() instanceof Minecart cart)) return;
        // Destroying a coupled cart uncouples it and drops the refunded chains at its position.
        int count = manager.detach(cart.getUniqueId());
        if (count > 0) cart.getWorld().dropItemNaturally(cart.getLocation(), new ItemStack(Material.IRON_CHAIN, count));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void removed(EntityRemoveEvent event) {
        TrainManager.Train t = manager.train(event.getEntity().getUniqueId());
        if (t == null) return;
        // Unloading keeps the train and only invalidates it and releases the cart's native hook.
        // Any other removal uncouples the cart, and no chains are dropped here.
        if (event.getCause() == EntityRemoveEvent.Cause.UNLOAD) { manager.invalidate(t); if (event.getEntity() instanceof Minecart c) NativeCart.release(c); }
        else manager.detach(event.getEntity().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void loaded(EntitiesLoadEvent event) {
        // Carts that belong to a train and use supported physics get their native hook back when
        // they load.
        for (Entity e : event.getEntities()) if (manager.train(e.getUniqueId()) != null && e instanceof Minecart c && NativeCart.supported(c)) NativeCart.attach(c, manager);
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void portal(EntityPortalEvent event) { TrainManager.Train t = manager.train(event.getEntity().getUniqueId()); if (t != null) { event.setCancelled(true); manager.brake(t); } }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void teleport(EntityTeleportEvent event) { TrainManager.Train t = manager.train(event.getEntity().getUniqueId()); if (t != null) { event.setCancelled(true); manager.brake(t); } }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reload needs the admin permission. It re-reads and re-clamps the settings and clears
        // pending selections, but keeps the click records.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) { if (!sender.hasPermission("nortevo.admin")) { sender.sendMessage("Нет разрешения."); return true; } reloadConfig(); configure(); selections.clear(); manager.visuals().refresh(); sender.sendMessage("Настройки NorteVo перечитаны."); return true; }
        // Reset works only for players. It targets an entity within 6 blocks, invalidates that
        // entity's train and refreshes it at once, then reports success only when the train has a
        // trail and no fault.
        if (args.length > 0 && args[0].equalsIgnoreCase("reset") && sender instanceof Player p) { if (!p.hasPermission("nortevo.use")) return true; Entity hit = p.getTargetEntity(6); TrainManager.Train t = hit == null ? null : manager.train(hit.getUniqueId()); if (t == null) { p.sendMessage("Посмотрите на вагонетку сцепленного состава."); return true; } manager.invalidate(t); manager.refresh(); p.sendMessage(t.trail != null && !t.fault ? "Положение состава проверено. Можно продолжать движение." : "Проверьте рельсы и расположение всех вагонеток."); return true; }
        // Any other argument, or reset sent from a non-player, prints the help, and the command
        // always returns true.
        sender.sendMessage("NorteVo: ПКМ железной цепью по первой и второй вагонетке. Макс. " + maximum + "; 1 цепь на сцепку."); sender.sendMessage("Добавление: сначала хвост состава, затем новая вагонетка. Shift+ПКМ цепью — отсоединить и вернуть цепи."); sender.sendMessage("Водитель — в первой вагонетке; выход полностью тормозит состав. /ct reset — проверить путь после аварийной остановки."); return true;
    }
}

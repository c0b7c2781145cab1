// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.EquipmentSlot;

/** A player: what the host makes it do fires the event a real server fires, then does the plain thing unless cancelled. */
public class CraftPlayer extends CraftEntity implements Player {
    private final String name; private final GameMode mode; private final Set<String> permissions;
    private final CraftInventory inventory = new CraftInventory();
    public boolean sneaking;
    /** Every message the player was told. */
    public final List<String> messages = new ArrayList<>();

    public CraftPlayer(CraftWorld world, Location at, String name, GameMode mode, String... permissions) {
        super(world, new net.minecraft.world.entity.Entity(vec(at))); this.name = name; this.mode = mode; this.permissions = Set.of(permissions);
    }
    @Override public CraftInventory getInventory() { return inventory; }
    @Override public GameMode getGameMode() { return mode; }
    @Override public boolean isSneaking() { return sneaking; }
    /**
     * Plays nothing here.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}
    @Override public void sendMessage(String message) { messages.add(message); System.out.println("[" + name + "] " + message); }
    /**
     * Only the permissions given to the constructor count; Bukkit also grants permissions by their
     * defaults, as to operators.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    /**
     * Takes the nearest valid entity in range whatever way the player faces; Paper takes the one
     * along its line of sight.
     */
    @Override public Entity getTargetEntity(int maxDistance) {
        return world.server.entities.values().stream().filter(e -> e != this && e.isValid() && e.getWorld() == world && e.getLocation().distance(getLocation()) <= maxDistance)
                .min(Comparator.comparingDouble(e -> e.getLocation().distance(getLocation()))).orElse(null);
    }

    /** Right-click with the main hand; an empty hand then mounts a free minecart. */
    public void rightClick(Entity target) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(this, target, EquipmentSlot.HAND);
        world.server.callEvent(event);
        if (!event.isCancelled() && inventory.getItemInMainHand().getType() == Material.AIR && target instanceof CraftMinecart cart && cart.getPassengers().isEmpty()) mount(cart);
    }
    public void leaveVehicle() {
        if (vehicle == null) return;
        VehicleExitEvent event = new VehicleExitEvent((Vehicle) vehicle, this);
        world.server.callEvent(event);
        if (!event.isCancelled()) dismount();
    }
    public void quit() { world.server.callEvent(new PlayerQuitEvent(this)); dismount(); removed = true; }
    public void breakVehicle(Vehicle target) {
        VehicleDestroyEvent event = new VehicleDestroyEvent(target);
        world.server.callEvent(event);
        if (!event.isCancelled()) ((CraftEntity) target).remove(EntityRemoveEvent.Cause.DEATH);
    }
}

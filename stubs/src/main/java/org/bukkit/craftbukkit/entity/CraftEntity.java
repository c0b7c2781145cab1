// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/** An entity of the world: its position and motion live in the server entity it wraps; it is its own data container. */
public class CraftEntity implements Entity, PersistentDataContainer {
    protected final CraftWorld world; protected final net.minecraft.world.entity.Entity handle;
    private final UUID id = UUID.randomUUID(); private final Map<NamespacedKey, Object> data = new HashMap<>();
    protected CraftEntity vehicle; protected boolean removed;

    public CraftEntity(CraftWorld world, net.minecraft.world.entity.Entity handle) { this.world = world; this.handle = handle; handle.bukkitEntity = this; world.server.entities.put(id, this); }
    protected static Vec3 vec(Location at) { return new Vec3(at.getX(), at.getY(), at.getZ()); }
    public boolean inChunk(int x, int z) { return !removed && (int) Math.floor(handle.position().x) >> 4 == x && (int) Math.floor(handle.position().z) >> 4 == z; }

    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { Vec3 p = handle.position(); return new Location(world, p.x, p.y, p.z); }
    @Override public World getWorld() { return world; }
    @Override public List<Entity> getPassengers() { return handle.getPassengers().stream().map(e -> e.bukkitEntity).toList(); }
    @Override public Vector getVelocity() { Vec3 d = handle.getDeltaMovement(); return new Vector(d.x, d.y, d.z); }
    @Override public Entity getVehicle() { return vehicle; }
    @Override public boolean isValid() { return !removed && world.isChunkLoaded((int) Math.floor(handle.position().x) >> 4, (int) Math.floor(handle.position().z) >> 4); }
    /**
     * Always moves and returns true, even for a removed entity, one with riders or one riding,
     * where Bukkit refuses the first two and dismounts the last.
     */
    @Override public boolean teleport(Location to) { handle.setPos(vec(to)); return true; }
    @Override public void remove() { remove(EntityRemoveEvent.Cause.PLUGIN); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return this; }
    /**
     * Ignores the type, so any stored value counts, where Bukkit also requires the value to match
     * that type.
     */
    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return data.containsKey(key); }
    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }
    /**
     * These ignore their flag, which Bukkit applies to the entity.
     */
    @Override public void setPersistent(boolean persistent) {}
    @Override public void setInvulnerable(boolean flag) {}
    @Override public void setGravity(boolean gravity) {}
    @Override public void setNoPhysics(boolean noPhysics) {}
    @Override public void setSilent(boolean flag) {}
    @Override public void sendMessage(String message) {}
    @Override public boolean hasPermission(String name) { return false; }

    public void remove(EntityRemoveEvent.Cause cause) {
        world.server.callEvent(new EntityRemoveEvent(this, cause));
        removed = true;
        for (Entity rider : getPassengers()) ((CraftEntity) rider).dismount();
        dismount();
    }
    public void mount(CraftEntity vehicle) { dismount(); this.vehicle = vehicle; vehicle.handle.getPassengers().add(handle); vehicle.handle.positionRider(handle); }
    public void dismount() { if (vehicle != null) vehicle.handle.getPassengers().remove(handle); vehicle = null; }
    /** A teleport or a portal of the world: the entity goes unless a listener cancels it. */
    public boolean move(EntityTeleportEvent event) { world.server.callEvent(event); return !event.isCancelled() && teleport(event.getTo()); }
    /** This vehicle touches another entity; false when a listener cancels the collision. */
    public boolean collide(Entity other) { VehicleEntityCollisionEvent event = new VehicleEntityCollisionEvent((Vehicle) this, other); world.server.callEvent(event); return !event.isCancelled(); }
}

// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

public class VehicleEntityCollisionEvent extends VehicleEvent implements Cancellable {
    private final Entity entity;
    /**
     * Bukkit also splits cancelling into pickup and collision flags.
     */
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public VehicleEntityCollisionEvent(Vehicle vehicle, Entity entity) { super(vehicle); this.entity = entity; }
    public Entity getEntity() { return entity; }
}

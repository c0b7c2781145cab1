// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class VehicleEvent extends Event {
    /**
     * Subclasses share it, unlike Bukkit's per-class lists.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    protected final Vehicle vehicle;
    public VehicleEvent(Vehicle vehicle) { this.vehicle = vehicle; }
    public Vehicle getVehicle() { return vehicle; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}

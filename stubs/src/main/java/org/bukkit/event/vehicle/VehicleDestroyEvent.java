// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

public class VehicleDestroyEvent extends VehicleEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * Bukkit's also takes and exposes the attacker.
     */
    public VehicleDestroyEvent(Vehicle vehicle) { super(vehicle); }
}

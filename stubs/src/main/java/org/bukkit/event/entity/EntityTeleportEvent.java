// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTeleportEvent extends EntityEvent implements Cancellable {
    /**
     * Bukkit adds a from location; both can be set.
     */
    private final Location to;
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public EntityTeleportEvent(Entity entity, Location to) { super(entity); this.to = to; }
    public Location getTo() { return to; }
}

// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class EntityEvent extends Event {
    /**
     * Subclasses share it, unlike Bukkit's per-class lists.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    protected final Entity entity;
    public EntityEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}

// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRemoveEvent extends EntityEvent {
    /**
     * Bukkit names many more causes.
     */
    public enum Cause { DEATH, PLUGIN, UNLOAD }
    private final Cause cause;
    public EntityRemoveEvent(Entity entity, Cause cause) { super(entity); this.cause = cause; }
    public Cause getCause() { return cause; }
}

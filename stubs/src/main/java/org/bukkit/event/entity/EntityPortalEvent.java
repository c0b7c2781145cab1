// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class EntityPortalEvent extends EntityTeleportEvent {
    public EntityPortalEvent(Entity entity, Location to) { super(entity, to); }
}

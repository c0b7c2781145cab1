// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntitiesLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final List<Entity> entities;
    /**
     * Bukkit's event also carries the chunk that loaded.
     */
    public EntitiesLoadEvent(List<Entity> entities) { this.entities = entities; }
    public List<Entity> getEntities() { return entities; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}

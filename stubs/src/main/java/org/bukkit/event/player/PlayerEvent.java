// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class PlayerEvent extends Event {
    /**
     * Subclasses share it, unlike Bukkit's per-class lists.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    protected final Player player;
    public PlayerEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}

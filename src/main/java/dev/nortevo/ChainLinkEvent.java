/*
 * Carries the player and the two minecarts of a proposed link through the Bukkit event system so
 * listeners can veto it; every instance shares one static handler list, and the static
 * getHandlerList is the lookup Bukkit uses when registering listeners.
 */
package dev.nortevo;

import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Cancellable event for a player linking two minecarts. */
public final class ChainLinkEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player; private final Minecart first;
    private final Minecart second; private boolean cancelled;

    public ChainLinkEvent(Player player, Minecart first, Minecart second) { this.player=player; this.first=first; this.second=second; }
    public Player getPlayer(){ return player; } public Minecart getFirst(){ return first; }
    public Minecart getSecond(){ return second; }
    @Override public boolean isCancelled(){ return cancelled; }
    /**
     * Only records the flag; whoever fires the event has to read isCancelled afterwards to honour
     * it.
     */
    @Override public void setCancelled(boolean c){ cancelled=c; }
    @Override public HandlerList getHandlers(){ return HANDLERS; }
    public static HandlerList getHandlerList(){ return HANDLERS; }
}

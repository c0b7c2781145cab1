// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event;

public abstract class Event { public abstract HandlerList getHandlers(); }

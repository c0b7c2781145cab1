// Stand-in: not the real Paper 26.3 API.
package org.bukkit.event;

/** The stand-in server keeps its handlers by exact event class, so this list holds nothing. */
public class HandlerList {}

// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    public static Server getServer() { return server; }
    public static void setServer(Server server) { Bukkit.server = server; }
    public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
}

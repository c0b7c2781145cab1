// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    /**
     * Replaces any earlier server, where Bukkit throws on a second call.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
    public static int getCurrentTick() { return server.getCurrentTick(); }
}

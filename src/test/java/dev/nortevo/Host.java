/*
 * Sets up each test's world and player and offers helpers for the steps tests repeat: spawning a
 * cart on the track, clicking with a tick between clicks, reading the last message and held chain
 * count, finding a cart's train and setting a cart's velocity. A config.yml has to exist before
 * the server loads the plugin, and the constructor keeps that order.
 */
package dev.nortevo;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.phys.Vec3;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.Rail;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.inventory.ItemStack;

/** The stand-in server with NorteVo loaded from plugin.yml, an east-west track at y 64, z 0, and a player holding 10 chains. */
class Host {
    /**
     * A new temporary plugins folder per Host, so no config or saved trains carry over from one
     * test to another.
     */
    final Path plugins = Files.createTempDirectory("nortevo");
    final CraftServer server;
    final NorteVoPlugin plugin;
    final CraftWorld world;
    final CraftPlayer player;

    Host(boolean experimental, String config) throws Exception {
        if (config != null) { Files.createDirectories(plugins.resolve("NorteVo")); Files.writeString(plugins.resolve("NorteVo/config.yml"), config); }
        server = new CraftServer("26.3", plugins.toFile());
        plugin = (NorteVoPlugin) server.load();
        world = server.createWorld(experimental);
        // Rails run from x 0 to 31, so cart(x) lands on track only for x in that range.
        for (int x = 0; x < 32; x++) world.setRail(x, 64, 0, Rail.Shape.EAST_WEST);
        player = join("Alex", GameMode.SURVIVAL, "nortevo.use", "nortevo.admin");
    }
    Host() throws Exception { this(false, null); }

    CraftPlayer join(String name, GameMode mode, String... permissions) {
        CraftPlayer joined = server.join(name, new Location(world, 10, 64, 1.5), mode, permissions);
        joined.getInventory().slots[0] = new ItemStack(Material.IRON_CHAIN, 10);
        return joined;
    }
    /**
     * y 64.0625 and z 0.5 set the cart on the rail line at the centre of the track block.
     */
    CraftMinecart cart(double x) { return (CraftMinecart) world.spawn(new Location(world, x, 64.0625, 0.5), Minecart.class, null); }
    /** The player clicks each entity in turn, a tick apart. */
    void click(Entity... targets) { for (Entity target : targets) { player.rightClick(target); server.tick(1); } }
    String told() { return player.messages.getLast(); }
    int chains() { return player.getInventory().getItemInMainHand().getAmount(); }
    TrainManager.Train train(Entity cart) { return plugin.manager().train(cart.getUniqueId()); }
    /**
     * Sets the velocity directly, with y always 0, so the next tick starts from this speed.
     */
    static void push(CraftMinecart cart, double x, double z) { cart.getHandle().setDeltaMovement(new Vec3(x, 0, z)); }
    static double x(Entity entity) { return entity.getLocation().getX(); }
}

// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.phys.Vec3;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.Rail;
import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Minecart;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/** Starts the stand-in at 26.3, loads NorteVo from plugin.yml and plays a short session on a straight track. */
public final class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        // The world is new on every start, so its plugins folder is too.
        Path plugins = Path.of("target", "plugins");
        if (Files.exists(plugins)) try (Stream<Path> old = Files.walk(plugins)) { old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
        CraftServer server = new CraftServer("26.3", plugins.toFile());
        JavaPlugin plugin = server.load();
        CraftWorld world = server.createWorld(false);
        for (int x = 0; x < 24; x++) world.setRail(x, 64, 0, Rail.Shape.EAST_WEST);
        List<CraftMinecart> carts = List.of(9.5, 7.5, 5.5).stream().map(x -> (CraftMinecart) world.spawn(new Location(world, x, 64.0625, 0.5), Minecart.class, null)).toList();
        CraftPlayer steve = server.join("Steve", new Location(world, 7.5, 64, 1.5), GameMode.SURVIVAL, "nortevo.use");
        steve.getInventory().slots[0] = new ItemStack(Material.IRON_CHAIN, 8);

        // One click never counts twice in a tick, so the tick moves on before the tail is clicked again.
        steve.rightClick(carts.get(0)); steve.rightClick(carts.get(1));
        server.tick(1);
        steve.rightClick(carts.get(1)); steve.rightClick(carts.get(2));
        server.tick(1);
        print("coupled", carts);

        // An empty hand mounts the head; the rider pushes it forward.
        steve.getInventory().held = 1;
        steve.rightClick(carts.get(0));
        carts.get(0).getHandle().setDeltaMovement(new Vec3(0.3, 0, 0));
        server.tick(15);
        print("driven", carts);
        steve.leaveVehicle();
        server.tick(5);
        print("left the head", carts);

        steve.getInventory().held = 0;
        steve.sneaking = true;
        steve.rightClick(carts.get(2));
        System.out.println("chains held: " + steve.getInventory().getItemInMainHand().getAmount());
        steve.sneaking = false;
        server.dispatchCommand(steve, "ct");
        server.disablePlugin(plugin);
    }

    private static void print(String when, List<CraftMinecart> carts) {
        StringBuilder line = new StringBuilder(when + ":");
        for (CraftMinecart cart : carts) line.append(String.format(" x=%.2f", cart.getLocation().getX()));
        System.out.println(line);
    }
}

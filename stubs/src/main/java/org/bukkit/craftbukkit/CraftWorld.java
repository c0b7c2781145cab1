// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Rail;
import org.bukkit.craftbukkit.entity.CraftBlockDisplay;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.craftbukkit.entity.CraftMinecart;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;

/** Blocks in a map (air elsewhere); every chunk is loaded until the host unloads it. */
public final class CraftWorld implements World {
    private static final BlockData AIR = Material.AIR.createBlockData();
    public final CraftServer server; public final boolean experimentalMinecarts;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final Set<List<Integer>> unloaded = new HashSet<>();

    CraftWorld(CraftServer server, boolean experimentalMinecarts) { this.server = server; this.experimentalMinecarts = experimentalMinecarts; }

    public void setRail(int x, int y, int z, Rail.Shape shape) { blocks.put(List.of(x, y, z), (Rail) () -> shape); }
    @Override public boolean isChunkLoaded(int x, int z) { return !unloaded.contains(List.of(x, z)); }
    @Override public Block getBlockAt(int x, int y, int z) { BlockData data = blocks.getOrDefault(List.of(x, y, z), AIR); return () -> data; }
    /**
     * These bounds are fixed for every world here, where Bukkit reports each world's own height
     * range.
     */
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> function) {
        // Any class but Minecart gets a block display, so other types fail the cast, where Bukkit
        // spawns the class asked for.
        T entity = type.cast(type == Minecart.class ? new CraftMinecart(this, at) : new CraftBlockDisplay(this, at));
        if (function != null) function.accept(entity);
        return entity;
    }
    /**
     * Drops the item at the exact point, with none of Bukkit's random offset.
     */
    @Override public Item dropItemNaturally(Location at, ItemStack item) { return new CraftItem(this, at, item); }

    /** Each loaded entity of the chunk hears EntityRemoveEvent(UNLOAD), then the chunk and they are gone until it loads. */
    public void unloadChunk(int x, int z) {
        for (Entity e : in(x, z)) server.callEvent(new EntityRemoveEvent(e, EntityRemoveEvent.Cause.UNLOAD));
        unloaded.add(List.of(x, z));
    }
    public void loadChunk(int x, int z) { unloaded.remove(List.of(x, z)); server.callEvent(new EntitiesLoadEvent(in(x, z))); }
    private List<Entity> in(int x, int z) { return server.entities.values().stream().filter(e -> e.getWorld() == this && e.inChunk(x, z)).map(e -> (Entity) e).toList(); }
}

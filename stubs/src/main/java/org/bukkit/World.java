// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    boolean isChunkLoaded(int x, int z); Block getBlockAt(int x, int y, int z); int getMinHeight(); int getMaxHeight();
    <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function);
    Item dropItemNaturally(Location location, ItemStack item);
}

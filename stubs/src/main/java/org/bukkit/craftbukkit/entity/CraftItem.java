// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private final ItemStack stack;
    /**
     * Makes a plain entity and keeps the stack itself, whereas Paper's CraftItem wraps an existing
     * item entity that holds the stack.
     */
    public CraftItem(CraftWorld world, Location at, ItemStack stack) { super(world, new net.minecraft.world.entity.Entity(vec(at))); this.stack = stack; }
    @Override public ItemStack getItemStack() { return stack; }
}

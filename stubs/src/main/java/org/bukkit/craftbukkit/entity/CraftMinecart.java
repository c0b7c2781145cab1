// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Minecart;

public class CraftMinecart extends CraftEntity implements Minecart {
    /**
     * Builds its own server minecart and is a concrete class here, whereas Paper's CraftMinecart
     * is abstract and wraps an existing entity it is given.
     */
    public CraftMinecart(CraftWorld world, Location at) { super(world, new AbstractMinecart(world, world.experimentalMinecarts, vec(at))); }
    public AbstractMinecart getHandle() { return (AbstractMinecart) handle; }
}

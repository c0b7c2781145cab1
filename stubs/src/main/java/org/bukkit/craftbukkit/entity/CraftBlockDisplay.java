// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.util.Transformation;

/** Nothing is rendered, so the display's look is not kept. */
public class CraftBlockDisplay extends CraftEntity implements BlockDisplay {
    public CraftBlockDisplay(CraftWorld world, Location at) { super(world, new net.minecraft.world.entity.Entity(vec(at))); }
    /**
     * These setters ignore their arguments, so nothing set on the display can be read back, unlike
     * in Bukkit.
     */
    @Override public void setBlock(BlockData block) {}
    @Override public void setBillboard(Billboard billboard) {}
    @Override public void setShadowRadius(float radius) {}
    @Override public void setShadowStrength(float strength) {}
    @Override public void setDisplayWidth(float width) {}
    @Override public void setDisplayHeight(float height) {}
    @Override public void setViewRange(float range) {}
    @Override public void setTeleportDuration(int ticks) {}
    @Override public void setInterpolationDuration(int ticks) {}
    @Override public void setInterpolationDelay(int ticks) {}
    @Override public void setTransformation(Transformation transformation) {}
}

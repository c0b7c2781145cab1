// Stand-in: not the real Minecraft server internals.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.bukkit.World;
import org.bukkit.block.data.Rail;

public class AbstractMinecart extends Entity {
    private final World level;
    private MinecartBehavior behavior;

    /** Experimental minecart physics gives the new behavior, else the old one. */
    public AbstractMinecart(World level, boolean experimental, Vec3 position) {
        super(position); this.level = level;
        behavior = experimental ? new NewMinecartBehavior(this) : new OldMinecartBehavior(this);
    }
    public MinecartBehavior getBehavior() { return behavior; }
    public void setOnRails(boolean onRails) {}
    public BlockPos getCurrentBlockPosOrRailBelow() {
        int x = (int) Math.floor(position().x), y = (int) Math.floor(position().y), z = (int) Math.floor(position().z);
        return isRail(x, y - 1, z) ? new BlockPos(x, y - 1, z) : new BlockPos(x, y, z);
    }
    boolean isRail(int x, int y, int z) { return level.getBlockAt(x, y, z).getBlockData() instanceof Rail; }
    /** Moves by the delta movement in a straight line: no friction, no steering. */
    Vec3 moved() { Vec3 p = position(), d = getDeltaMovement(); return new Vec3(p.x + d.x, p.y + d.y, p.z + d.z); }
}

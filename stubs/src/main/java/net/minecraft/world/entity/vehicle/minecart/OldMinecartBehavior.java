// Stand-in: not the real Minecraft server internals.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.phys.Vec3;

public class OldMinecartBehavior extends MinecartBehavior {
    public OldMinecartBehavior(AbstractMinecart minecart) { super(minecart); }
    @Override public void tick() { Vec3 to = minecart.moved(), top = getPos(to.x, to.y, to.z); minecart.setPos(top == null ? to : top); }
    /** The point at the top of the rail in the block there or the one below, or null off the rails. */
    public Vec3 getPos(double x, double y, double z) {
        int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
        if (!minecart.isRail(bx, by, bz)) by--;
        return minecart.isRail(bx, by, bz) ? new Vec3(x, by + 0.0625, z) : null;
    }
}

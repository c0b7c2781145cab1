// Stand-in: not the real Minecraft server internals.
package net.minecraft.world.entity.vehicle.minecart;

public abstract class MinecartBehavior {
    protected final AbstractMinecart minecart;
    protected MinecartBehavior(AbstractMinecart minecart) { this.minecart = minecart; }
    public abstract void tick();
}

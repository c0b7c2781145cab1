// Stand-in: not the real Minecraft server internals.
package net.minecraft.world.entity.vehicle.minecart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class NewMinecartBehavior extends MinecartBehavior {
    /** Steps for the clients; the server clears them after every tick. */
    public final List<MinecartStep> lerpSteps = new ArrayList<>();
    public NewMinecartBehavior(AbstractMinecart minecart) { super(minecart); }
    @Override public void tick() {
        Vec3 to = minecart.moved();
        minecart.setPos(to);
        lerpSteps.add(new MinecartStep(to, minecart.getDeltaMovement(), minecart.getYRot(), minecart.getXRot(), 1));
    }
    public record MinecartStep(Vec3 position, Vec3 movement, float yRot, float xRot, float weight) {}
}

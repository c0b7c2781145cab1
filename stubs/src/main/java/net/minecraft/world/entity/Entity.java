// Stand-in: not the real Minecraft server internals.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class Entity {
    /** The API entity that wraps this one. */
    public org.bukkit.entity.Entity bukkitEntity;
    private Vec3 position, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(Vec3 position) { this.position = position; }
    public Vec3 position() { return position; }
    public void setPos(Vec3 position) { this.position = position; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 movement) { deltaMovement = movement; }
    public float getYRot() { return yRot; } public void setYRot(float rot) { yRot = rot; }
    public float getXRot() { return xRot; } public void setXRot(float rot) { xRot = rot; }
    public List<Entity> getPassengers() { return passengers; }
    public void positionRider(Entity passenger) { passenger.setPos(position); }
    /**
     * Does nothing, since no fall distance is kept; the game's entity sets it back to zero.
     */
    public void resetFallDistance() {}
}

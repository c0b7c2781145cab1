// Stand-in: not the real Paper 26.3 API.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId(); Location getLocation(); World getWorld(); List<Entity> getPassengers(); Vector getVelocity(); Entity getVehicle();
    boolean isValid(); boolean teleport(Location location); void remove(); PersistentDataContainer getPersistentDataContainer();
    void setPersistent(boolean persistent); void setInvulnerable(boolean flag); void setGravity(boolean gravity); void setNoPhysics(boolean noPhysics); void setSilent(boolean flag);
}

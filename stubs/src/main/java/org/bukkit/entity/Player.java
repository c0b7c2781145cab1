// Stand-in: not the real Paper 26.3 API.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity {
    PlayerInventory getInventory(); GameMode getGameMode(); boolean isSneaking(); void playSound(Location location, Sound sound, float volume, float pitch);
}

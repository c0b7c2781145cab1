// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager(); BukkitScheduler getScheduler(); String getMinecraftVersion(); int getCurrentTick(); Entity getEntity(UUID id);
}

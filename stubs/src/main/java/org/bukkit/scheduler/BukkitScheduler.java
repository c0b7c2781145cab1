// Stand-in: not the real Paper 26.3 API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler { BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period); }

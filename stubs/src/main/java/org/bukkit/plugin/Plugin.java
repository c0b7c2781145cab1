// Stand-in: not the real Paper 26.3 API.
package org.bukkit.plugin;

public interface Plugin { String getName(); }

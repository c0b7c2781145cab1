// Stand-in: not the real Paper 26.3 API.
package org.bukkit.entity;

public interface Vehicle extends Entity {}

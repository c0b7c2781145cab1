// Stand-in: not the real Paper 26.3 API.
package org.bukkit.entity;

public interface LivingEntity extends Entity { Entity getTargetEntity(int maxDistance); }

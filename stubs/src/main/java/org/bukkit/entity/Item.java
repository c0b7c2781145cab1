// Stand-in: not the real Paper 26.3 API.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity { ItemStack getItemStack(); }

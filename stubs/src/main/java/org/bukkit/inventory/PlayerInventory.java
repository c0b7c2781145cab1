// Stand-in: not the real Paper 26.3 API.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory { ItemStack getItemInMainHand(); HashMap<Integer, ItemStack> addItem(ItemStack... items); }

// Stand-in: not the real Paper 26.3 server.
package org.bukkit.craftbukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 36 slots of up to 64; the main hand is the held slot. */
public class CraftInventory implements PlayerInventory {
    public final ItemStack[] slots = new ItemStack[36];
    public int held;

    @Override public ItemStack getItemInMainHand() { if (slots[held] == null) slots[held] = new ItemStack(Material.AIR, 0); return slots[held]; }
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            Material type = items[n].getType(); int count = items[n].getAmount();
            // Every type stacks to 64 here, where Bukkit stops at each material's own maximum
            // stack size.
            for (int s = 0; s < slots.length && count > 0; s++) if (slots[s] != null && slots[s].getType() == type) { int put = Math.min(count, 64 - slots[s].getAmount()); slots[s].setAmount(slots[s].getAmount() + put); count -= put; }
            for (int s = 0; s < slots.length && count > 0; s++) if (slots[s] == null || slots[s].getType() == Material.AIR) { slots[s] = new ItemStack(type, Math.min(count, 64)); count -= slots[s].getAmount(); }
            if (count > 0) left.put(n, new ItemStack(type, count));
        }
        return left;
    }
}

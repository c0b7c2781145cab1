// Stand-in: not the real Paper 26.3 API.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }

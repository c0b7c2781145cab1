// Stand-in: not the real Paper 26.3 API.
package org.bukkit.block.data;

public interface BlockData {}

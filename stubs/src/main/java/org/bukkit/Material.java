// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;

public enum Material {
    AIR, RAIL, IRON_CHAIN;
    /** The chain's axis only matters to a renderer, so this stand-in keeps none. */
    public BlockData createBlockData() {
        return switch (this) { case IRON_CHAIN -> (Orientable) axis -> {}; default -> new BlockData() {}; };
    }
}

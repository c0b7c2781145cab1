// Stand-in: not the real Paper 26.3 API.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public interface Block { BlockData getBlockData(); }

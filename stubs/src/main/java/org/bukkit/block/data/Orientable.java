// Stand-in: not the real Paper 26.3 API.
package org.bukkit.block.data;

import org.bukkit.Axis;

public interface Orientable extends BlockData { void setAxis(Axis axis); }

// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

public enum Sound { BLOCK_CHAIN_PLACE }

// Stand-in: not the real Paper 26.3 API.
package org.bukkit;

public enum Axis { X, Y, Z }

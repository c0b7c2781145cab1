// Stand-in: not the real Paper 26.3 API.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> { PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>() {}; }

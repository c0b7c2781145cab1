// Stand-in: not the real Paper 26.3 API.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type); <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
}

// Stand-in: not the real Paper 26.3 API.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    void setBillboard(Billboard billboard); void setShadowRadius(float radius); void setShadowStrength(float strength);
    void setDisplayWidth(float width); void setDisplayHeight(float height); void setViewRange(float range); void setTeleportDuration(int ticks);
    void setInterpolationDuration(int ticks); void setInterpolationDelay(int ticks); void setTransformation(Transformation transformation);
    /**
     * Bukkit also has VERTICAL, HORIZONTAL and CENTER.
     */
    enum Billboard { FIXED }
}

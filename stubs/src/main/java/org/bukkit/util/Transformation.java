// Stand-in: not the real Paper 26.3 API.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Only a renderer reads a display's transformation, so this stand-in keeps none. */
public class Transformation {
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {}
}

// Stand-in for Minecraft's class_4588: only the members this mod uses, written from how it calls them.
package net.minecraft;

import org.joml.Matrix4f;

/**
 * Discards all vertex data, unlike Minecraft's consumers.
 */
public interface class_4588 {
    default class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
        return this;
    }

    default class_4588 method_1336(int r, int g, int b, int a) {
        return this;
    }

    default class_4588 method_22913(float u, float v) {
        return this;
    }

    default class_4588 method_22922(int overlay) {
        return this;
    }

    default class_4588 method_60803(int light) {
        return this;
    }

    default class_4588 method_22914(float nx, float ny, float nz) {
        return this;
    }

    default class_4588 method_60831(class_4587.class_4665 pose, float nx, float ny, float nz) {
        return this;
    }
}

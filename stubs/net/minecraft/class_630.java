// Stand-in for Minecraft's class_630: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

public final class class_630 {
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public boolean field_3665 = true;
    public float field_3657;
    public float field_3656;
    public float field_3655;
    private final List<float[]> boxes;
    private final Map<String, class_630> children;
    private class_5603 initialPose = class_5603.ZERO;

    class_630(List<float[]> boxes, Map<String, class_630> children) {
        this.boxes = boxes;
        this.children = children;
    }

    void setInitialPose(class_5603 pose) {
        this.initialPose = pose;
        method_41923();
    }

    /**
     * A missing child gives a new empty part here, unlike the game, which throws.
     */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        return child != null ? child : new class_630(List.of(), Map.of());
    }

    public void method_41923() {
        field_3657 = initialPose.x;
        field_3656 = initialPose.y;
        field_3655 = initialPose.z;
        field_3654 = initialPose.xRot;
        field_3675 = initialPose.yRot;
        field_3674 = initialPose.zRot;
    }

    public void method_2851(float x, float y, float z) {
        this.field_3657 = x;
        this.field_3656 = y;
        this.field_3655 = z;
    }

    public void method_22703(class_4587 pose) {
        pose.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0f || field_3675 != 0f || field_3674 != 0f) {
            pose.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }

    /**
     * Draws no boxes here, only moves the pose for children; the game renders each cuboid too.
     */
    public void method_22698(class_4587 pose, class_4588 consumer, int light, int overlay) {
        if (!field_3665) return;
        pose.method_22903();
        method_22703(pose);
        for (class_630 child : children.values()) child.method_22698(pose, consumer, light, overlay);
        pose.method_22909();
    }
}

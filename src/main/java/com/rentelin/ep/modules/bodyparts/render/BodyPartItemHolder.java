package com.rentelin.ep.modules.bodyparts.render;

/** Duck interface: a body part item stack carries its body part tag. */
public interface BodyPartItemHolder {
    /**
     * Getter and setter share the name, as a duck interface on a mixin target.
     */
    String bodyparts$bpTag();

    void bodyparts$bpTag(String tag);
}

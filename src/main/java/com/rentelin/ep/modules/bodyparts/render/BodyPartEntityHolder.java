package com.rentelin.ep.modules.bodyparts.render;

/** Duck interface: a dropped body part entity carries its body part tag. */
public interface BodyPartEntityHolder {
    /**
     * Getter and setter share the name, as a duck interface on a mixin target.
     */
    String bodyparts$bpTag();
    void bodyparts$bpTag(String tag);
}

/*
 * Generates a setter for the base screen's title field, used by DisconnectedScreenMixin; @Mutable
 * permits the write if the field is declared final.
 */
package com.rentelin.nametagmod.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_437.class)
public interface ScreenTitleAccessor {
    @Accessor("field_22785")
    @Mutable
    void anc$setTitle(class_2561 title);
}

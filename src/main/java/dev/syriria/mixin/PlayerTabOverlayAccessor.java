/*
 * Exposes class_355's field_2153 and field_2154 as nullable getters, and GuiMixin reads field_2153
 * to offset its button rows.
 */
package dev.syriria.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_355;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_355.class)
public interface PlayerTabOverlayAccessor {
    @Accessor("field_2153") @Nullable class_2561 syriria$getHeader();
    @Accessor("field_2154") @Nullable class_2561 syriria$getFooter();
}

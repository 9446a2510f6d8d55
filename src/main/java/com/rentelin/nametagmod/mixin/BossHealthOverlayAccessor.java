package com.rentelin.nametagmod.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the boss bar overlay's map of live boss bars. */
@Mixin(class_337.class)
public interface BossHealthOverlayAccessor {
    /**
     * Returns the overlay's own map, not a copy, so changes made through it reach the live boss
     * bars.
     */
    @Accessor("field_2060")
    Map<UUID, class_345> anc$getEvents();
}

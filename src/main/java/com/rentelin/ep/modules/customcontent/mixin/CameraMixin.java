/*
 * After vanilla positions the camera, shifts it vertically by the eye offset that ContentRuntime
 * returns for the local player's UUID, so the view matches a disguise's eye height.
 */
package com.rentelin.ep.modules.customcontent.mixin;

import com.rentelin.ep.modules.customcontent.ContentRuntime;
import com.rentelin.ep.modules.customcontent.CustomContentModule;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Raises the camera by the local player's disguise eye offset when it follows the player. */
@Mixin(class_4184.class)
public abstract class CameraMixin {

    /**
     * Shadowed position setter and getter: the hook reads the position vanilla just computed and
     * writes it back shifted.
     */
    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Shadow public abstract class_243 method_19326();

    /**
     * require = 0 lets the game load without the offset if the injection target is not found.
     */
    @Inject(method = "method_19321", at = @At("TAIL"), require = 0)
    private void customcontent$eyeOffset(class_1922 area, class_1297 focused, boolean thirdPerson,
                                         boolean inverseView, float partialTick, CallbackInfo ci) {
        if (!CustomContentModule.INSTANCE.isEnabled()) return;
        class_310 mc = class_310.method_1551();
        // Any other focused entity keeps the vanilla camera position.
        if (mc.field_1724 == null || focused != mc.field_1724) return; // local player only
        float dy = ContentRuntime.eyeOffFor(mc.field_1724.method_5667());
        // A zero offset means no change, so the position is not rewritten.
        if (dy == 0.0f) return;
        class_243 p = this.method_19326();
        // Only Y moves; for example, camera y 65.62 with dy 0.5 becomes 66.12.
        this.method_19327(p.field_1352, p.field_1351 + dy, p.field_1350);
    }
}

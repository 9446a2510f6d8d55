package com.rentelin.ep.modules.bodyparts.mixin;

import com.rentelin.ep.modules.bodyparts.BodyParts;
import com.rentelin.ep.modules.bodyparts.BodyPartsModule;
import com.rentelin.ep.modules.bodyparts.BodyPartsRuntime;

/**
 * Limits the local player's movement when body parts are cut. With the head cut or both legs cut there is
 * no horizontal travel (x = z = 0) and no jumping. With one leg cut horizontal travel is removed only while
 * on the ground.
 */
@org.spongepowered.asm.mixin.Mixin(net.minecraft.class_1309.class)
public abstract class BodyPartsMovementMixin {

    /**
     * Runs at the head of travel with the movement vector; only x and z are zeroed, so y is kept
     * and falling or swimming still works.
     */
    @org.spongepowered.asm.mixin.injection.ModifyVariable(
            method = "method_6091", at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            ordinal = 0, argsOnly = true, require = 0)
    private net.minecraft.class_243 bodyparts$limitTravel(net.minecraft.class_243 travel) {
        int m = bodyparts$localMask();
        if (m == 0) return travel;
        // Bit 16 is the head; checked before legs so a cut head freezes travel even with both legs
        // intact.
        if (BodyParts.has(m, BodyParts.HEAD)) return new net.minecraft.class_243(0, travel.field_1351, 0);
        int legs = BodyParts.legsCut(m);
        if (legs <= 0) return travel;
        if (legs >= 2) return new net.minecraft.class_243(0, travel.field_1351, 0);
        net.minecraft.class_1309 self = (net.minecraft.class_1309) (Object) this;
        // Airborne travel is left alone so a jump or fall started earlier keeps its momentum.
        if (self.method_24828()) {
            // One leg on the ground: no horizontal movement.
            return new net.minecraft.class_243(0, travel.field_1351, 0);
        }
        // One leg, not grounded: leave travel untouched.
        return travel;
    }

    /** No jumping with the head cut or both legs cut. */
    @org.spongepowered.asm.mixin.injection.Inject(method = "method_6043",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"), cancellable = true, require = 0)
    private void bodyparts$blockJump(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // A mask of 0 passes both checks, so other entities and a disabled module can always jump.
        int m = bodyparts$localMask();
        if (BodyParts.has(m, BodyParts.HEAD) || BodyParts.legsCut(m) >= 2) ci.cancel();
    }

    @org.spongepowered.asm.mixin.Unique
    private int bodyparts$localMask() {
        if (!BodyPartsModule.INSTANCE.isEnabled()) return 0;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Only the local player is limited; the identity check compares this entity with the
        // client player object.
        if (mc.field_1724 == null || (Object) this != mc.field_1724) return 0; // other entities: no movement limit
        return BodyPartsRuntime.localMask();
    }
}

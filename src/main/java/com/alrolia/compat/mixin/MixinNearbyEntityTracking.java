package com.alrolia.compat.mixin;

import java.lang.reflect.Method;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.ishland.vmp.common.playerwatching.NearbyEntityTracking", remap = false)
public class MixinNearbyEntityTracking {
    
    /**
     * These stay null when a lookup fails; the handler then does nothing.
     */
    private static Object sableHelperInstance;
    private static Method getTrackingSubLevelMethod;
    private static Method projectOutOfSubLevelMethod;

    static {
        try {
            // Dynamic reflection so our jar does not hard-crash if Sable is missing
            Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
            sableHelperInstance = sableClass.getField("HELPER").get(null);
            
            // Looked up on the runtime class of HELPER, so only public methods are found.
            getTrackingSubLevelMethod = sableHelperInstance.getClass().getMethod("getTrackingSubLevel", Entity.class);
            projectOutOfSubLevelMethod = sableHelperInstance.getClass().getMethod("projectOutOfSubLevel", Level.class, Vec3.class);
            
        } catch (Throwable e) {
            // Sable is not installed, or API signature has changed. Fail silently to prevent crashes.
        }
    }

    /**
     * Runs first; setting a return value skips the original, otherwise the original computes the
     * chunk.
     */
    @Inject(method = "getEntityChunkPos", at = @At("HEAD"), cancellable = true)
    private static void getEntityChunkPosSable(Entity entity, CallbackInfoReturnable<ChunkPos> cir) {
        // A partial lookup, such as HELPER found but a method missing, leaves one of these null.
        if (getTrackingSubLevelMethod == null || projectOutOfSubLevelMethod == null || sableHelperInstance == null) {
            return;
        }

        try {
            // 1. Is the entity tracked by a Sable sub-level?
            Object trackingSubLevel = getTrackingSubLevelMethod.invoke(sableHelperInstance, entity);

            // Entities outside any sub-level keep the original chunk.
            if (trackingSubLevel != null) {
                // 2. Project the entity position out of the sub-level into world coordinates.
                Vec3 transformedPos = (Vec3) projectOutOfSubLevelMethod.invoke(sableHelperInstance, entity.level(), entity.position());

                // 3. Return the chunk containing the projected position.
                cir.setReturnValue(new ChunkPos(SectionPos.blockToSectionCoord(transformedPos.x), SectionPos.blockToSectionCoord(transformedPos.z)));
            }
        } catch (Throwable e) {
            // Prevent crashes on API mismatch
        }
    }
}

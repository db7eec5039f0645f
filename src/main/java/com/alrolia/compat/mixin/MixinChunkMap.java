package com.alrolia.compat.mixin;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;

/**
 * If this mixin is removed, preApply never receives ChunkMap and no method is added.
 */
@Mixin(ChunkMap.class)
public class MixinChunkMap {
    // Empty mixin; its presence lets VMPCompatPlugin.preApply add a method to ChunkMap.
}

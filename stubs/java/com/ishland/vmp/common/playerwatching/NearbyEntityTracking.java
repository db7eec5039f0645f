package com.ishland.vmp.common.playerwatching;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

/** Stand-in for VMP's NearbyEntityTracking: an entity's own chunk. */
public class NearbyEntityTracking {
    public static ChunkPos getEntityChunkPos(Entity entity) {
        return new ChunkPos(SectionPos.blockToSectionCoord(entity.position().x), SectionPos.blockToSectionCoord(entity.position().z));
    }
}

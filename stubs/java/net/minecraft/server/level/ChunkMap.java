package net.minecraft.server.level;

/** Stand-in for Minecraft's ChunkMap. */
public class ChunkMap {
    private final DistanceManager distanceManager = new DistanceManager();

    public class DistanceManager {
        public boolean inEntityTickingRange(long chunkPos) {
            // Always false here, unlike Minecraft, which checks the chunk's entity-ticking ticket
            // level.
            return false;
        }
    }
}

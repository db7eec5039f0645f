/*
 * Runs mod code in StandInLoader.GAME by loading a second copy of this class there and calling its
 * static helpers reflectively, so their references resolve to Mixin-transformed classes.
 */
package com.alrolia.compat;

import static com.ishland.vmp.common.playerwatching.NearbyEntityTracking.getEntityChunkPos;
import static org.junit.Assert.assertEquals;

import com.alrolia.compat.mixin.VMPCompatPlugin;

import dev.ryanhcode.sable.Sable;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.Test;
import org.objectweb.asm.tree.ClassNode;

public class VMPSableCompatTest {
    @Test
    public void loaderConstructsTheModClassOfItsId() throws Exception {
        assertEquals(StandInLoader.GAME, StandInLoader.load().get(VMPSableCompat.MODID).getClass().getClassLoader());
    }

    @Test
    public void chunkMapGetsOneDummyTargetThatRuns() throws Exception {
        inGame("runDummyTarget");
        ClassNode chunkMap = new ClassNode();
        for (int i = 0; i < 2; i++) {
            // Two passes over one empty node must leave exactly one method, so preApply may add it
            // only once.
            new VMPCompatPlugin().preApply(ChunkMap.class.getName(), chunkMap, "", null);
        }
        assertEquals(1, chunkMap.methods.size());
    }

    public static Object runDummyTarget() throws Exception {
        // Fails unless the ChunkMap defined in GAME gained a public no-argument
        // vmpSableCompat$dummyTarget.
        return ChunkMap.class.getMethod("vmpSableCompat$dummyTarget").invoke(new ChunkMap());
    }

    @Test
    public void entitiesAreTrackedByTheChunkOfTheirWorldPosition() throws Exception {
        assertEquals("ChunkPos[x=1, z=3] ChunkPos[x=2, z=-2]", inGame("chunksOfEntities"));
    }

    public static String chunksOfEntities() {
        // Plot chunk (63, 63) lies at world (26, 52), in chunk (1, 3).
        Sable.HELPER.subLevels.add(new Sable.SubLevel(new Vec3(1000, 0, 1000), new Vec3(1100, 0, 1100), new Vec3(16, 0, 32)));
        // The stub getEntityChunkPos alone would give (63, 63) for (1010, 1020). The second entity
        // lies outside every sub-level, so 40 >> 4 = 2 and floor(-20) >> 4 = -2.
        return getEntityChunkPos(new Entity(new Level(), new Vec3(1010, 70, 1020))) + " "
            + getEntityChunkPos(new Entity(new Level(), new Vec3(40, 70, -20)));
    }

    /** Runs a method on this class's copy in the game class loader. */
    private static Object inGame(String name) throws Exception {
        // GAME.findClass needs the transformer that load() sets, so this must run before the class
        // is requested.
        StandInLoader.load();
        return Class.forName(VMPSableCompatTest.class.getName(), true, StandInLoader.GAME).getMethod(name).invoke(null);
    }
}

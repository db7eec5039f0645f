package net.minecraft.core;

/** Stand-in for Minecraft's SectionPos: a section is 16 blocks wide. */
public class SectionPos {
    public static int blockToSectionCoord(double coord) {
        return (int) Math.floor(coord) >> 4;
    }
}

package dev.ryanhcode.sable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Sable: a sub-level moves the plot columns from min to max so that min lands on world. */
public class Sable {
    public static final Sable HELPER = new Sable();
    public final List<SubLevel> subLevels = new ArrayList<>();

    public record SubLevel(Vec3 min, Vec3 max, Vec3 world) {
    }

    public SubLevel getTrackingSubLevel(Entity entity) {
        Vec3 p = entity.position();
        return subLevels.stream().filter(s -> p.x >= s.min.x && p.z >= s.min.z && p.x < s.max.x && p.z < s.max.z).findFirst().orElse(null);
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel s = getTrackingSubLevel(new Entity(level, pos));
        return s == null ? pos : new Vec3(pos.x - s.min.x + s.world.x, pos.y - s.min.y + s.world.y, pos.z - s.min.z + s.world.z);
    }
}

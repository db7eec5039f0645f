/*
 * Mixin config plugin that applies every mixin in its config and, before mixins are applied to
 * ChunkMap, adds a public no-argument method to ChunkMap's bytecode. That method loads
 * this.distanceManager, calls inEntityTickingRange(0L) and discards the result. It does nothing
 * else. A name check keeps the method from being added twice. The other hooks return defaults or
 * do nothing.
 */
package com.alrolia.compat.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class VMPCompatPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        System.out.println("[VMP Sable Compat] Plugin Loaded!");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // No mixin or target is filtered out.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null contributes no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // preApply runs for each mixin and target pair, so any target other than ChunkMap passes
        // through untouched.
        if (targetClassName.equals("net.minecraft.server.level.ChunkMap")) {
            System.out.println("[VMP Sable Compat] Injecting dummy target into ChunkMap for Sable!");
            // The method may already exist if another mixin targeting ChunkMap triggered this
            // earlier, and a second copy would duplicate it.
            for (MethodNode method : targetClass.methods) {
                if (method.name.equals("vmpSableCompat$dummyTarget")) {
                    return;
                }
            }
            
            MethodNode dummyMethod = new MethodNode(Opcodes.ACC_PUBLIC, "vmpSableCompat$dummyTarget", "()V", null, null);
            dummyMethod.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0)); // this
            dummyMethod.instructions.add(new FieldInsnNode(Opcodes.GETFIELD, "net/minecraft/server/level/ChunkMap", "distanceManager", "Lnet/minecraft/server/level/ChunkMap$DistanceManager;")); // distanceManager
            // LCONST_0 pushes the long 0, which takes two stack slots.
            dummyMethod.instructions.add(new InsnNode(Opcodes.LCONST_0)); // long
            dummyMethod.instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "net/minecraft/server/level/ChunkMap$DistanceManager", "inEntityTickingRange", "(J)Z", false)); // inEntityTickingRange
            // The boolean is discarded so the stack is empty at RETURN, as the ()V descriptor
            // requires.
            dummyMethod.instructions.add(new InsnNode(Opcodes.POP)); // Pop result
            dummyMethod.instructions.add(new InsnNode(Opcodes.RETURN));
            // Peak stack is the distanceManager reference (1 slot) plus the long (2 slots), which
            // is 3. Local slot 0 holds this.
            dummyMethod.maxStack = 3;
            dummyMethod.maxLocals = 1;
            
            targetClass.methods.add(dummyMethod);
            System.out.println("[VMP Sable Compat] Successfully injected dummy target into ChunkMap!");
        }
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}

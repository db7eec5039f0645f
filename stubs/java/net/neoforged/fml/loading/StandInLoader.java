package net.neoforged.fml.loading;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.*;
import java.util.*;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/** Stand-in for NeoForge's loader and its Mixin service. */
public class StandInLoader extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
    private static final ClassLoader APP = StandInLoader.class.getClassLoader();
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
    private static IMixinTransformer transformer;
    private static IConsumer<Phase> phases;
    private static Map<Object, Object> mods;

    /** Defines the game's classes through Mixin; takes the rest from the class path. */
    public static final ClassLoader GAME = new ClassLoader(null) {
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            if (!name.matches("(net\\.minecraft|com\\.(ishland|alrolia)|dev\\.ryanhcode)\\..*")) {
                return APP.loadClass(name);
            }
            byte[] bytes = transformer.transformClassBytes(name, name, read(name));
            return defineClass(name, bytes, 0, bytes.length);
        }
    };

    private record Key(String name) implements IPropertyKey {
    }

    /** Boots Mixin once per JVM; returns the mods by id. */
    public static Map<Object, Object> load() throws Exception {
        if (mods == null) {
            MixinBootstrap.init();
            transformer = ((StandInLoader) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
            URL metadata = APP.getResource("META-INF/neoforge.mods.toml");
            Config toml = new TomlParser().parse(metadata);
            toml.<List<Config>>get("mixins").forEach(mixins -> Mixins.addConfiguration(mixins.get("config")));
            phases.accept(Phase.DEFAULT);
            Path root = Path.of(metadata.toURI()).resolve("../..").normalize();
            Map<Object, String> modClasses = new HashMap<>();
            for (Path file : Files.walk(root).filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                Optional.ofNullable(Class.forName(name, false, APP).getAnnotation(Mod.class)).ifPresent(mod -> modClasses.put(mod.value(), name));
            }
            mods = new HashMap<>();
            for (Config mod : toml.<List<Config>>get("mods")) {
                String modClass = Objects.requireNonNull(modClasses.get(mod.get("modId")), "no @Mod class");
                mods.put(mod.get("modId"), Class.forName(modClass, true, GAME).getConstructor().newInstance());
            }
        }
        return mods;
    }

    private static byte[] read(String name) throws ClassNotFoundException {
        try (InputStream in = APP.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** The start: the mods, then ChunkMap, as a server starts. */
    public static void main(String[] args) throws Exception {
        System.out.println("[Loader] Loaded mods " + load().keySet());
        Class.forName("net.minecraft.server.level.ChunkMap", true, GAME);
    }

    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) { phases = phaseConsumer; }
    public String getName() { return "StandInLoader"; }
    public boolean isValid() { return true; }
    public IClassProvider getClassProvider() { return this; }
    public IClassBytecodeProvider getBytecodeProvider() { return this; }
    public ITransformerProvider getTransformerProvider() { return null; }
    public IClassTracker getClassTracker() { return null; }
    public IMixinAuditTrail getAuditTrail() { return null; }
    public Collection<String> getPlatformAgents() { return List.of(); }
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    public InputStream getResourceAsStream(String name) { return APP.getResourceAsStream(name); }
    public URL[] getClassPath() { return new URL[0]; }
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, GAME); }
    public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, APP); }
    public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true, 0); }
    public ClassNode getClassNode(String name, boolean transform) throws ClassNotFoundException { return getClassNode(name, transform, 0); }

    /**
     * Ignores transform and always parses the untransformed class-path bytes, where Mixin's
     * bytecode-provider contract has transform ask for other transformers to run first.
     */
    public ClassNode getClassNode(String name, boolean transform, int readerFlags) throws ClassNotFoundException {
        ClassNode node = new ClassNode();
        new ClassReader(read(name)).accept(node, readerFlags);
        return node;
    }

    public IPropertyKey resolveKey(String name) { return new Key(name); }
    public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }
    public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(key, value); }
    @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T fallback) { return (T) PROPERTIES.getOrDefault(key, fallback); }
    public String getPropertyString(IPropertyKey key, String fallback) { return getProperty(key, fallback); }
}

package net.neoforged.fml.common;

/** Stand-in for NeoForge's @Mod: names the mod id whose class the loader constructs. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
}

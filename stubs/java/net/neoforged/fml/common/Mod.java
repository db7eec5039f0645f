package net.neoforged.fml.common;

/** Stand-in for NeoForge's @Mod. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
}

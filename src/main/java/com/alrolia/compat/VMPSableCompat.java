/*
 * Declares the NeoForge mod entry class under the mod id below.
 */
package com.alrolia.compat;

import net.neoforged.fml.common.Mod;

@Mod(VMPSableCompat.MODID)
public class VMPSableCompat {
    public static final String MODID = "vmp_sable_compat";
}

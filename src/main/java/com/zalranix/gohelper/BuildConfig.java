package com.zalranix.gohelper;

/**
 * Build facts the code reads; APPLICATION_ID is the manifest's package.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zalranix.batterygohelper";
}

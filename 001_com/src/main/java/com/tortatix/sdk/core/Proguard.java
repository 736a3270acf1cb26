package com.tortatix.sdk.core;

/**
 * Marker for the classes that keep their names in an obfuscated build.
 */
public interface Proguard {
}

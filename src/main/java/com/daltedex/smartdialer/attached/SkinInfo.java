/*
 * Adds a display name and a resource prefix to the package name; SkinManager turns the prefix into
 * replacement resource ids.
 */
package com.daltedex.smartdialer.attached;

/**
 * A skin: its shown name and the name prefix of the resources it puts in place of the app's own
 * (null for the app's own resources).
 */
public class SkinInfo extends AttachedPackageInfo {
    public final String name;
    final String resPrefix;

    public SkinInfo(String packageName, String name, String resPrefix) {
        super(packageName);
        this.name = name;
        this.resPrefix = resPrefix;
    }
}

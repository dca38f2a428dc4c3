/*
 * Holds just a package name, which SkinManager matches against skin identifiers.
 */
package com.daltedex.smartdialer.attached;

/**
 * A package that adds to the app, such as a skin, known by its package name.
 */
public class AttachedPackageInfo {
    public final String packageName;

    public AttachedPackageInfo(String packageName) {
        this.packageName = packageName;
    }
}

package com.king.uranus.daemon;

/** The app version, split into its numbers. */
public final class VersionInfo {

    public int major;
    public int minor;
    public int patch;
}

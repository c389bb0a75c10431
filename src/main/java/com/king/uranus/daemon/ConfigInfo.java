package com.king.uranus.daemon;

/** The config header that DefaultReportProvider.getConfigInfo builds. */
public final class ConfigInfo {

    public int configType;
    public int configId;
}

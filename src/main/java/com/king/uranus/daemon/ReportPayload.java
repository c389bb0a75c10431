/*
 * A plain data carrier whose fields StatSubmitter copies into the JSON body, turning versionInfo
 * into a dotted major.minor.patch string.
 */
package com.king.uranus.daemon;

/** The common report header that DefaultReportProvider.getCommonHeader builds. */
public final class ReportPayload {

    public String appId;
    public String channel;
    public int platform;
    public String appKey;
    public int networkType;
    public int uid;
    public int pid;
    public String osName;
    public int sdkInt;
    public VersionInfo versionInfo;
    public int payloadType;
    public String versionName;
}

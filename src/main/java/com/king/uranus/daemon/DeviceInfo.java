/*
 * A plain holder with public fields for a device description: app, channel, MAC, versions, keys,
 * SDK level, model and name.
 */
package com.king.uranus.daemon;

/** The device header that DefaultReportProvider.getDeviceInfo builds. */
public final class DeviceInfo {

    public String appId;
    public String channel;
    public String mac;
    public String deviceVersion;
    public String appKey;
    public String androidIdKey;
    public int sdkInt;
    public String model;
    public String name;
}

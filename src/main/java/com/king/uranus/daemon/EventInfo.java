/*
 * A mutable record of public fields for one event: its app, channel, screen, ids, version, uid,
 * type, OS version and model, with no behavior.
 */
package com.king.uranus.daemon;

/** The event header that DefaultReportProvider.getEventInfo builds. */
public final class EventInfo {

    public String appKey;
    public String appId;
    public String channel;
    public String name;
    public String screen;
    public int eventId;
    public int eventCode;
    public String versionName;
    public int uid;
    public int type;
    public String osVersion;
    public String model;
}

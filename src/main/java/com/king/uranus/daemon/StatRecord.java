package com.king.uranus.daemon;

/** One stat line as StatSender hands it to StatSubmitter. */
public final class StatRecord {

    public int id;
    public int time;
    public String version;
    public String content;
}

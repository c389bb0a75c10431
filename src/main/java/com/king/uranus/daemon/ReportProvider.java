package com.king.uranus.daemon;

/**
 * Supplies the header, event, device and config objects for reports, the app key and channel, and
 * a matching byte encrypt and decrypt pair.
 */
public interface ReportProvider {

    ReportPayload getCommonHeader();

    EventInfo getEventInfo();

    DeviceInfo getDeviceInfo();

    ConfigInfo getConfigInfo();

    String getAppKey();

    void setAppKey(String key);

    String getChannel();

    byte[] encrypt(byte[] origin);

    byte[] decrypt(byte[] data);
}

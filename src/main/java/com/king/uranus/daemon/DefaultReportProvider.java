/*
 * Lazily created singleton ReportProvider that fills the report header, event, device and config
 * objects from the CipherFactory passed to setEnvironment and from Build fields. Each object is
 * cached in a static field on its first call. setEnvironment must come before those getters, and
 * setAppKey before the first getter that copies appKey, because later changes never reach objects
 * already cached. encrypt and decrypt share one key, derived from K once and kept in
 * CryptoUtil.cachedKey. buildDeviceInfoString produces the pipe-delimited prefix that StatSender
 * puts in front of every log line.
 */
package com.king.uranus.daemon;

import android.os.Build;
import android.provider.Settings;

public class DefaultReportProvider implements ReportProvider {

    /**
     * volatile lets the double-checked lock in getInstance hand out only a fully constructed
     * instance.
     */
    private static volatile DefaultReportProvider sInstance;
    private static final String K = "YOUR_CIPHER_KEY";
    /**
     * Filled once by the matching getter and never cleared, so all values are fixed at their first
     * read.
     */
    private static EventInfo eventInfoCache;
    private static ReportPayload commonHeaderCache;
    private static DeviceInfo deviceInfoCache;
    private static ConfigInfo configInfoCache;
    private CipherFactory environment;
    /**
     * Starts empty rather than null.
     */
    private String appKey = "";

    private DefaultReportProvider() {
    }

    public static DefaultReportProvider getInstance() {
        if (sInstance == null) {
            synchronized (DefaultReportProvider.class) {
                if (sInstance == null) {
                    sInstance = new DefaultReportProvider();
                }
            }
        }
        return sInstance;
    }

    public final void setEnvironment(CipherFactory environment) {
        this.environment = environment;
    }

    public final CipherFactory getEnvironment() {
        return environment;
    }

    @Override
    public final ReportPayload getCommonHeader() {
        // environment must already be set, or the first call throws NullPointerException.
        if (commonHeaderCache == null) {
            commonHeaderCache = new ReportPayload();
            commonHeaderCache.appId = CipherFactory.emptyIfNull(this.environment.getAppId());
            commonHeaderCache.channel = CipherFactory.emptyIfNull(this.environment.getChannel());
            commonHeaderCache.platform = 2;
            commonHeaderCache.appKey = CipherFactory.emptyIfNull(appKey);
            commonHeaderCache.networkType = this.environment.getNetworkType();
            commonHeaderCache.uid = this.environment.getUid();
            commonHeaderCache.pid = this.environment.getPid();
            commonHeaderCache.osName = CipherFactory.emptyIfNull(CipherFactory.getLocale());
            // Build.VERSION.SDK is the API level as text, so this gives the same number as
            // SDK_INT.
            commonHeaderCache.sdkInt = Integer.parseInt(Build.VERSION.SDK);
            String versionNameStr = this.environment.getVersionString();
            // Splits on dots and parses each part on its own with fallbacks. "2.7" gives major 2,
            // minor 7, patch 0. "beta.x" gives major 1, minor 0, patch 0. An empty string also
            // yields major 1, because parseInt("") throws.
            String[] versionParts = versionNameStr.split("[\\.]");
            commonHeaderCache.versionInfo = new VersionInfo();
            try {
                commonHeaderCache.versionInfo.major = versionParts.length > 0 ? Integer.parseInt(versionParts[0]) : 1;
            } catch (Exception ex) {
                commonHeaderCache.versionInfo.major = 1;
            }
            try {
                commonHeaderCache.versionInfo.minor = versionParts.length >= 2 ? Integer.parseInt(versionParts[1]) : 0;
            } catch (Exception ex) {
                commonHeaderCache.versionInfo.minor = 0;
            }
            try {
                commonHeaderCache.versionInfo.patch = versionParts.length >= 3 ? Integer.parseInt(versionParts[2]) : 0;
            } catch (Exception ex) {
                commonHeaderCache.versionInfo.patch = 0;
            }
            commonHeaderCache.payloadType = 1;
            commonHeaderCache.versionName = this.environment.getVersionName();
        }
        return commonHeaderCache;
    }

    @Override
    public final EventInfo getEventInfo() {
        if (eventInfoCache == null) {
            eventInfoCache = new EventInfo();
            eventInfoCache.appKey = CipherFactory.emptyIfNull(appKey);
            eventInfoCache.appId = CipherFactory.emptyIfNull(environment.getAppId());
            eventInfoCache.channel = CipherFactory.emptyIfNull(environment.getChannel());
            eventInfoCache.name = environment.getName();
            eventInfoCache.screen = "screen=0*0";
            eventInfoCache.eventId = 0;
            eventInfoCache.eventCode = 0;
            eventInfoCache.versionName = environment.getVersionName();
            eventInfoCache.uid = environment.getUid();
            eventInfoCache.type = 2;
            eventInfoCache.osVersion = String.valueOf(Build.VERSION.SDK_INT);
            eventInfoCache.model = CipherFactory.emptyIfNull(Build.MODEL);
        }
        return eventInfoCache;
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        if (deviceInfoCache == null) {
            deviceInfoCache = new DeviceInfo();
            deviceInfoCache.appId = CipherFactory.emptyIfNull(environment.getAppId());
            deviceInfoCache.channel = CipherFactory.emptyIfNull(environment.getChannel());
            deviceInfoCache.mac = CipherFactory.emptyIfNull(environment.getMacAddress());
            deviceInfoCache.deviceVersion = "00000001";
            deviceInfoCache.appKey = CipherFactory.emptyIfNull(appKey);
            // Stores the Settings.Secure key name "android_id", not the device's ID value.
            deviceInfoCache.androidIdKey = Settings.Secure.ANDROID_ID;
            deviceInfoCache.sdkInt = Build.VERSION.SDK_INT;
            deviceInfoCache.model = CipherFactory.emptyIfNull(Build.MODEL);
            deviceInfoCache.name = environment.getName();
        }
        return deviceInfoCache;
    }

    @Override
    public final ConfigInfo getConfigInfo() {
        if (configInfoCache == null) {
            configInfoCache = new ConfigInfo();
            configInfoCache.configType = 2;
            configInfoCache.configId = 201;
        }
        return configInfoCache;
    }

    @Override
    public final String getAppKey() {
        return appKey;
    }

    @Override
    public final void setAppKey(String key) {
        appKey = key;
    }

    @Override
    public final byte[] encrypt(byte[] origin) {
        // The key is derived lazily and shared with decrypt through CryptoUtil.cachedKey, so it is
        // built at most once per process unless that field is reset elsewhere.
        if (CryptoUtil.cachedKey == null) {
            CryptoUtil.cachedKey = CipherFactory.deriveKey(K.getBytes());
        }
        byte[] key = CryptoUtil.cachedKey;
        // An empty array is returned unchanged.
        if (origin.length != 0) {
            // XXTEA block encryption
            int[] data = CryptoUtil.toIntArray(origin, true);
            int[] keyWords = CryptoUtil.toIntArray(key, false);
            // n is the index of the last word. With a single word (n == 0) the rounds are skipped
            // and the data is only converted back to bytes.
            int n = data.length - 1;
            if (n > 0) {
                int[] k;
                // A key shorter than four words is zero-padded, because the mixing indexes
                // k[0..3].
                if (keyWords.length < 4) {
                    k = new int[4];
                    System.arraycopy(keyWords, 0, k, 0, keyWords.length);
                } else {
                    k = keyWords;
                }
                int z = data[n];
                // 6 + 52/words rounds: 2 words give 32 rounds, 14 words give 9.
                int rounds = 52 / (n + 1) + 6;
                int sum = 0;
                while (rounds-- > 0) {
                    // adds the XXTEA delta 0x9E3779B9
                    sum -= 1640531527;
                    // Together with p, e chooses which key word each step mixes in, and it changes
                    // as sum advances each round.
                    int e = sum >>> 2 & 3;
                    int p;
                    // Each word is mixed with z, the word just updated, and y, the next word not
                    // yet updated in this round.
                    for (p = 0; p < n; p++) {
                        int y = data[p + 1];
                        z = ((z ^ k[p & 3 ^ e]) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) + data[p];
                        data[p] = z;
                    }
                    // The last word wraps around and uses the already updated data[0] as its
                    // neighbour.
                    int y = data[0];
                    z = data[n] + ((k[p & 3 ^ e] ^ z) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
                    data[n] = z;
                }
            }
            origin = CryptoUtil.toByteArray(data, false);
        }
        return origin;
    }

    @Override
    public final byte[] decrypt(byte[] data) {
        if (CryptoUtil.cachedKey == null) {
            CryptoUtil.cachedKey = CipherFactory.deriveKey(K.getBytes());
        }
        // Decryption is delegated to CryptoUtil with the same cached key, so encrypt and decrypt
        // must keep using the one derivation.
        return CryptoUtil.decrypt(data, CryptoUtil.cachedKey);
    }

    @Override
    public final String getChannel() {
        return environment.getChannelId();
    }

    /**
     * Twelve fields, each followed by a pipe: 0, -1, system info, OS name, brand, model, SDK
     * string, current millis, -1, version, platform, 0. Text fields are URL-encoded so they cannot
     * contain a stray pipe. The timestamp makes each call's result different.
     */
    public final String buildDeviceInfoString() {
        int platform = environment.getPlatform();
        String version = environment.getVersionName();
        String osName = environment.getOsName();
        StringBuilder builder = new StringBuilder();
        builder.append(0);
        builder.append('|');
        builder.append(-1);
        builder.append('|');
        builder.append(CipherFactory.urlEncode(CipherFactory.getSystemInfo()));
        builder.append('|');
        builder.append(CipherFactory.urlEncode(osName));
        builder.append('|');
        builder.append(CipherFactory.urlEncode(Build.BRAND));
        builder.append('|');
        builder.append(CipherFactory.urlEncode(Build.MODEL));
        builder.append('|');
        builder.append(CipherFactory.urlEncode(Build.VERSION.SDK));
        builder.append('|');
        builder.append(System.currentTimeMillis());
        builder.append('|');
        builder.append(-1);
        builder.append('|');
        builder.append(CipherFactory.urlEncode(version));
        builder.append('|');
        builder.append(platform);
        builder.append('|');
        builder.append(0);
        builder.append('|');
        return builder.toString();
    }

}

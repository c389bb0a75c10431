/*
 * Bundles what report headers need about the running app: the app id and channel passed in, plus
 * values read fresh on each call from the Context, the package manager, the process, the
 * connectivity and Wi-Fi services, system properties and Build. Nothing is cached, so each getter
 * reflects the state at call time. Static helpers turn null into empty strings, URL-encode in
 * UTF-8, derive an MD5 key, and serialize one object to or from a file path.
 */
package com.king.uranus.daemon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class CipherFactory {

    private final Context mContext;
    private final String appId;
    private final String channel;

    public CipherFactory(Context context, String appId, String channel) {
        mContext = context;
        this.appId = appId;
        this.channel = channel;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getChannel() {
        return channel;
    }

    /**
     * Returns the same value as getChannel; both read the channel given to the constructor.
     */
    public final String getChannelId() {
        return channel;
    }

    public final String getName() {
        return mContext.getPackageName();
    }

    public final String getVersionName() {
        return getVersionString();
    }

    public final String getVersionString() {
        try {
            // Looks up this package's own PackageInfo; a failed lookup or any other Throwable
            // gives an empty string, and a null versionName also becomes empty, so callers never
            // get null.
            return emptyIfNull(mContext.getPackageManager().getPackageInfo(getName(), 0).versionName);
        } catch (Throwable ignored) {
            return "";
        }
    }

    public final int getUid() {
        return Process.myUid();
    }

    public final int getPid() {
        return Process.myPid();
    }

    public final int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // -1 when there is no connectivity service or no active network; otherwise the platform's
        // network type constant.
        return info == null ? -1 : info.getType();
    }

    public final String getMacAddress() {
        try {
            // A missing Wi-Fi service or any other failure returns null instead of throwing, so
            // callers must allow a null address.
            WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return manager.getConnectionInfo().getMacAddress();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** The platform code, as in the common header: 2 for Android. */
    public final int getPlatform() {
        return 2;
    }

    public final String getOsName() {
        return System.getProperty("os.name");
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getSystemInfo() {
        return Build.VERSION.RELEASE;
    }

    public static String urlEncode(String s) {
        try {
            // Java always supports UTF-8, so this catch is not expected to run; null input encodes
            // as an empty string.
            return URLEncoder.encode(emptyIfNull(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The 16-byte XXTEA key: the MD5 digest of the given bytes. */
    public static byte[] deriveKey(byte[] seed) {
        try {
            // MD5 output is 16 bytes whatever the seed length, which is exactly four key words for
            // CryptoUtil.decrypt.
            return MessageDigest.getInstance("MD5").digest(seed);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object readObject(String path) throws IOException, ClassNotFoundException {
        // try-with-resources closes the file even when deserializing throws; IO and class errors
        // go to the caller.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        }
    }

    public static void writeObject(String path, Object obj) {
        // Overwrites any file at path; IO errors are swallowed, so the caller cannot tell whether
        // the write landed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(obj);
        } catch (IOException ignored) {
        }
    }
}

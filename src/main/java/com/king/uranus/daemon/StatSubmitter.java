/*
 * Turns a list of StatRecord objects into one JSON body that holds the provider's common header
 * and a records array. The body is encrypted with the provider and POSTed as raw bytes. Any
 * failure along the way, from a bad cast to a network error, ends in -1.
 */
package com.king.uranus.daemon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/** Posts stat records, with the common header, XXTEA-encrypted to the stats server. */
public final class StatSubmitter {

    /** The system property that names the stats server's URL. */
    private static final String URL_PROPERTY = "uranus.stat.url";

    private StatSubmitter() {
    }

    /** Returns how many records the server took, -1 when the upload fails; url null takes the setting. */
    public static int submit(String url, List records, ReportProvider provider) {
        try {
            ReportPayload header = provider.getCommonHeader();
            JSONArray lines = new JSONArray();
            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
                // Each element must be a StatRecord; anything else throws ClassCastException,
                // which is caught below and gives -1.
                StatRecord record = (StatRecord) iterator.next();
                lines.put(new JSONObject().put("id", record.id).put("time", record.time)
                        .put("version", record.version).put("content", record.content));
            }
            JSONObject body = new JSONObject()
                    .put("appId", header.appId).put("appKey", header.appKey).put("channel", header.channel)
                    .put("platform", header.platform).put("networkType", header.networkType)
                    .put("uid", header.uid).put("pid", header.pid).put("osName", header.osName)
                    .put("sdkInt", header.sdkInt).put("payloadType", header.payloadType)
                    .put("versionName", header.versionName)
                    .put("version", header.versionInfo.major + "." + header.versionInfo.minor + "." + header.versionInfo.patch)
                    .put("records", lines);
            byte[] data = provider.encrypt(body.toString().getBytes("UTF-8"));
            // With url null and the property unset, new URL receives null and throws, which also
            // gives -1.
            HttpURLConnection connection = (HttpURLConnection) new URL(url != null ? url : System.getProperty(URL_PROPERTY)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // Reading the response code completes the request; the response body is never read.
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx counts as full success: 204 gives records.size(), while 301 or 500 give -1.
            // The count is the number sent, not anything the server reports back.
            return code / 100 == 2 ? records.size() : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}

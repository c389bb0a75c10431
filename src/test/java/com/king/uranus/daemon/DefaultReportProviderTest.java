/*
 * Checks DefaultReportProvider against a Robolectric app with a known version name. It covers the
 * headers the provider builds, that decrypt reverses encrypt, and the pipe-separated device line.
 * It also runs a full StatSender upload to a local HTTP server, then decrypts and parses the body
 * that server received.
 */
package com.king.uranus.daemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The provider and its header caches are shared by all tests: each test sets up the same environment.
@RunWith(RobolectricTestRunner.class)
public class DefaultReportProviderTest {

    private final DefaultReportProvider provider = DefaultReportProvider.getInstance();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = context.getPackageName();
        // 3.4.5 is what the common header splits into major, minor and patch 3, 4 and 5.
        info.versionName = "3.4.5";
        shadowOf(context.getPackageManager()).installPackage(info);
        provider.setEnvironment(new CipherFactory(context, "app-1", "chan-1"));
        provider.setAppKey("key-1");
    }

    @Test
    public void headersComeFromTheEnvironment() {
        ReportPayload header = provider.getCommonHeader();
        assertEquals("app-1", header.appId);
        assertEquals("chan-1", header.channel);
        assertEquals("key-1", header.appKey);
        assertEquals("3.4.5", header.versionName);
        assertEquals(3, header.versionInfo.major);
        assertEquals(4, header.versionInfo.minor);
        assertEquals(5, header.versionInfo.patch);
        assertEquals(context.getPackageName(), provider.getEventInfo().name);
        assertEquals("app-1", provider.getDeviceInfo().appId);
        assertEquals(201, provider.getConfigInfo().configId);
        assertEquals("chan-1", provider.getChannel());
    }

    @Test
    public void decryptUndoesEncryptAndRefusesGarbledData() {
        for (int length = 0; length < 20; length++) {
            byte[] plain = new byte[length];
            Arrays.fill(plain, (byte) 'x');
            // Encrypting a clone keeps plain intact for the comparisons even if encrypt works in
            // place; only empty input comes back unchanged.
            byte[] cipher = provider.encrypt(plain.clone());
            assertEquals(length == 0, Arrays.equals(plain, cipher));
            assertArrayEquals(plain, provider.decrypt(cipher));
        }
        byte[] cipher = provider.encrypt("some stat line".getBytes());
        // For this input, flipping one bit of the last byte garbles the decrypted length word, so
        // decrypt's range check returns null.
        cipher[cipher.length - 1] ^= 1;
        assertNull(provider.decrypt(cipher));
    }

    @Test
    public void deviceInfoLineHoldsTheEnvironment() {
        // The -1 limit keeps trailing empty fields, which the check on fields[12] needs.
        String[] fields = provider.buildDeviceInfoString().split("\\|", -1);
        assertEquals(13, fields.length);
        assertEquals("0", fields[0]);
        assertEquals(CipherFactory.urlEncode(Build.VERSION.RELEASE), fields[2]);
        assertEquals(CipherFactory.urlEncode(Build.MODEL), fields[5]);
        assertEquals(Build.VERSION.SDK, fields[6]);
        assertEquals("3.4.5", fields[9]);
        assertEquals("2", fields[10]);
        assertEquals("", fields[12]);
    }

    @Test
    public void sendStatsPostsEncryptedLinesToTheServer() throws Exception {
        // A one-slot array lets the handler lambda hand the body back, since a captured local must
        // be effectively final.
        byte[][] received = new byte[1][];
        // Port 0 lets the system pick a free port, which is read back when building the URL
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("uranus.stat.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            assertEquals(2, StatSender.getInstance().sendStats(7, Arrays.asList("a|1", "b|2")));
            JSONObject body = new JSONObject(new String(provider.decrypt(received[0]), "UTF-8"));
            assertEquals("app-1", body.getString("appId"));
            JSONArray records = body.getJSONArray("records");
            assertEquals(2, records.length());
            assertEquals(7, records.getJSONObject(0).getInt("id"));
            assertTrue(records.getJSONObject(0).getString("content").startsWith("0|-1|"));
            // Each record's content is the 13-field device line followed by the stat line, so
            // "b|2" comes after fields 9 to 12: 3.4.5, 2, 0 and an empty field.
            assertTrue(records.getJSONObject(1).getString("content").endsWith("|3.4.5|2|0||b|2"));
            // An empty list gives 0 rather than -1.
            assertEquals(0, StatSender.getInstance().sendStats(7, Collections.emptyList()));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the POST cannot connect, so the send reports -1.
        assertEquals(-1, StatSender.getInstance().sendStats(7, Arrays.asList("c|3")));
        System.clearProperty("uranus.stat.url");
    }
}

/*
 * Drives the CrashStatStore singleton through init, a series of events and clearRecords. Each step
 * checks both its in-memory record strings and the list serialized to its file. The file is seeded
 * before init, so the loaded record must come first.
 */
package com.king.uranus.daemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashStatStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a fake installed package with Robolectric so the store can look up its
     * versionCode; calling it again for the same package changes the version seen later.
     */
    private void install(Context context, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static List<String> onDisk(String path) throws Exception {
        List<String> lines = new ArrayList<>();
        // The store's file holds one serialized List, and each record's toString is its
        // pipe-separated line.
        for (Object record : (List) CipherFactory.readObject(path)) {
            lines.add(record.toString());
        }
        return lines;
    }

    // The store is a singleton that loads its file on the first init only: this is the one test that inits it.
    @Test
    public void countsPerPackageProcessAndVersionAndKeepsThemOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.a", 7);
        File dir = folder.newFolder();
        String path = new File(dir, "appCrashStat.dat").getPath();
        CipherFactory.writeObject(path, new ArrayList<>(Collections.singletonList(new CrashStatRecord("com.old", "com.old", 1))));
        CrashStatStore store = CrashStatStore.getInstance();
        store.init(context, dir.getPath());

        store.recordEvent("com.a:remote", true);
        store.recordEvent("com.a:remote", false);
        store.recordEvent("com.a:remote", true);
        store.recordEvent("com.a", true);
        store.recordEvent("com.b", false);
        install(context, "com.a", 8);
        store.recordEvent("com.a:remote", false);

        // Each string is package|process|versionCode|true count|false count. The three remote
        // calls give 2 and 1. com.b has no installed package, so its version is 0. Version 8 opens
        // a new record instead of updating the version 7 one.
        List<String> expected = Arrays.asList("com.old|com.old|1|0|0", "com.a|com.a:remote|7|2|1",
                "com.a|com.a|7|1|0", "com.b|com.b|0|0|1", "com.a|com.a:remote|8|0|1");
        assertEquals(expected, store.getRecordStrings());
        assertEquals(expected, onDisk(path));

        // Clearing also rewrites the file, so the list read back from disk is empty too.
        store.clearRecords();
        assertEquals(Collections.emptyList(), store.getRecordStrings());
        assertEquals(Collections.emptyList(), onDisk(path));
    }
}

/*
 * Runs the host app's side once. It configures the report provider and records a few events in a
 * store under target/example. It then prints the record lines and the result of sending them, and
 * clears the records.
 */
package com.king.uranus.daemon;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host app's part, with Robolectric as the host. Not in the normal test run; see README:
 * mvn -q test -Dtest=Example -Duranus.stat.url=http://127.0.0.1:8099/
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        DefaultReportProvider.getInstance().setEnvironment(new CipherFactory(context, "example-app", "example-channel"));
        DefaultReportProvider.getInstance().setAppKey("example-key");

        CrashStatStore store = CrashStatStore.getInstance();
        // Store files land under target/example; clearRecords at the end also empties the file, so
        // the next run starts with no records.
        store.init(context, new File("target", "example").getAbsolutePath());
        store.recordEvent(context.getPackageName(), true);
        store.recordEvent(context.getPackageName(), true);
        store.recordEvent(context.getPackageName() + ":remote", false);
        store.recordEvent("com.example.other", false);
        List lines = store.getRecordStrings();
        System.out.println("records: " + lines);
        // Prints -1 when the upload fails, for example when no server is listening.
        System.out.println("sent: " + StatSender.getInstance().sendStats(1, lines));
        store.clearRecords();
    }
}

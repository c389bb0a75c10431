/*
 * Holds a singleton list of CrashStatRecord objects, stored through CipherFactory in
 * appCrashStat.dat inside a directory the caller gives. init must run first. It sets the context
 * and file path, loads the list once, and falls back to an empty list when reading throws or
 * returns null. recordEvent raises the count on the matching record or appends a new one, and
 * after each change it rewrites the file. getRecordStrings and clearRecords read and reset the
 * same list.
 */
package com.king.uranus.daemon;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CrashStatStore {

    private static CrashStatStore sInstance = new CrashStatStore();
    private Context mContext;
    private List records;
    private String filePath;

    private CrashStatStore() {
    }

    public static CrashStatStore getInstance() {
        return sInstance;
    }

    public final void init(Context context, String path) {
        mContext = context;
        File dir = new File(path);
        dir.mkdirs();
        filePath = dir.getAbsolutePath() + File.separator + "appCrashStat.dat";
        // Because of this guard, a second init call changes the file path but keeps the list
        // already in memory.
        if (records == null) {
            try {
                records = (List) CipherFactory.readObject(filePath);
            } catch (Throwable ignored) {
            }
        }
        if (records == null) {
            records = new ArrayList();
        }
    }

    public final List getRecordStrings() {
        List results = new ArrayList();
        // records stays null until init runs, so calling this earlier throws.
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            CrashStatRecord record = (CrashStatRecord) iterator.next();
            results.add(record.toString());
        }
        return results;
    }

    public final void clearRecords() {
        records.clear();
        // Rewrites the file at once so the cleared state outlives the process.
        save();
    }

    private void save() {
        CipherFactory.writeObject(filePath, records);
    }

    public final void recordEvent(String packageName, boolean success) {
        // Before init, records is null and the event is dropped silently.
        if (records == null || packageName == null) {
            return;
        }
        // Drops the ":process" suffix, e.g. "com.a:push" becomes "com.a", while the full string is
        // still stored as packageAndProcess.
        String pkg = packageName.split("\\:")[0];
        int version = 0;
        // If the package is not installed or the lookup throws, version stays 0.
        try {
            version = mContext.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Throwable ignored) {
        }
        CrashStatRecord newRecord = new CrashStatRecord(pkg, packageName, version);
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            CrashStatRecord existing = (CrashStatRecord) iterator.next();
            // equals ignores counts, so this finds the stored entry for the same package, process
            // and version.
            if (existing.equals(newRecord)) {
                if (success) {
                    existing.incrementSuccess();
                } else {
                    existing.incrementFailure();
                }
                save();
                return;
            }
        }
        if (success) {
            newRecord.incrementSuccess();
        } else {
            newRecord.incrementFailure();
        }
        records.add(newRecord);
        save();
    }
}

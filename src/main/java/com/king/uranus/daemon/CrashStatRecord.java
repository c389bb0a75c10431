/*
 * Keeps per-process success and failure counts, keyed by package name, the package-and-process
 * string and the version code. The counts are left out of equality, so a freshly built record
 * matches the stored one whose tallies it should raise. Records are Serializable so the whole list
 * can be written to disk.
 */
package com.king.uranus.daemon;

import java.io.Serializable;

public final class CrashStatRecord implements Serializable {

    private String processName;
    private String packageAndProcess;
    private int versionCode;
    private int successCount;
    private int failureCount;

    public CrashStatRecord(String pkg, String pkgProcess, int version) {
        processName = pkg;
        packageAndProcess = pkgProcess;
        versionCode = version;
    }

    public final void incrementSuccess() {
        successCount++;
    }

    public final void incrementFailure() {
        failureCount++;
    }

    @Override
    public final String toString() {
        return processName + "|" + packageAndProcess + "|" + versionCode + "|" + successCount + "|" + failureCount;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean isEqual = true;
        if (!(obj instanceof CrashStatRecord)) {
            isEqual = false;
        } else if (!processName.equals(((CrashStatRecord) obj).processName)) {
            isEqual = false;
        } else if (!packageAndProcess.equals(((CrashStatRecord) obj).packageAndProcess)) {
            isEqual = false;
        } else if (versionCode != ((CrashStatRecord) obj).versionCode) {
            isEqual = false;
        }
        return isEqual;
    }
}

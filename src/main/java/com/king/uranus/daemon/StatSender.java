/*
 * Singleton that turns log strings into StatRecord objects, each tagged with an id and a timestamp
 * in seconds. Every record's content starts with DefaultReportProvider's device string. The batch
 * is then passed to StatSubmitter with DefaultReportProvider as its provider. The device string is
 * built on first use and reused after that, so the millisecond time inside it stays the one from
 * the first send.
 */
package com.king.uranus.daemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatSender {

    private static volatile StatSender sInstance;
    private String deviceInfo;

    private StatSender() {
    }

    public static StatSender getInstance() {
        if (sInstance == null) {
            synchronized (StatSender.class) {
                if (sInstance == null) {
                    sInstance = new StatSender();
                }
            }
        }
        return sInstance;
    }

    /**
     * synchronized protects the lazily built deviceInfo field. A list with no entries returns 0
     * without submitting anything.
     */
    public final synchronized int sendStats(int tag, List logs) {
        List records = new ArrayList();
        Iterator logIterator = logs.iterator();
        while (logIterator.hasNext()) {
            String log = (String) logIterator.next();
            StatRecord record = new StatRecord();
            record.id = tag;
            // Epoch milliseconds divided by 1000 give seconds, which still fit in an int.
            record.time = (int) (System.currentTimeMillis() / 1000);
            record.version = "1";
            StringBuilder contentBuilder = new StringBuilder();
            // Building the string once means the embedded timestamp stays the first call's time.
            if (deviceInfo == null) {
                deviceInfo = DefaultReportProvider.getInstance().buildDeviceInfoString();
            }
            // Because buildDeviceInfoString already ends with a pipe, this gives two pipes in a
            // row before the log text.
            contentBuilder.append(deviceInfo).append("|").append(log);
            record.content = contentBuilder.toString();
            records.add(record);
        }
        if (records.size() == 0) {
            return 0;
        }
        return StatSubmitter.submit(null, records, DefaultReportProvider.getInstance());
    }

}

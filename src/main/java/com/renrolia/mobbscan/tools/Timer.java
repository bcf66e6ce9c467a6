package com.renrolia.mobbscan.tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time spent in the steps of a scan, in milliseconds, by key. One instance for the process.
 */
public final class Timer {

    private static final Timer INSTANCE = new Timer();

    private final Map<String, Long> timesCorrectionMRZ = new ConcurrentHashMap<>();

    private Timer() {
    }

    public static Timer getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the time of a correction step to what its key already holds.
     */
    public void addTimeCorrectionMRZ(String key, long millis) {
        timesCorrectionMRZ.merge(key, millis, Long::sum);
    }

    public Map<String, Long> getTimesCorrectionMRZ() {
        return timesCorrectionMRZ;
    }
}

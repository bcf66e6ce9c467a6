/*
 * Extends Result with a list of SuspiciousDevice entries and a timestamp string, both null until
 * their setters run.
 */
package com.renrolia.mobbscan.pojos.result.detection;

import com.renrolia.mobbscan.pojos.result.Result;

import java.util.List;

public class ResultDetectionSuspiciousDevicesDNN extends Result {

    private List<SuspiciousDevice> suspiciousDevices;
    private String timestamp;

    public List<SuspiciousDevice> getSuspiciousDevices() {
        return suspiciousDevices;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through the
     * getter.
     */
    public void setSuspiciousDevices(List<SuspiciousDevice> suspiciousDevices) {
        this.suspiciousDevices = suspiciousDevices;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

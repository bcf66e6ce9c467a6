package com.renrolia.mobbscan.pojos.result;

/**
 * Answer of starting a scan process: the scan id when it started.
 */
public class StartScanResult extends Result {

    private String scanId;

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }
}

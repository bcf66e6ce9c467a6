package com.renrolia.mobbscan.api.result;

/** Result of startScan. */
public enum MobbScanStartScanResult {

    /** The scan process is open and has a scan id. */
    OK,

    /** No scan process was opened. */
    ERROR
}

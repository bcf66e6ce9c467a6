package com.renrolia.mobbscan.service;

import java.io.File;

/**
 * Settings of the scan services that a server passes to them (Java system properties).
 */
public final class ScanSettings {

    public static final String SCAN_BASE_PATH_PROPERTY = "mobbscan.scan.base.path";

    private ScanSettings() {
    }

    /**
     * @return the folder holding each licence's scan folders, ending with a separator; by default
     * mobbscan/ in the temporary folder
     */
    public static String scanBasePath() {
        String path = System.getProperty(SCAN_BASE_PATH_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "mobbscan").getPath());
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}

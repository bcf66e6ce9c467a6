package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;

import java.util.Date;

/** Receives the result of the license check of initAPI, on the main thread. */
public interface LicenseStatusListener {

    /**
     * @param licenseResult         VALID when the SDK may be used
     * @param licenseExpirationDate expiration date of the license, or null when there is none
     */
    void onLicenseStatusChecked(MobbScanLicenseResult licenseResult, Date licenseExpirationDate);
}

package com.renrolia.mobbscan.api;

import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;

/** For the app's tests, which go on behind the licence check: its VALID step. */
public final class LicenceStep {

    private LicenceStep() {
    }

    public static void valid() {
        MobbScanAPI.getInstance().onLicenseChecked(MobbScanLicenseResult.VALID, null, null);
    }
}

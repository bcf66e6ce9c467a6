package com.renrolia.mobblicense;

/**
 * Receives the result of a license check, on the main thread.
 */
public interface LicenseStatusListener {

    void onLicenseStatusChecked(LicenseResult result);
}

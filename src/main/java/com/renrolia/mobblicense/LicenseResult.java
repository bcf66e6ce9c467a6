package com.renrolia.mobblicense;

/**
 * Result of a license check: the license loaded, if any, and its validity.
 */
public class LicenseResult {

    private AbstractRSALicense license;

    private MobbLicenseResult result;

    public AbstractRSALicense getLicense() {
        return license;
    }

    public void setLicense(AbstractRSALicense license) {
        this.license = license;
    }

    public MobbLicenseResult getResult() {
        return result;
    }

    public void setResult(MobbLicenseResult result) {
        this.result = result;
    }
}

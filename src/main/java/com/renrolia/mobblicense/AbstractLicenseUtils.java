package com.renrolia.mobblicense;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads licenses from disk or from the license server, and keeps the usages to report. The
 * platform part (paths, downloads, usage store) is left to the subclasses.
 */
public abstract class AbstractLicenseUtils {

    private static final String TAG = "AbstractLicenseUtils";

    protected String mLicenseId;

    protected String mDeviceId;

    private AndroidLog logger = new AndroidLog();

    public void setLogger(AndroidLog logger) {
        this.logger = logger;
    }

    /**
     * Loads the license of the given id and device. The license and the public key are read from
     * disk; whichever is missing is downloaded first, and a renewal downloads both again.
     *
     * @return the license, whose signature has been verified
     * @throws LicenseException if the license cannot be downloaded, read or verified
     */
    public AbstractRSALicense loadLicense(String licenseId, String deviceId, boolean renew)
            throws LicenseException {
        mLicenseId = licenseId;
        mDeviceId = deviceId;
        String licensePath = getLicenseFilePath();
        String publicKeyPath = getPublicKeyFilePath();
        if (renew || !new File(publicKeyPath).exists()) {
            logger.debug(TAG, "Getting the public key of the license");
            downloadPublicKeyFile(publicKeyPath);
        }
        if (renew || !new File(licensePath).exists()) {
            logger.debug(TAG, "Getting the license file");
            downloadLicenseFile(licensePath);
        }
        AbstractRSALicense license = getLicense();
        try (InputStream licenseStream = new FileInputStream(licensePath);
             InputStream keyStream = new FileInputStream(publicKeyPath)) {
            license.load(licenseStream, keyStream);
        } catch (IOException e) {
            throw new LicenseException("Invalid license. Error reading the license file", e);
        }
        return license;
    }

    public abstract long addUsage(String licenseId, String productVersion, boolean success);

    protected abstract void downloadLicenseFile(String path) throws LicenseException;

    protected abstract void downloadPublicKeyFile(String path) throws LicenseException;

    public abstract String getDeviceInfo();

    protected abstract AbstractRSALicense getLicense();

    protected abstract String getLicenseFilePath();

    protected abstract String getPublicKeyFilePath();

    public abstract String getUsageReport(String licenseId);

    protected abstract void removeUsageReport(String licenseId);
}

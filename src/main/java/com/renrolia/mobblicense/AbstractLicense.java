package com.renrolia.mobblicense;

import java.io.InputStream;
import java.util.Date;

/**
 * A license of a product: its check against the product, the application package, the device
 * and the expiry date, and the delivery of the result to a listener.
 */
public abstract class AbstractLicense {

    private static final String TAG = "AbstractLicense";

    protected AbstractLicenseUtils licenseUtils;

    protected LicenseStatusListener mLicenseStatusListener;

    private AndroidLog logger = new AndroidLog();

    public void setLogger(AndroidLog logger) {
        this.logger = logger;
    }

    public abstract void addUsage(boolean success);

    public abstract void configureLicense(String licenseId, LicenseStatusListener listener);

    /**
     * @return the number of usages not yet reported to the license server
     */
    protected abstract int getCurrentNumUsages();

    /**
     * Checks a verified license against the product, package and device it is used for, its
     * expiry date and its "max-usages" feature.
     */
    public MobbLicenseResult checkLicenseValidity(AbstractRSALicense license, String productId,
                                                  String packageName, String deviceId) {
        if (license == null) {
            return MobbLicenseResult.NOT_VALID;
        }
        if (!productId.equals(license.getProduct())) {
            logger.warn(TAG, "The license is not for this product");
            return MobbLicenseResult.NOT_VALID;
        }
        if (!packageName.equals(license.getPackageName())) {
            logger.warn(TAG, "The license is not for this application");
            return MobbLicenseResult.NOT_VALID;
        }
        if (license.getDeviceId() != null && !license.getDeviceId().equals(deviceId)) {
            logger.warn(TAG, "The license is not for this device");
            return MobbLicenseResult.NOT_VALID;
        }
        Date expiry = license.getExpirationDate();
        if (expiry == null || !expiry.after(new Date())) {
            logger.warn(TAG, "The license has expired");
            return MobbLicenseResult.NOT_VALID;
        }
        String maxUsages = license.getFeature("max-usages");
        if (maxUsages != null && !"0".equals(maxUsages)
                && getCurrentNumUsages() > Integer.parseInt(maxUsages)) {
            logger.warn(TAG, "The usages have not been reported for too long");
            return MobbLicenseResult.NOT_VALID;
        }
        return MobbLicenseResult.VALID;
    }

    /**
     * Configures the license offline, from the license and public key streams.
     */
    public LicenseResult configureLicense(InputStream license, InputStream publicKey,
                                          MobbLicenseProduct product, String packageName, String deviceId) {
        LicenseResult result = new LicenseResult();
        try {
            AbstractRSALicense rsaLicense = licenseUtils.getLicense();
            rsaLicense.load(license, publicKey);
            result.setLicense(rsaLicense);
            result.setResult(checkLicenseValidity(rsaLicense, product.getId(), packageName, deviceId));
        } catch (LicenseException e) {
            logger.warn(TAG, "Error checking license. Reason: " + e.getMessage());
            result.setResult(MobbLicenseResult.NOT_VALID);
        }
        return result;
    }

    /**
     * Configures the license offline and hands the result to the listener.
     */
    public void configureLicense(InputStream license, InputStream publicKey, MobbLicenseProduct product,
                                 LicenseStatusListener listener, String packageName, String deviceId) {
        mLicenseStatusListener = listener;
        sendLicenseStatusToListener(configureLicense(license, publicKey, product, packageName, deviceId));
    }

    void sendLicenseStatusToListener(LicenseResult result) {
        if (mLicenseStatusListener != null) {
            mLicenseStatusListener.onLicenseStatusChecked(result);
        }
    }
}

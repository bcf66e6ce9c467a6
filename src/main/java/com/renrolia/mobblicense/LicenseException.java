package com.renrolia.mobblicense;

/**
 * A license could not be loaded or configured. The reason, when there is one, tells the caller
 * which result to report.
 */
public class LicenseException extends Exception {

    public enum LicenseExceptionReason {
        DEVICE_DEACTIVATED,
        DEVICES_LIMIT,
        NO_LICENSE_ID,
        NO_LISTENER
    }

    private LicenseExceptionReason reason;

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(LicenseExceptionReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return the reason, or null when there is none
     */
    public LicenseExceptionReason getReason() {
        return reason;
    }
}

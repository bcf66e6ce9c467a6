package com.renrolia.mobblicense;

/**
 * Outcome of a license check.
 */
public enum MobbLicenseResult {
    VALID,
    NOT_VALID,
    NUM_DEVICES_OVERCOMED,
    DEVICE_DEACTIVATED
}

package com.renrolia.mobbscan.api.result;

/** Result of the license check of initAPI. */
public enum MobbScanLicenseResult {

    /** The license is valid: the SDK may be used. */
    VALID,

    /** The license could not be validated: the calls that need it answer API_NOT_INITIALIZED_ERROR. */
    NOT_VALID
}

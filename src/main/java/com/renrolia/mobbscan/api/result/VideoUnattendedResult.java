package com.renrolia.mobbscan.api.result;

/** Result of starting, stopping or cancelling an unattended video. */
public enum VideoUnattendedResult {
    OK,
    /** The call failed: its error tells why. */
    ERROR
}

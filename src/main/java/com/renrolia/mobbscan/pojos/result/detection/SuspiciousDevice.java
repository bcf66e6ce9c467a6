package com.renrolia.mobbscan.pojos.result.detection;

/**
 * A device (a screen, a phone) found in an image by the suspicious devices detection. The
 * detection result only lists them; no member of a device is read.
 */
public class SuspiciousDevice {
}

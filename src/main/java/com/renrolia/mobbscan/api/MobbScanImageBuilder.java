package com.renrolia.mobbscan.api;

/**
 * Creates the images of a scan under a name and finds them again by that name.
 */
public interface MobbScanImageBuilder {

    MobbScanImage createMobbScanImage(String name);

    MobbScanImage getImage(String name);
}

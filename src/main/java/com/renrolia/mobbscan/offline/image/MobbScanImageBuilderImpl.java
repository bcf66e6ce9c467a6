package com.renrolia.mobbscan.offline.image;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the images of a scan on the device in memory, by name, until clean is called.
 */
public class MobbScanImageBuilderImpl implements MobbScanImageBuilder {

    private final Map<String, MobbScanImage> images = new HashMap<>();

    /**
     * @return a new image under the name, in place of an image of the same name
     */
    @Override
    public MobbScanImage createMobbScanImage(String name) {
        MobbScanImage image = new MobbScanImage(name);
        images.put(name, image);
        return image;
    }

    /**
     * @return the image of that name, or null when there is none
     */
    @Override
    public MobbScanImage getImage(String name) {
        return images.get(name);
    }

    /**
     * Forgets the images of the previous scan.
     */
    public void clean() {
        images.clear();
    }
}

package com.renrolia.mobbscan.tools;

import com.renrolia.mobbscan.api.MobbScanImage;

/**
 * The OpenCV operations the engine uses on its images.
 */
public interface OpenCVUtils {

    /**
     * Resizes src into dst, which may be src itself.
     */
    void resize(OpenCVImage src, OpenCVImage dst, Size size);

    OpenCVImage readImage(MobbScanImage image);

    Crop getCrop();

    /**
     * Cuts a region out of an image.
     */
    interface Crop {

        /**
         * Stores the part of src inside the rectangle, clipped to src, in dst.
         */
        void cropImage(MobbScanImage src, MobbScanImage dst, Rect rect);
    }
}

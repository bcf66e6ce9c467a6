package com.renrolia.mobbscan.preprocessor;

import org.opencv.core.Mat;

/**
 * Parameters of one preprocessing pass. Each kind of pass applies its operation to a grey image.
 */
public abstract class PreprocessorParameters {

    /**
     * @param grey an 8-bit one-channel image
     * @return the processed image
     */
    public abstract Mat apply(Mat grey);
}

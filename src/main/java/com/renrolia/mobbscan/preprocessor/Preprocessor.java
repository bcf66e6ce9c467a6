package com.renrolia.mobbscan.preprocessor;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;

/**
 * Prepares the image of a section for the OCR engine.
 */
public interface Preprocessor {

    /**
     * @return a new image (made by the builder) holding the image processed with the parameters
     */
    MobbScanImage preprocess(MobbScanImage image, PreprocessorParameters parameters, MobbScanImageBuilder builder);
}

package com.renrolia.mobbscan.utils;

import com.renrolia.mobbscan.tools.OpenCVImage;

import org.opencv.core.Mat;
import org.opencv.core.Range;

/**
 * An OpenCV matrix as the engine's image.
 */
public class OpenCVImageImpl extends Mat implements OpenCVImage {

    public OpenCVImageImpl() {
        super();
    }

    /**
     * Shares the pixels of mat.
     */
    public OpenCVImageImpl(Mat mat) {
        super(mat, Range.all());
    }
}

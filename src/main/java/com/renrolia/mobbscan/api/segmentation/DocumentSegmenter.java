package com.renrolia.mobbscan.api.segmentation;

import org.opencv.core.Mat;

/**
 * Finds the four corners of a document in an image.
 */
public interface DocumentSegmenter {

    /**
     * @param image RGBA image of the document
     * @return the corners, as fractions of the image's width and height, and the document score
     */
    DocumentDetectionResult segment(Mat image);
}

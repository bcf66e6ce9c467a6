package com.renrolia.mobbscan.tools;

/**
 * An image read into OpenCV.
 */
public interface OpenCVImage {

    boolean empty();

    int cols();

    int rows();
}

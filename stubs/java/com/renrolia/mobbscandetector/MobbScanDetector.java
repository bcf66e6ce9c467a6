/*
 * Stand-in for the SDK's native detector library (com.renrolia.mobbscandetector, a .so that cannot
 * be had here). It has only the members the SDK's document path calls, and computes its answers
 * from the frame it is given.
 */
package com.renrolia.mobbscandetector;

public class MobbScanDetector {

    /**
     * Focus level of an NV21 frame: the variance of the Laplacian of its luminance (Y plane). A
     * sharp frame has strong edges and a high variance; a blurred one a low variance.
     *
     * @param returnFullPhoto true to measure the whole frame, false for its central half
     */
    public double getFocusLevelByteArray(byte[] data, boolean returnFullPhoto, int width, int height) {
        int left = returnFullPhoto ? 1 : width / 4;
        int top = returnFullPhoto ? 1 : height / 4;
        int right = returnFullPhoto ? width - 1 : width * 3 / 4;
        int bottom = returnFullPhoto ? height - 1 : height * 3 / 4;
        double sum = 0;
        double sumOfSquares = 0;
        long count = 0;
        for (int y = Math.max(1, top); y < Math.min(height - 1, bottom); y++) {
            for (int x = Math.max(1, left); x < Math.min(width - 1, right); x++) {
                int at = y * width + x;
                int laplacian = (data[at - 1] & 0xFF) + (data[at + 1] & 0xFF) + (data[at - width] & 0xFF)
                        + (data[at + width] & 0xFF) - 4 * (data[at] & 0xFF);
                sum += laplacian;
                sumOfSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        double mean = sum / count;
        return sumOfSquares / count - mean * mean;
    }
}

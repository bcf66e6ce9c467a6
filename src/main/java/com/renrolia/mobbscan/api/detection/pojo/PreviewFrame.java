package com.renrolia.mobbscan.api.detection.pojo;

/**
 * A camera preview frame: NV21 bytes, its size, and the rotation in degrees that turns it upright
 * on the screen.
 */
public class PreviewFrame {

    private final byte[] data;

    private final int width;

    private final int height;

    private final int orientation;

    public PreviewFrame(byte[] data, int width, int height, int orientation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }
}

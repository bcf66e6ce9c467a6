package com.renrolia.android.cameraview;

/**
 * Ratio of a preview's width to its height, e.g. 16:9.
 */
public final class AspectRatio {

    private final int x;

    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    /**
     * @return width over height, taking the longer side as the width
     */
    public float toFloat() {
        return (float) Math.max(x, y) / Math.min(x, y);
    }
}

package com.renrolia.mobbscan.api;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmaps (its native graphics have no Linux Arm build) give a rotated or
 * mirrored copy its size but no pixels. This shadow moves the pixels as the device does, for the
 * quarter turns and mirrors that the face detector applies to the camera frames.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class ShadowTurnedBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix,
                                         boolean filter) {
        Bitmap turned = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        if (turned == source || matrix == null || matrix.isIdentity()) {
            return turned;
        }
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, x, y, width, height);
        int[] moved = new int[turned.getWidth() * turned.getHeight()];
        float[] point = new float[2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                point[0] = i + 0.5f;
                point[1] = j + 0.5f;
                matrix.mapPoints(point);
                int tx = (int) Math.floor(point[0] - bounds.left);
                int ty = (int) Math.floor(point[1] - bounds.top);
                if (tx >= 0 && ty >= 0 && tx < turned.getWidth() && ty < turned.getHeight()) {
                    moved[ty * turned.getWidth() + tx] = pixels[j * width + i];
                }
            }
        }
        turned.setPixels(moved, 0, turned.getWidth(), 0, 0, turned.getWidth(), turned.getHeight());
        return turned;
    }
}

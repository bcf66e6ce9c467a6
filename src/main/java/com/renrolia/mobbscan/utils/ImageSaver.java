package com.renrolia.mobbscan.utils;

import android.graphics.Bitmap;

/**
 * Saves an image of a scan as a file.
 */
public interface ImageSaver {

    /**
     * @param scanId   scan the image belongs to, or null outside a scan
     * @param filename name of the file, without its extension
     */
    void saveImage(String scanId, String filename, Bitmap image, ImageFormat format);

    /** File format of a saved image. */
    enum ImageFormat {
        JPEG(Bitmap.CompressFormat.JPEG, ".jpg");

        public final Bitmap.CompressFormat compressFormat;

        public final String extension;

        ImageFormat(Bitmap.CompressFormat compressFormat, String extension) {
            this.compressFormat = compressFormat;
            this.extension = extension;
        }
    }
}

/*
 * Writes a scan's bitmap as a compressed file in the app's private files directory, under images/
 * and a folder named by the scan id. The folder is made on demand; when it can't be made or the
 * write fails, the error is logged and the image dropped rather than reported to the caller.
 */
package com.renrolia.mobbscan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the images in the app's files directory, under "images" and a folder per scan, e.g.
 * "images/{scanId}/pdf417_1700000000000_{uuid}.jpg".
 */
public class DefaultImageSaver implements ImageSaver {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultImageSaver.class);

    private final Context context;

    public DefaultImageSaver(Context context) {
        this.context = context;
    }

    @Override
    public void saveImage(String scanId, String filename, Bitmap image, ImageFormat format) {
        // A null scan id goes to the "no-scan" folder, so images taken outside a scan are still
        // saved.
        File directory = new File(new File(context.getFilesDir(), "images"), scanId == null ? "no-scan" : scanId);
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            LOG.error("Directory not made: " + directory);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(directory, filename + format.extension))) {
            // The quality is 90 of 100.
            image.compress(format.compressFormat, 90, out);
        } catch (IOException e) {
            LOG.error("Image " + filename + " not saved: " + e.getMessage());
        }
    }
}

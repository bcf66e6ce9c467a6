package com.renrolia.mobbscan.api.rest;

import android.util.Base64;

import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Saves the images of a getImages answer as JPEG files named after their image type, e.g.
 * "front.jpg" or "FACE-DOCUMENT.jpg", where MobbScanScanResultData.getImage reads them. The
 * directory keeps the images of the last scan only.
 */
public final class ImageSaver {

    private static final Logger LOG = LoggerFactory.getLogger(ImageSaver.class);

    private ImageSaver() {
    }

    /**
     * @param directory directory of the scanned images
     * @param reply     answer with the base64-encoded images under "images", keyed by image type
     */
    public static void saveImages(File directory, JSONObject reply) {
        JSONObject images = reply.optJSONObject("images");
        if (images == null || (!directory.isDirectory() && !directory.mkdirs())) {
            LOG.warn("No images saved in " + directory);
            return;
        }
        File[] previous = directory.listFiles((dir, name) -> name.endsWith(".jpg"));
        for (File file : previous == null ? new File[0] : previous) {
            file.delete();
        }
        Iterator<String> keys = images.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            MobbScanImageType type = MobbScanImageType.getMobbScanImageType(key);
            if (type == null) {
                LOG.warn("Image of unknown type skipped: " + key);
                continue;
            }
            try (FileOutputStream out = new FileOutputStream(new File(directory, type + ".jpg"))) {
                out.write(Base64.decode(images.optString(key), Base64.DEFAULT));
            } catch (IOException | IllegalArgumentException e) {
                LOG.error("Image " + key + " not saved: " + e.getMessage());
            }
        }
    }
}

package com.renrolia.mobbscan.tools;

import com.renrolia.mobbscan.api.MobbScanImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Turns the images of a scan into text for its results.
 */
public class ImageConversion {

    /**
     * @return the Base64 text of the image's file, or null when it cannot be read
     */
    public String imageFileToStringBase64(MobbScanImage image) {
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(image.getPath())));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}

package com.renrolia.mobbscan.api.result;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.document.IDDocument;

import java.util.EnumMap;
import java.util.Map;

/**
 * What an unattended video session collected: the images (document sides, face, face of the
 * document), the document read by the scan and the score of the face validation.
 */
public class MobbScanVideoDetectionResultData {

    private final Map<MobbScanImageType, Bitmap> images = new EnumMap<>(MobbScanImageType.class);

    private IDDocument idDocument;

    private double score;

    /**
     * @param image replaces the image of that type, if there is one
     */
    public void addImage(MobbScanImageType imageType, Bitmap image) {
        images.put(imageType, image);
    }

    /**
     * @return the image of the type, or null when the session has none
     */
    public Bitmap getImage(MobbScanImageType imageType) {
        return images.get(imageType);
    }

    public IDDocument getIdDocument() {
        return idDocument;
    }

    public void setIdDocument(IDDocument idDocument) {
        this.idDocument = idDocument;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}

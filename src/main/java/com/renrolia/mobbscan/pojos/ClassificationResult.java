/*
 * A plain holder of three properties set and read through their accessors. Nothing checks that the
 * score stays in its range or that type and side are set.
 */
package com.renrolia.mobbscan.pojos;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;

/**
 * One entry of a classification ranking: a document type, the side seen and its score (0 to 1).
 */
public class ClassificationResult {

    /**
     * Spelled documenType, as are its getter and setter; callers must use that spelling.
     */
    private MobbScanDocumentType documenType;
    private MobbScanDocumentSide documentSide;
    /**
     * Stays 0 until set, so an entry that is never scored ranks lowest.
     */
    private double classificationScore;

    public MobbScanDocumentType getDocumenType() {
        return documenType;
    }

    public void setDocumenType(MobbScanDocumentType documenType) {
        this.documenType = documenType;
    }

    public MobbScanDocumentSide getDocumentSide() {
        return documentSide;
    }

    public void setDocumentSide(MobbScanDocumentSide documentSide) {
        this.documentSide = documentSide;
    }

    public double getClassificationScore() {
        return classificationScore;
    }

    public void setClassificationScore(double classificationScore) {
        this.classificationScore = classificationScore;
    }
}

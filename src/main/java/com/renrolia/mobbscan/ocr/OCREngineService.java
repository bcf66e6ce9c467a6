package com.renrolia.mobbscan.ocr;

/**
 * An OCR engine that hands the reading to an OCRService, with the parameters the engine gives.
 */
public abstract class OCREngineService implements OCREngine {

    public abstract OCRService getOCRService();

    public abstract void setOCRService(OCRService ocrService);

    /**
     * @return the parameters of the engine's OCR calls, or null when it makes them per call
     */
    public abstract OCRParameters getOCRParameters();
}

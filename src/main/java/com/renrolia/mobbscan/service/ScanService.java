package com.renrolia.mobbscan.service;

import com.renrolia.mobbscan.api.MobbScanDocumentFactory;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.api.detection.PDF417Decoder;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.IDDocumentSection;
import com.renrolia.mobbscan.ocr.OCREngineCalamariService;
import com.renrolia.mobbscan.pojos.ScanProcess;
import com.renrolia.mobbscan.pojos.result.ResultIDCard;
import com.renrolia.mobbscan.pojos.result.ScanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The offline scanner: it reads the sections of a document type from the images of its sides into
 * a new document of the type (inside an IDDocumentHelper), with the OCR engine, which reads all
 * the sections of an image in one OCR call, and makes the scan result. The images are read as
 * they are given: the camera type, whether they are cropped, the extra properties and the native
 * detector's folder, which the calls pass, are not used here. MainDependencyInjector registers the
 * document types with their sections.
 */
public class ScanService {

    private OCREngineCalamariService ocrEngine;

    private PDF417Decoder pdf417Decoder;

    private final Map<MobbScanDocumentType, Class<? extends IDDocument>> documents = new HashMap<>();

    /** Sections by document type and side ("ESPIDCardV4.back"), in reading order. */
    private final Map<String, List<IDDocumentSection>> sections = new HashMap<>();

    /**
     * Registers a side of a document type: the class of its document and its sections.
     */
    public void addSections(MobbScanDocumentType type, Class<? extends IDDocument> document,
                            MobbScanDocumentSide side, List<IDDocumentSection> sideSections) {
        documents.put(type, document);
        sections.put(type + "." + side, sideSections);
    }

    public void setOcrEngine(OCREngineCalamariService ocrEngine) {
        this.ocrEngine = ocrEngine;
    }

    public PDF417Decoder getPdf417Decoder() {
        return pdf417Decoder;
    }

    public void setPdf417Decoder(PDF417Decoder pdf417Decoder) {
        this.pdf417Decoder = pdf417Decoder;
    }

    /**
     * Reads the back of a document with an MRZ (for IDDocumentMRZ, its MRZ).
     *
     * @return the result, or null when the type is not registered
     */
    public ScanResult scanIDDocumentMRZ(MobbScanImage image, ScanProcess scanProcess, String scanBasePath,
                                        String licenseId, int cameraType, MobbScanImageBuilder builder,
                                        boolean documentCropped, Properties properties, String detectorFolderPath,
                                        MobbScanDocumentType documentType) {
        return scan(documentType, scanProcess, licenseId, builder, image, null);
    }

    /**
     * Reads the sides of a document that have an image.
     *
     * @param documentType name of the document type
     * @return the result, or null when the type is not registered
     */
    public ScanResult scanDocument(ScanProcess scanProcess, MobbScanImage back, MobbScanImage front,
                                   String scanBasePath, String licenseId, String clientVersion,
                                   boolean documentCropped, int cameraType, String documentType,
                                   MobbScanImageBuilder builder, String detectorFolderPath, Properties properties,
                                   boolean detectFace, boolean checkAppearance, boolean saveImages) {
        return scan(MobbScanDocumentType.getMobbScanDocumentType(documentType), scanProcess, licenseId, builder,
                back, front);
    }

    private ScanResult scan(MobbScanDocumentType type, ScanProcess scanProcess, String licenseId,
                            MobbScanImageBuilder builder, MobbScanImage back, MobbScanImage front) {
        Class<? extends IDDocument> documentClass = documents.get(type);
        if (documentClass == null) {
            return null;
        }
        IDDocumentHelper helper;
        try {
            helper = new IDDocumentHelper(documentClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No document " + documentClass, e);
        }
        helper.setDocumentType(type);
        helper.getDocument().setDocumentType(type);
        boolean backRead = scanSide(type, MobbScanDocumentSide.BACK, back, helper, licenseId, builder);
        boolean frontRead = scanSide(type, MobbScanDocumentSide.FRONT, front, helper, licenseId, builder);
        ResultIDCard resultIDCard = MobbScanDocumentFactory.getResultIDCard(type,
                backRead ? MobbScanDocumentSide.BACK : MobbScanDocumentSide.FRONT, helper);
        if (backRead && frontRead) {
            resultIDCard.fillDocumentWithFrontSide(helper);
        }
        resultIDCard.getDocument().setDocumentType(type);
        if (scanProcess != null) {
            scanProcess.setDocumentType(type.toString());
            scanProcess.setStatus(ScanProcess.ScanProcessStatus.COMPLETE.toString());
        }
        ScanResult result = new ScanResult();
        result.setResultIDCard(resultIDCard);
        result.setSuccess(backRead || frontRead);
        return result;
    }

    /**
     * Reads the sections of a side from its image; the OCR engine reads them all in one call.
     *
     * @return false when the side has no image or no sections
     */
    private boolean scanSide(MobbScanDocumentType type, MobbScanDocumentSide side, MobbScanImage image,
                             IDDocumentHelper helper, String licenseId, MobbScanImageBuilder builder) {
        List<IDDocumentSection> sideSections = sections.get(type + "." + side);
        if (image == null || image.getValue() == null && image.getPath() == null || sideSections == null) {
            return false;
        }
        IDDocumentRawData rawData = new IDDocumentRawData();
        rawData.setOriginalImage(image);
        rawData.setDetectedDocumentImage(image);
        rawData.setOcrResultPath(image.getName());
        rawData.setLicenseId(licenseId);
        // A new image under a known name must not be served the lines read before.
        ocrEngine.getPredictionsCache().remove(image.getName());
        ocrEngine.getSections().put(image.getName(), sideSections);
        for (IDDocumentSection section : sideSections) {
            section.scan(rawData, helper, builder);
        }
        return true;
    }
}

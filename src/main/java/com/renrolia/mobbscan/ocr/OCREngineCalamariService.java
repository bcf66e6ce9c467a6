/*
 * Runs OCR over all sections of a detected document image in one batched call and then serves each
 * section's text from a per-image cache. scan finds the sections registered under the raw data's
 * OCR result path. On a cache miss it builds a map of pixel boxes and type codes for those
 * sections and calls the OCR service once. predictionToCache then splits the flat result into
 * per-section lists. The sections map must hold an entry for the image path before scan runs;
 * later sections of the same image are answered from predictionsCache without another OCR call.
 */
package com.renrolia.mobbscan.ocr;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.IDDocumentSection;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.passport.section.PassportMRZConfiguredCoordinatesSection;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.OpenCVImage;
import com.renrolia.mobbscan.tools.OpenCVUtils;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class OCREngineCalamariService extends OCREngineService {
    private OCRService ocrService;

    /**
     * Keyed by OCR result path and then by section code; each list holds the OCR lines that came
     * after that section's code in the flat result.
     */
    private Map<String, Map<String, List<String>>> predictionsCache = new HashMap<>();
    /**
     * Keyed by the same OCR result path as predictionsCache; the class has no setter, so entries
     * are added through the map returned by getSections.
     */
    private Map<String, List<IDDocumentSection>> sections = new HashMap<>();
    private OpenCVUtils openCVUtils;

    @Override
    public OCRService getOCRService() {
        return ocrService;
    }

    @Override
    public void setOCRService(OCRService ocrService) {
        this.ocrService = ocrService;
    }

    public Map<String, List<IDDocumentSection>> getSections() {
        return sections;
    }

    public Map<String, Map<String, List<String>>> getPredictionsCache() {
        return predictionsCache;
    }

    public OpenCVUtils getOpenCVUtils() {
        return openCVUtils;
    }

    public void setOpenCVUtils(OpenCVUtils openCVUtils) {
        this.openCVUtils = openCVUtils;
    }

    @Override
    public void scan(DocumentRawData documentRawData, IDDocument document, IDDocumentSection section,
                     MobbScanImageBuilder mobbScanImageBuilder) {
        IDDocumentRawData idDocumentRawData = (IDDocumentRawData) documentRawData;
        MobbScanImage detectedImage = idDocumentRawData.getDetectedDocumentImage();
        String imagePathId = idDocumentRawData.getOcrResultPath();
        String sectionName = getSectionCode(section);

        // With no sections registered for this path, scan returns without touching the raw data's
        // OCR result.
        if (sections.get(imagePathId) != null) {
            // Check in OCR results in cache
            if (!predictionsCache.containsKey(imagePathId) || !predictionsCache.get(imagePathId).containsKey(sectionName)) {
                // Holds one box per section code; sections that are neither type handled by
                // getCoordinatesFromSection are left out, and a repeated code keeps the last box.
                Map<String, int[]> fields = new HashMap<>();
                for (IDDocumentSection sectionAux :sections.get(imagePathId)) {
                    String key = getSectionCode(sectionAux);
                    int[] coords = getCoordinatesFromSection(sectionAux, detectedImage);
                    if (coords != null) {
                        fields.put(key, coords);
                    }
                }

                // Not in cache. Perform OCR again
                List<String> ocrResult = ocrService.performOCR(detectedImage,
                        getOCRParameters(fields), mobbScanImageBuilder);
                // An empty result leaves the cache unchanged, so the next scan of the same image
                // runs OCR again.
                if(ocrResult.size()>0) {
                    predictionToCache(ocrResult, imagePathId);
                }
            }

            List<String> predictions = null;
            if (predictionsCache.containsKey(imagePathId) &&
                    predictionsCache.get(imagePathId).containsKey(sectionName)) {
                predictions = predictionsCache.get(imagePathId).get(sectionName);
            }

            // A section whose code never appeared in the OCR output gets an empty list rather than
            // null.
            idDocumentRawData.setOcrResult(predictions != null ? predictions : new ArrayList<String>());
        }
    }

    /**
     * Uses the text section's field name when it is non-empty and the simple class name otherwise,
     * so two sections of one class without field names share a code.
     */
    private String getSectionCode(final IDDocumentSection section) {
        if (section instanceof IDDocumentTextSection) {
            String fieldName = ((IDDocumentTextSection) section).getFieldName();
            if (!StringUtils.isEmpty(fieldName)) {
                return fieldName;
            }
        }
        return section.getClass().getSimpleName();
    }

    /**
     * Walks the flat OCR output, switching the current key whenever a value matches a registered
     * section code. Example: with sections name and surname, ["name","JOHN","surname","DOE","X"]
     * becomes {name:[JOHN], surname:[DOE,X]}. The first element is taken as a key even if it is
     * not a section code, and a repeated code replaces its earlier list. The list must not be
     * empty; scan only calls this after checking its size.
     */
    private void predictionToCache(List<String> ocrResults, String idCaching) {
        String mainElem = ocrResults.get(0);
        Map<String, List<String>> currentDict = new HashMap<>();
        List<String> currentValues = new ArrayList<>();
        for (int i=1; i < ocrResults.size(); i++) {
            String ocrValue = ocrResults.get(i);
            boolean keyInKeyset = keyInSections(ocrValue, idCaching);
            if (keyInKeyset) {
                // The list is copied because currentValues is cleared and reused for the next key.
                currentDict.put(mainElem, copy(currentValues));
                currentValues.clear();
                mainElem = ocrValue;
            } else {
                currentValues.add(ocrValue);
            }
        }

        currentDict.put(mainElem, copy(currentValues));
        predictionsCache.put(idCaching, currentDict);
    }

    /**
     * Linear search over the path's sections; it expects sections to hold an entry for idCaching,
     * which scan has already checked.
     */
    private boolean keyInSections(String key, String idCaching) {
        for (int i=0; i < sections.get(idCaching).size(); i++) {
            if (key.equals(getSectionCode(sections.get(idCaching).get(i)))) {
                return true;
            }
        }
        return false;
    }

    private OCRParameters getOCRParameters(Map<String, int[]> fields) {
        return new OCRParameters(
                null,"dni", true,
                "letters",
                fields);
    }


    private List<String> copy(List<String> ocrList) {
        return new ArrayList<>(ocrList);
    }


    /**
     * Turns a section's data type name into the numeric code stored as the fifth box element.
     * Unknown names fall through to 4, the same code as genericOcr. A null name throws
     * NullPointerException in the string switch.
     */
    private int parseDataTypeCalamari(String dataTypeCalamariOCR) {
        int dataTypeCalamari;
        switch (dataTypeCalamariOCR) {
            case DATA_TYPE_DATES:
                dataTypeCalamari = 6;
                break;
            case DATA_TYPE_COL_OCR:
                dataTypeCalamari = 9;
                break;
            case DATA_TYPE_SLV_NIT_OCR:
                dataTypeCalamari = 10;
                break;
            case DATA_TYPE_SLV_OCR:
                dataTypeCalamari = 5;
                break;
            case DATA_TYPE_GENERIC_MRZ:
                dataTypeCalamari = 1;
                break;
            case DATA_TYPE_ESPIDCARD_ADDRESS:
                dataTypeCalamari = 0;
                break;
            case DATA_TYPE_ESPIDCARD_LASER_MARK:
                dataTypeCalamari =  2;
                break;
            case DATA_TYPE_ESPIDCARD_PERSONAL_NUMBER:
                dataTypeCalamari = 3;
                break;
            case DATA_TYPE_SLV_DRIVING_LICENSE:
                dataTypeCalamari =  7;
                break;
            case DATA_TYPE_MEX_OCR:
                dataTypeCalamari =  8;
                break;
            default:
            case DATA_TYPE_ESPIDCARD_OCR:
                dataTypeCalamari = 4;
                break;
        }
        return dataTypeCalamari;
    }

    /**
     * Returns {left, top, width, height, typeCode} for the two supported section types and null
     * for any other. A width or height of zero or less is replaced by the image's full column or
     * row count; for example, width 0 on a 1000-column image becomes 1000. The image is read for
     * every section, even when neither size needs it.
     */
    private int[] getCoordinatesFromSection(IDDocumentSection section, MobbScanImage detectedImage) {
        OpenCVImage matImage = openCVUtils.readImage(detectedImage);

        if (section instanceof IDDocumentTextSection) {
            int left = ((IDDocumentTextSection) section).getLeft();
            int top = ((IDDocumentTextSection) section).getTop();
            int width = ((IDDocumentTextSection) section).getWidth();
            int height = ((IDDocumentTextSection) section).getHeight();
            if (width <= 0) {
                width = matImage.cols();
            }
            if (height <= 0) {
                height = matImage.rows();
            }
            return new int[] {left, top, width, height,
                    parseDataTypeCalamari(((IDDocumentTextSection) section).getDataTypeCalamariOCR())};
        } else if (section instanceof PassportMRZConfiguredCoordinatesSection) {
            int left = ((PassportMRZConfiguredCoordinatesSection) section).getLeft();
            int top = ((PassportMRZConfiguredCoordinatesSection) section).getTop();
            int width = ((PassportMRZConfiguredCoordinatesSection) section).getWidth();
            int height = ((PassportMRZConfiguredCoordinatesSection) section).getHeight();
            if (width <= 0) {
                width = matImage.cols();
            }
            if (height <= 0) {
                height = matImage.rows();
            }
            return new int[] {left, top, width, height,
                    parseDataTypeCalamari(((PassportMRZConfiguredCoordinatesSection) section).getDataTypeCalamariOCR())};
        } else {
            return null;
        }
    }

    //Constants for Data types
    private static final String DATA_TYPE_DATES = "dates";
    private static final String DATA_TYPE_COL_OCR = "colData";
    private static final String DATA_TYPE_SLV_NIT_OCR = "slvNitData";
    private static final String DATA_TYPE_SLV_OCR = "slvData";
    private static final String DATA_TYPE_ESPIDCARD_LASER_MARK =  "espidCardLaserMark";
    private static final String DATA_TYPE_GENERIC_MRZ = "genericMrz";
    private static final String DATA_TYPE_ESPIDCARD_ADDRESS = "espidCardAddress";
    private static final String DATA_TYPE_ESPIDCARD_PERSONAL_NUMBER = "espidCardPersonalNumber";
    private static final String DATA_TYPE_ESPIDCARD_OCR = "genericOcr";
    private static final String DATA_TYPE_SLV_DRIVING_LICENSE = "slvDrivingLicense";
    private static final String DATA_TYPE_MEX_OCR = "mexData";


    /**
     * This class builds its parameters per call from the section boxes, so the no-argument form
     * returns null.
     */
    @Override
    public OCRParameters getOCRParameters() {
        return null;
    }
}

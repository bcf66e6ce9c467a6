package com.renrolia.mobbscan.ocr;

import java.util.Map;

/**
 * What one OCR call reads: the OCR data, the name of the job, whether a region may hold several
 * lines, the character set of the generic data type, and the regions by code.
 */
public class OCRParameters {

    private final String language;

    private final String name;

    private final boolean multiLine;

    private final String charset;

    private final Map<String, int[]> fields;

    /**
     * @param language  OCR data: a name in Tesseract's data folder, or the path of the data file
     *                  without its ".traineddata" ending; null for the OCR service's
     * @param name      name of the job, given to the region images
     * @param multiLine true when a region may hold several lines, false for one line
     * @param charset   name of the character set the generic data type reads with
     * @param fields    code of each region to {left, top, width, height, data type code}
     */
    public OCRParameters(String language, String name, boolean multiLine, String charset,
                         Map<String, int[]> fields) {
        this.language = language;
        this.name = name;
        this.multiLine = multiLine;
        this.charset = charset;
        this.fields = fields;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public String getCharset() {
        return charset;
    }

    public Map<String, int[]> getFields() {
        return fields;
    }
}

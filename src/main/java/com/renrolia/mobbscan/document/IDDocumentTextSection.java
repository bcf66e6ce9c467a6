package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.ocr.OCREngine;
import com.renrolia.mobbscan.parser.Parser;
import com.renrolia.mobbscan.preprocessor.Preprocessor;
import com.renrolia.mobbscan.preprocessor.PreprocessorParameters;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.OpenCVImage;
import com.renrolia.mobbscan.tools.OpenCVUtils;
import com.renrolia.mobbscan.tools.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section holding text: the field it is read for, its place in the detected document image, and
 * the OCR engine, preprocessor and parser that read it. Scanning crops the section, then for each
 * configured preprocessing pass preprocesses the crop, reads it with the OCR engine, parses the
 * lines into the document and stops once the section is complete.
 */
public class IDDocumentTextSection extends IDDocumentSection {

    private OCREngine ocrEngine;
    private Preprocessor preprocessor;
    private Parser parser;
    private String fieldName;
    private String dataTypeCalamariOCR;
    private int left;
    private int top;
    private int width;
    private int height;
    protected OpenCVUtils openCVUtils;

    public IDDocumentTextSection() {
    }

    public IDDocumentTextSection(OCREngine ocrEngine, Preprocessor preprocessor, Parser parser) {
        this.ocrEngine = ocrEngine;
        this.preprocessor = preprocessor;
        this.parser = parser;
    }

    @Override
    public boolean scan(DocumentRawData documentRawData, IDDocument document, MobbScanImageBuilder builder) {
        IDDocumentRawData rawData = (IDDocumentRawData) documentRawData;
        cropSection(rawData, builder);
        MobbScanImage crop = rawData.getSectionImage();
        List<PreprocessorParameters> passes = configurePreprocessor();
        if (passes.isEmpty() || preprocessor == null) {
            passes = Collections.singletonList(null);
        }
        int iterations = 0;
        for (PreprocessorParameters parameters : passes) {
            rawData.setSectionImage(parameters == null ? crop : preprocessor.preprocess(crop, parameters, builder));
            ocrEngine.scan(rawData, document, this, builder);
            if (correct(document, parse(rawData), ++iterations)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts the section out of the detected document image and sets it as the raw data's section
     * image. A width or height not above 0 reaches the image's right or bottom edge.
     */
    public void cropSection(DocumentRawData documentRawData, MobbScanImageBuilder builder) {
        IDDocumentRawData rawData = (IDDocumentRawData) documentRawData;
        MobbScanImage image = rawData.getDetectedDocumentImage();
        OpenCVImage loaded = openCVUtils.readImage(image);
        int w = width > 0 ? width : loaded.cols() - left;
        int h = height > 0 ? height : loaded.rows() - top;
        MobbScanImage sectionImage = builder.createMobbScanImage(fieldName);
        openCVUtils.getCrop().cropImage(image, sectionImage, new Rect(left, top, w, h));
        rawData.setSectionImage(sectionImage);
    }

    /**
     * @return the preprocessing passes to read the section with, in order; none reads the crop as
     *         it is
     */
    protected List<PreprocessorParameters> configurePreprocessor() {
        return new ArrayList<PreprocessorParameters>();
    }

    /**
     * @return the lines of the OCR result the parser reads
     */
    public List<String> parse(DocumentRawData documentRawData) {
        return parser.getLines(documentRawData);
    }

    /**
     * Parses the lines into the document (a helper around the country document).
     *
     * @param iterations the number of the reading pass, from 1
     * @return true when the section is complete
     */
    public boolean correct(IDDocument document, List<String> lines, int iterations) {
        parser.parse(lines, document);
        return isSectionComplete((IDDocumentHelper) document, iterations);
    }

    /**
     * Completeness rule of the section. Without a rule of its own a section is read with every
     * preprocessing pass, each one able to improve what the previous ones read.
     */
    public boolean isSectionComplete(IDDocumentHelper document, int tries) {
        return false;
    }

    public Parser getParser() {
        return parser;
    }

    public void setParser(Parser parser) {
        this.parser = parser;
    }

    public void setOcrEngine(OCREngine ocrEngine) {
        this.ocrEngine = ocrEngine;
    }

    public void setPreprocessor(Preprocessor preprocessor) {
        this.preprocessor = preprocessor;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return the kind of data the Calamari OCR reads in the section (dates, genericMrz, ...)
     */
    public String getDataTypeCalamariOCR() {
        return dataTypeCalamariOCR;
    }

    public void setDataTypeCalamariOCR(String dataTypeCalamariOCR) {
        this.dataTypeCalamariOCR = dataTypeCalamariOCR;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Places the section in the detected document image, in pixels.
     */
    public void setCoordinates(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void setOpenCVUtils(OpenCVUtils openCVUtils) {
        this.openCVUtils = openCVUtils;
    }
}

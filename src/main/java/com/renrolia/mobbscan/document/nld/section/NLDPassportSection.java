/*
 * Runs the NLD passport text section: the detected document image, minus a 10-pixel border, is
 * cropped, binarized with one parameter set, read into lines and handed to the configured Parser.
 * The parser's getLines supplies the lines and its parse fills the document, after which correct
 * reports the section complete only when the helper's second-level administrative-division
 * distance is 0. Both correct and the parser expect the IDDocument passed in to be an
 * IDDocumentHelper.
 */
package com.renrolia.mobbscan.document.nld.section;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.ocr.OCREngine;
import com.renrolia.mobbscan.parser.Parser;
import com.renrolia.mobbscan.preprocessor.BinarizationPreprocessorParameters;
import com.renrolia.mobbscan.preprocessor.Preprocessor;
import com.renrolia.mobbscan.preprocessor.PreprocessorParameters;
import com.renrolia.mobbscan.tools.DocumentRawData;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.OpenCVImage;
import com.renrolia.mobbscan.tools.Rect;
import com.renrolia.mobbscan.tools.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * IDDocumentTextSection for NLD passports
 */
public class NLDPassportSection extends IDDocumentTextSection {
    static final Logger LOG = LoggerFactory.getLogger(NLDPassportSection.class);

    public NLDPassportSection() {
        super();
    }

    public NLDPassportSection(OCREngine ocrEngine, Preprocessor preprocessor, Parser parser) {
        super(ocrEngine, preprocessor, parser);
    }

    @Override
    public List<String> parse(DocumentRawData documentRawData) {
        // Line extraction is left entirely to the parser; no filtering or reordering happens here.
        return getParser().getLines(documentRawData);
    }

    @Override
    public boolean correct(IDDocument document, List<String> lines, int iterations) {
        long timeStart = System.currentTimeMillis();

        boolean isComplete = false;
        // Null or empty input skips parsing, so the method returns false without touching the
        // document.
        if (lines != null && lines.size() > 0) {
            try {
                // If the document is not an IDDocumentHelper, the cast below throws
                // ClassCastException, which the catch turns into a logged warning and a false
                // result.
                getParser().parse(lines, document);
                // A distance of 0 means the place of birth was settled by an exact match; any
                // other value makes correct return false.
                if (((IDDocumentHelper) document).getDistances().getAdSecondLevelDistance() == 0) {
                    isComplete = true;
                }
            } catch (Exception e) {
                // Errors are logged rather than rethrown, and the section is reported as
                // incomplete.
                LOG.warn("Unexpected error on NLDPassport section", e);
            }
        }

        // Elapsed time is recorded under a fresh random key on each call, so every run adds its
        // own entry to the MRZ correction timing.
        Timer.getInstance().addTimeCorrectionMRZ(UUID.randomUUID().toString(), System.currentTimeMillis() - timeStart);

        return isComplete;
    }

    @Override
    public List<PreprocessorParameters> configurePreprocessor() {
        List<PreprocessorParameters> preprocessorParametersList = new ArrayList<PreprocessorParameters>();
        BinarizationPreprocessorParameters binarizationPreprocessorParameters = new BinarizationPreprocessorParameters();
        // A single binarization pass with method 's', window size 0 and k 0.3; these values go
        // unchanged to the preprocessor.
        binarizationPreprocessorParameters.method = 's';
        binarizationPreprocessorParameters.windowsSize = 0;
        binarizationPreprocessorParameters.k = 0.3;
        preprocessorParametersList.add(binarizationPreprocessorParameters);

        return preprocessorParametersList;
    }

    @Override
    public void cropSection(DocumentRawData documentRawData, MobbScanImageBuilder builder) {
        IDDocumentRawData idDocumentRawData = (IDDocumentRawData) documentRawData;
        MobbScanImage image = idDocumentRawData.getDetectedDocumentImage();
        OpenCVImage loadedImage = openCVUtils.readImage(image);

        if (!loadedImage.empty() && loadedImage.cols() > 0 && loadedImage.rows() > 0) {
            // Crops 10 pixels off each side: for an 800x500 image the rectangle is x=10, y=10,
            // width 780, height 480.
            Rect rect = new Rect(10, 10, loadedImage.cols() - 20, loadedImage.rows() - 20);
            MobbScanImage sectionImage = builder.createMobbScanImage(this.getFieldName());
            openCVUtils.getCrop().cropImage(image, sectionImage, rect);
            idDocumentRawData.setSectionImage(sectionImage);
        } else {
            // An empty or zero-size image is used uncropped as the section image.
            idDocumentRawData.setSectionImage(image);
        }
    }
}

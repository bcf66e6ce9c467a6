/*
 * Checks two things about Spanish ID card sections. First, when each section counts as complete: a
 * value alone is not enough where the section also needs a second field or a VALID validation
 * state. Second, how a date-of-issuing section scans. It crops its area from a synthetic, unevenly
 * lit image and binarises it with each preprocessor pass in turn. It gives each result to a fake
 * OCR engine and stops at the first read its parser accepts. The fake builder, OCR engine and
 * section subclass record what the section does, so the test can check the passes, the crops and
 * their pixels.
 */
package com.renrolia.mobbscan.document.esp;

import static com.renrolia.mobbscan.api.MobbScanValidationState.NOT_VALID;
import static com.renrolia.mobbscan.api.MobbScanValidationState.VALID;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.esp.idcardrp.ESPIDCardRP;
import com.renrolia.mobbscan.document.esp.idcardrp.section.ESPIDCardRPPlaceOfBirthSection;
import com.renrolia.mobbscan.document.esp.idcardtie.ESPIDCardTIE;
import com.renrolia.mobbscan.document.esp.idcardtie.section.ESPIDCardTIEPersonalNumberSection;
import com.renrolia.mobbscan.document.esp.idcardtie.section.ESPIDCardTIEPlaceOfBirthSection;
import com.renrolia.mobbscan.document.esp.idcardv4.ESPIDCardV4;
import com.renrolia.mobbscan.document.esp.idcardv4.parser.ESPIDCardV4DateOfIssuingParser;
import com.renrolia.mobbscan.document.esp.idcardv4.section.ESPIDCardV4AddressSection;
import com.renrolia.mobbscan.document.esp.idcardv4.section.ESPIDCardV4DateOfBirthSection;
import com.renrolia.mobbscan.document.esp.idcardv4.section.ESPIDCardV4DateOfExpirySection;
import com.renrolia.mobbscan.document.esp.idcardv4.section.ESPIDCardV4DateOfIssuingSection;
import com.renrolia.mobbscan.document.esp.idcardv4.section.ESPIDCardV4PlaceOfBirthSection;
import com.renrolia.mobbscan.offline.image.OpenCVUtilsImpl;
import com.renrolia.mobbscan.preprocessor.BinarizationPreprocessorParameters;
import com.renrolia.mobbscan.preprocessor.OpenCVPreprocessor;
import com.renrolia.mobbscan.preprocessor.PreprocessorParameters;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Spanish sections: their completeness rules, and a section read with its preprocessing passes.
 * It runs in Robolectric's sandbox, whose class loader the other tests load OpenCV's natives in.
 */
@RunWith(RobolectricTestRunner.class)
public class ESPSectionsTest {

    /**
     * Holds the synthetic document image and the file for every image name the builder hands out;
     * it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Completeness is read from the card each helper wraps, so setting a field on a card changes
     * the next answer for its sections.
     */
    @Test
    public void completenessRules() {
        ESPIDCardRP rp = new ESPIDCardRP();
        ESPIDCardTIE tie = new ESPIDCardTIE();
        ESPIDCardV4 v4 = new ESPIDCardV4();
        IDDocumentHelper rpHelper = new IDDocumentHelper(rp);
        IDDocumentHelper tieHelper = new IDDocumentHelper(tie);
        IDDocumentHelper v4Helper = new IDDocumentHelper(v4);
        // Nothing is set on any card yet, so neither place-of-birth section is complete.
        assertFalse(new ESPIDCardRPPlaceOfBirthSection().isSectionComplete(rpHelper, 1));
        assertFalse(new ESPIDCardTIEPlaceOfBirthSection().isSectionComplete(rpHelper, 1));
        // City and region of birth are set on all three cards through their common ESPIDCard type,
        // so each place-of-birth section sees both.
        for (ESPIDCard card : asList(rp, tie, v4)) {
            card.setCityOfBirth("BOGOTA");
            card.setRegionOfBirth("COLOMBIA");
        }
        assertTrue(new ESPIDCardRPPlaceOfBirthSection().isSectionComplete(rpHelper, 1));
        assertTrue(new ESPIDCardTIEPlaceOfBirthSection().isSectionComplete(tieHelper, 1));
        assertTrue(new ESPIDCardV4PlaceOfBirthSection().isSectionComplete(v4Helper, 1));

        // A personal number whose validation is NOT_VALID is not enough; the same number makes the
        // section complete once its validation is VALID.
        tie.setPersonalNumber("X1234567L");
        tie.setValidationPersonalNumber(NOT_VALID);
        assertFalse(new ESPIDCardTIEPersonalNumberSection().isSectionComplete(tieHelper, 1));
        tie.setValidationPersonalNumber(VALID);
        assertTrue(new ESPIDCardTIEPersonalNumberSection().isSectionComplete(tieHelper, 1));

        // Address and city without a region leave the V4 address section incomplete; adding the
        // region completes it.
        v4.setAddress("C. MAYOR 5");
        v4.setCity("MADRID");
        assertFalse(new ESPIDCardV4AddressSection().isSectionComplete(v4Helper, 1));
        v4.setRegion("MADRID");
        assertTrue(new ESPIDCardV4AddressSection().isSectionComplete(v4Helper, 1));

        // Dates are set through the helper, not on the card. Birth is VALID, expiry is NOT_VALID
        // and issuing gets no validation, and only the date-of-birth section counts as complete.
        v4Helper.setDateOfBirth("12/05/1967");
        v4Helper.setDateOfExpiry("12/05/2031");
        v4Helper.setDateOfIssuing("12/05/2021");
        v4Helper.setValidationDateOfBirth(VALID);
        v4Helper.setValidationDateOfExpiry(NOT_VALID);
        assertTrue(new ESPIDCardV4DateOfBirthSection().isSectionComplete(v4Helper, 1));
        assertFalse(new ESPIDCardV4DateOfExpirySection().isSectionComplete(v4Helper, 1));
        assertFalse(new ESPIDCardV4DateOfIssuingSection().isSectionComplete(v4Helper, 1));
    }

    @Test
    public void sectionReadWithEachBinarisationUntilComplete() {
        // Loads OpenCV's native library before the first Mat is built; no Mat can be created
        // without it.
        Loader.load(opencv_java.class);
        // A dark mark on a background lit unevenly (100 to 250): a global threshold can't split them.
        Mat image = new Mat(60, 200, CvType.CV_8UC1);
        // Each column gets 100 + 150 * x / 199 in integer arithmetic: 100 at x = 0, 174 at x = 99,
        // 250 at x = 199.
        for (int x = 0; x < 200; x++) {
            image.col(x).setTo(new org.opencv.core.Scalar(100 + 150 * x / 199));
        }
        // The mark covers rows 20 to 39 and columns 150 to 169 and has the value 150. That is
        // darker than its own background (213 at x = 150) but brighter than the left side (below
        // 150 up to x = 66), so only a local threshold sets it apart.
        image.submat(20, 40, 150, 170).setTo(new org.opencv.core.Scalar(150));
        String path = folder.getRoot() + "/document.png";
        Imgcodecs.imwrite(path, image);
        // getImage builds a new image on the path createMobbScanImage gives that name, so a lookup
        // by name resolves to that name's file in the temporary folder, not to a kept instance.
        MobbScanImageBuilder builder = new MobbScanImageBuilder() {
            @Override
            public MobbScanImage createMobbScanImage(String name) {
                MobbScanImage created = new MobbScanImage(name);
                created.setPath(folder.getRoot() + "/" + name + ".png");
                return created;
            }

            @Override
            public MobbScanImage getImage(String name) {
                return createMobbScanImage(name);
            }
        };
        // Only the detected document image is set on the raw data; the section crops its own area
        // from it.
        IDDocumentRawData rawData = new IDDocumentRawData();
        MobbScanImage document = new MobbScanImage("document");
        document.setPath(path);
        rawData.setDetectedDocumentImage(document);

        List<PreprocessorParameters> passes = new ArrayList<>();
        // The subclass copies the passes its parent configures into passes and returns that same
        // list, so the test sees exactly the passes the section works with.
        ESPIDCardV4DateOfIssuingSection section = new ESPIDCardV4DateOfIssuingSection() {
            @Override
            protected List<PreprocessorParameters> configurePreprocessor() {
                passes.addAll(super.configurePreprocessor());
                return passes;
            }
        };
        section.setFieldName("dateOfIssuing");
        // With 0 for the last two values the crop runs to the image's edges, as the 190 by 50 size
        // checked below shows: 200 - 10 columns and 60 - 10 rows.
        section.setCoordinates(10, 10, 0, 0);
        section.setOpenCVUtils(new OpenCVUtilsImpl());
        section.setPreprocessor(new OpenCVPreprocessor(new OpenCVUtilsImpl()));
        section.setParser(new ESPIDCardV4DateOfIssuingParser());
        // The first read has month 13 and the second is a valid date; the third would only be
        // taken by a third OCR call, which the image count below rules out.
        LinkedList<String> reads = new LinkedList<>(asList("12 13 2015", "12 03 2015", "never read"));
        List<Mat> images = new ArrayList<>();
        // The fake engine keeps each section image it is given, read back as grayscale, and
        // answers with the next queued read; removeFirst throws if more calls come than there are
        // reads.
        section.setOcrEngine((raw, doc, s, b) -> {
            images.add(Imgcodecs.imread(((IDDocumentRawData) raw).getSectionImage().getPath(), Imgcodecs.IMREAD_GRAYSCALE));
            raw.setOcrResult(asList(reads.removeFirst()));
        });
        IDDocumentHelper helper = new IDDocumentHelper(new ESPIDCardV4());

        // The first pass's read fails as a date, so the section runs the second pass, whose read
        // parses and reaches the helper as 12/03/2015.
        assertTrue(section.scan(rawData, helper, builder));
        assertEquals("12/03/2015", helper.getDateOfIssuing());
        assertEquals(2, images.size());
        // The first two passes are method w with windows of 25 and then 40, each with k = 0.3 as
        // describe checks.
        assertEquals(asList("w25", "w40"), asList(describe(passes.get(0)), describe(passes.get(1))));
        // The first pass's image has the cropped size and only black and white pixels. Crop pixel
        // (20, 148) is (30, 158) inside the mark and is black; (5, 100) is background and is
        // white.
        Mat read = images.get(0);
        assertEquals(asList(190, 50), asList(read.cols(), read.rows()));
        assertEquals(read.total(), countValue(read, 0) + countValue(read, 255));
        assertEquals(0, (int) read.get(20, 148)[0]);
        assertEquals(255, (int) read.get(5, 100)[0]);
    }

    /**
     * Casts to BinarizationPreprocessorParameters, so a pass of another type fails the test with a
     * ClassCastException. It joins method and window size into a label such as w25.
     */
    private static String describe(PreprocessorParameters parameters) {
        BinarizationPreprocessorParameters binarization = (BinarizationPreprocessorParameters) parameters;
        assertEquals(0.3, binarization.k, 0);
        return binarization.method + "" + binarization.windowsSize;
    }

    /**
     * CMP_EQ sets 255 where a pixel equals value and 0 elsewhere, so the non-zero count is the
     * number of matching pixels.
     */
    private static int countValue(Mat image, int value) {
        Mat equal = new Mat();
        Core.compare(image, new org.opencv.core.Scalar(value), equal, Core.CMP_EQ);
        return Core.countNonZero(equal);
    }
}

/*
 * Runs the Dutch passport place-of-birth section and the Panamanian card parsers on generated
 * pages and given OCR lines, and checks the fields they set through an IDDocumentHelper. Pages are
 * drawn with OpenCV and saved as PNG files in a temporary folder through the anonymous builder,
 * and the section crops and binarises them. dutchSection plugs in an OCR lambda that logs the
 * image it receives into sizesRead and answers with whatever ocrLines holds; one test uses the OCR
 * engine class instead. The Panamanian tests call parse directly, often reusing one card, which
 * shows which later parse keeps a field and which clears it.
 */
package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.corrector.AdministrativeDivisionCorrector;
import com.renrolia.mobbscan.corrector.NameSurnameCorrector;
import com.renrolia.mobbscan.document.nld.NLDPassport;
import com.renrolia.mobbscan.document.nld.parser.NLDPassportParser;
import com.renrolia.mobbscan.document.nld.section.NLDPassportSection;
import com.renrolia.mobbscan.document.pan.PANIDCard;
import com.renrolia.mobbscan.document.pan.parser.PANIDCardDocumentNumberParser;
import com.renrolia.mobbscan.document.pan.parser.PANIDCardNameSurnameParser;
import com.renrolia.mobbscan.document.pan.parser.PANIDCardV1NationalityParser;
import com.renrolia.mobbscan.ocr.OCREngineCalamariService;
import com.renrolia.mobbscan.ocr.OCRService;
import com.renrolia.mobbscan.offline.image.OpenCVUtilsImpl;
import com.renrolia.mobbscan.preprocessor.OpenCVPreprocessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Dutch passport and the Panamanian ID card: each parser is called as its section
 * calls it, parse(lines, helper around the country document). OpenCV's natives bind to one class
 * loader only and the other tests of the run need them in Robolectric's, so this test runs there too.
 */
@RunWith(RobolectricTestRunner.class)
public class NLDPANParsersTest {

    /**
     * A fresh folder for each test; every builder path points into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One entry per OCR call: size, count of grey pixels, and whether any pixel is black.
     */
    private final List<String> sizesRead = new ArrayList<>();

    /**
     * Lines returned by the OCR lambda; a test sets it before each scan.
     */
    private List<String> ocrLines;

    /** Images of the scan as files in the temporary folder. */
    private final MobbScanImageBuilder builder = new MobbScanImageBuilder() {
        @Override
        public MobbScanImage createMobbScanImage(String name) {
            // Maps a name to a PNG path in the folder; nothing is written, so the file exists only
            // once something saves to that path.
            MobbScanImage image = new MobbScanImage(name);
            image.setPath(new File(folder.getRoot(), name + ".png").getPath());
            return image;
        }

        @Override
        public MobbScanImage getImage(String name) {
            // Builds a new image for the same path instead of caching, so any name reaches the
            // file written under it.
            return createMobbScanImage(name);
        }
    };

    private NLDPassportSection dutchSection() {
        OpenCVUtilsImpl openCVUtils = new OpenCVUtilsImpl();
        NLDPassportParser parser = new NLDPassportParser();
        parser.setAdministrativeDivisionCorrector(new AdministrativeDivisionCorrector());
        // The OCR: it notes the size and colours of the binarised section image and reads the lines given.
        NLDPassportSection section = new NLDPassportSection((rawData, document, sectionToRead, imageBuilder) -> {
            // Reads the section image back as greyscale. inRange 1 to 254 marks pixels that are
            // neither pure black nor pure white, and a non-zero count below the total means some
            // pixel is black.
            Mat read = Imgcodecs.imread(((IDDocumentRawData) rawData).getSectionImage().getPath(), Imgcodecs.IMREAD_GRAYSCALE);
            Mat grey = new Mat();
            Core.inRange(read, new Scalar(1), new Scalar(254), grey);
            sizesRead.add(read.cols() + "x" + read.rows() + ", grey pixels " + Core.countNonZero(grey)
                    + ", black " + (Core.countNonZero(read) < read.total()));
            // The lambda reads ocrLines at call time, so a test can change it between scans of the
            // same section.
            rawData.setOcrResult(ocrLines);
        }, new OpenCVPreprocessor(openCVUtils), parser);
        section.setOpenCVUtils(openCVUtils);
        section.setFieldName("placeOfBirth");
        return section;
    }

    private IDDocumentRawData passportPage(String placeOfBirth) {
        // An 800 by 500 light page with the place drawn in dark text; it is saved as detected.png
        // and becomes the detected document image.
        Mat page = new Mat(500, 800, CvType.CV_8UC3, new Scalar(230, 235, 240));
        Imgproc.putText(page, placeOfBirth, new Point(300, 260), Imgproc.FONT_HERSHEY_SIMPLEX, 1.2, new Scalar(20, 20, 20), 2);
        MobbScanImage detected = builder.createMobbScanImage("detected");
        Imgcodecs.imwrite(detected.getPath(), page);
        IDDocumentRawData rawData = new IDDocumentRawData();
        rawData.setDetectedDocumentImage(detected);
        return rawData;
    }

    @Test
    public void dutchPassportSectionCropsReadsAndCompletesOnAnExactPlace() {
        NLDPassportSection section = dutchSection();
        ocrLines = Arrays.asList("KONINKRIJK DER NEDERLANDEN", "PASPOORT", "De Bruijn", "Willeke Liselotte",
                "Nederlandse", "10 MAA/MAR 1965", "Amsterdam", "P<NLDDE<BRUIJN<<WILLEKE<LISELOTTE<<<<<<<<<<<<<");
        NLDPassport passport = new NLDPassport();
        IDDocumentHelper helper = new IDDocumentHelper(passport);
        assertTrue(section.scan(passportPage("Amsterdam"), helper, builder));
        // One OCR call, on a 780 by 480 section (20 pixels smaller each way than the page) with no
        // grey pixels and some black, so binarisation left only black and white.
        assertEquals(Arrays.asList("780x480, grey pixels 0, black true"), sizesRead);
        // Amsterdam appears exactly among the lines, so the scan returns true and the place is
        // stored upper-cased.
        assertEquals("AMSTERDAM", passport.getPlaceOfBirth());

        // A misread letter: corrected within 30% of the line, but not exact, so the section is not complete.
        ocrLines = Arrays.asList("De Bruijn", "Amsterdarn");
        passport = new NLDPassport();
        helper = new IDDocumentHelper(passport);
        // Amsterdarn against Amsterdam costs two edits (r to m, drop n), 2 of 10 characters; the
        // place is set but the scan returns false.
        assertFalse(section.scan(passportPage("Amsterdam"), helper, builder));
        assertEquals("AMSTERDAM", passport.getPlaceOfBirth());
        assertEquals(2, helper.getDistances().getAdSecondLevelDistance());
    }

    @Test
    public void dutchPassportSectionReadsAMixedCasePlaceWithTheProjectsOCREngine() {
        OpenCVUtilsImpl openCVUtils = new OpenCVUtilsImpl();
        OCREngineCalamariService engine = new OCREngineCalamariService();
        engine.setOpenCVUtils(openCVUtils);
        engine.setOCRService(new OCRService(openCVUtils, null));
        NLDPassportParser parser = new NLDPassportParser();
        parser.setAdministrativeDivisionCorrector(new AdministrativeDivisionCorrector());
        NLDPassportSection section = new NLDPassportSection(engine, new OpenCVPreprocessor(openCVUtils), parser);
        section.setOpenCVUtils(openCVUtils);
        section.setFieldName("placeOfBirth");
        section.setCoordinates(250, 200, 400, 100);
        section.setDataTypeCalamariOCR("genericOcr");
        IDDocumentRawData rawData = passportPage("Rotterdam");
        rawData.setOcrResultPath("page");
        // The section is registered under the key page, the same key given to the raw data as its
        // OCR result path.
        engine.getSections().put("page", Arrays.<IDDocumentSection>asList(section));
        NLDPassport passport = new NLDPassport();
        assertTrue(section.scan(rawData, new IDDocumentHelper(passport), builder));
        // Rotterdam is drawn in mixed case; the stored place is upper-cased.
        assertEquals("ROTTERDAM", passport.getPlaceOfBirth());
    }

    @Test
    public void dutchPassportRulesAndNotFound() {
        NLDPassportSection section = dutchSection();
        // A line holding digits is no candidate; "Specimen" within two edits is exact.
        NLDPassport passport = new NLDPassport();
        IDDocumentHelper helper = new IDDocumentHelper(passport);
        // Neither line sets a place: the result is false, the place stays null and the
        // second-level distance reads 100.
        assertFalse(section.correct(helper, Arrays.asList("Utrecht 1", "UTRECHT"), 1));
        assertNull(passport.getPlaceOfBirth());
        assertEquals(100, helper.getDistances().getAdSecondLevelDistance());
        // An empty line list also returns false.
        assertFalse(section.correct(helper, new ArrayList<String>(), 1));
        // Specirnen is corrected to Specimen and stored in that case, not upper-cased like the
        // scanned places.
        assertTrue(section.correct(helper, Arrays.asList("Specirnen", "Leiden"), 1));
        assertEquals("Specimen", passport.getPlaceOfBirth());

        // An unreadable image is used whole.
        IDDocumentRawData rawData = new IDDocumentRawData();
        rawData.setDetectedDocumentImage(builder.createMobbScanImage("missing"));
        // missing.png was never written, so the section image is the very same detected image
        // object.
        section.cropSection(rawData, builder);
        assertSame(rawData.getDetectedDocumentImage(), rawData.getSectionImage());
    }

    @Test
    public void panamanianCardGivesItsFields() {
        PANIDCard card = new PANIDCard();
        IDDocumentHelper helper = new IDDocumentHelper(card);
        PANIDCardNameSurnameParser names = new PANIDCardNameSurnameParser();
        names.setNameSurnameCorrector(new NameSurnameCorrector());
        names.parse(Arrays.asList("FRANClSCO JAVIER", "DE LA CRUZ HERNANDFZ"), helper);
        // 05-MAR-1990 becomes 05/03/1990; place and nationality keep the text after their colon.
        new PANIDCardV1NationalityParser().parse(Arrays.asList("FECHA DE NACIMIENTO: 05-MAR-1990",
                "LUGAR DE NACIMIENTO: PANAMA, PANAMA", "NACIONALIDAD: PANAMEÑA"), helper);
        // Hyphens are dropped: E-8-12345 gives E812345.
        new PANIDCardDocumentNumberParser().parse(Arrays.asList("E-8-12345"), helper);

        assertEquals("FRANCISCO JAVIER", card.getName());
        assertEquals("DE LA CRUZ HERNANDEZ", card.getSurname());
        assertEquals("DE LA CRUZ", card.getFirstSurname());
        assertEquals("HERNANDEZ", card.getSecondSurname());
        assertEquals("05/03/1990", card.getDateOfBirth());
        assertEquals("PANAMA, PANAMA", card.getPlaceOfBirth());
        assertEquals("PANAMEÑA", card.getNationality());
        assertEquals("E812345", card.getDocumentNumber());
    }

    @Test
    public void panamanianNumberOnlyLineAfterAHeadingIsACandidate() {
        // The heading holds a pattern letter; the number line below it, digits only, is still weighed.
        PANIDCard card = new PANIDCard();
        // 8-123-456 loses its hyphens to give 8123456.
        new PANIDCardDocumentNumberParser().parse(Arrays.asList("REPUBLICA DE PANAMA", "8-123-456"), new IDDocumentHelper(card));
        assertEquals("8123456", card.getDocumentNumber());
    }

    @Test
    public void panamanianParsersRulesAndNotFound() {
        // A date on the first line: the place is the next line; an unknown month sets no date.
        PANIDCard card = new PANIDCard();
        IDDocumentHelper helper = new IDDocumentHelper(card);
        // MAX is not a month, so no date is set; the line after the date becomes the place, and a
        // bare NACIONALIDAD label sets no nationality.
        new PANIDCardV1NationalityParser().parse(Arrays.asList("05-MAX-1990", "COLON", "NACIONALIDAD"), helper);
        assertNull(card.getDateOfBirth());
        assertEquals("COLON", card.getPlaceOfBirth());
        assertNull(card.getNationality());
        // 31 FEB 1990 is no real day, so there is still no date; the LUGAR line replaces the
        // earlier place.
        new PANIDCardV1NationalityParser().parse(Arrays.asList("31 FEB 1990", "LUGAR: DAVID, CHIRIQUI"), helper);
        assertNull(card.getDateOfBirth());
        assertEquals("DAVID, CHIRIQUI", card.getPlaceOfBirth());

        // No date: the place comes from the LUGAR line; no such line leaves it.
        card = new PANIDCard();
        helper = new IDDocumentHelper(card);
        new PANIDCardV1NationalityParser().parse(Arrays.asList("FECHA: --", "LUGAR DE NACIMIENTO: COLON"), helper);
        assertEquals("COLON", card.getPlaceOfBirth());
        // Lines with no place leave COLON from the previous parse.
        new PANIDCardV1NationalityParser().parse(Arrays.asList("SEXO: M"), helper);
        assertEquals("COLON", card.getPlaceOfBirth());

        // A misread digit is corrected; no line gives no number.
        new PANIDCardDocumentNumberParser().parse(Arrays.asList("8-I23-456"), helper);
        assertEquals("8123456", card.getDocumentNumber());
        // An empty list clears the number set just above to null.
        new PANIDCardDocumentNumberParser().parse(new ArrayList<String>(), helper);
        assertNull(card.getDocumentNumber());

        // One line is no name block; a word under the tolerance is kept as read.
        PANIDCardNameSurnameParser names = new PANIDCardNameSurnameParser();
        names.setNameSurnameCorrector(new NameSurnameCorrector());
        names.parse(Arrays.asList("JUAN"), helper);
        assertNull(card.getName());
        // With one surname word, the first surname is PEREZ and the second stays null.
        names.parse(Arrays.asList("JUAM", "PEREZ"), helper);
        assertEquals("JUAM", card.getName());
        assertEquals("PEREZ", card.getFirstSurname());
        assertNull(card.getSecondSurname());
    }
}

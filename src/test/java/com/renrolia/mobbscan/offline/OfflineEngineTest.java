/*
 * Prints text in black on white OpenCV images and runs it through the OCR engine and the offline
 * API. One case checks that the engine needs a single OCR call on a registered document image to
 * hand each section its own lines. The others scan a printed TD1 MRZ and a printed V4 back and
 * check the parsed fields. The static helpers for printing, blank images, bitmaps and text
 * sections are also used by OfflineRulesTest. The static block loads OpenCV's natives the first
 * time either test touches this class.
 */
package com.renrolia.mobbscan.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.esp.idcardv4.ESPIDCardV4;
import com.renrolia.mobbscan.document.iddocumentmrz.IDDocumentMRZ;
import com.renrolia.mobbscan.ocr.OCREngineCalamariService;
import com.renrolia.mobbscan.ocr.OCRParameters;
import com.renrolia.mobbscan.ocr.OCRService;
import com.renrolia.mobbscan.offline.image.MobbScanImageBuilderImpl;
import com.renrolia.mobbscan.offline.image.OpenCVUtilsImpl;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The OCR engine, the offline API's MRZ scan and the document services, on printed text. */
@RunWith(RobolectricTestRunner.class)
public class OfflineEngineTest {

    /** ICAO 9303's specimen of a TD1 card. */
    public static final String[] TD1 = {"I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6",
            "ERIKSSON<<ANNA<MARIA<<<<<<<<<<"};

    static {
        // Runs when the class is first initialised, including through OfflineRulesTest's calls to
        // the helpers below, so Mats can be built there too.
        Loader.load(opencv_java.class);
    }

    /**
     * Robolectric's application: its cache directory holds the printed card, and the offline API
     * is built on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Prints the lines on the image in black, from the baseline (x, y) down one step per line. */
    public static Mat print(Mat image, int x, int y, int step, double scale, String... lines) {
        for (int i = 0; i < lines.length; i++) {
            Imgproc.putText(image, lines[i], new Point(x, y + i * step), Imgproc.FONT_HERSHEY_DUPLEX, scale,
                    new Scalar(0), 2);
        }
        return image;
    }

    /**
     * Mat takes rows before columns, so height comes first here; every pixel is 255.
     */
    public static Mat white(int width, int height) {
        return new Mat(height, width, CvType.CV_8UC1, new Scalar(255));
    }

    /**
     * An ARGB_8888 bitmap of the Mat's size, filled by OpenCV's Android converter.
     */
    static Bitmap bitmap(Mat image) {
        Bitmap bitmap = Bitmap.createBitmap(image.cols(), image.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(image, bitmap);
        return bitmap;
    }

    /**
     * Builds a section with the field name, its vertical placement and Calamari data type, with 0
     * for x and width.
     */
    static IDDocumentTextSection section(String field, int top, int height, String dataType) {
        IDDocumentTextSection section = new IDDocumentTextSection();
        section.setFieldName(field);
        section.setCoordinates(0, top, 0, height);
        section.setDataTypeCalamariOCR(dataType);
        return section;
    }

    @Test
    public void ocrEngineGivesEachSectionItsLinesFromOneOCRCall() {
        File file = new File(context.getCacheDir(), "card.png");
        // The name's baseline is at row 70 and the date's at 210 (70 + 140), so each line falls
        // inside its own section below.
        Imgcodecs.imwrite(file.getPath(), print(white(700, 260), 20, 70, 140, 1.2, "ANA MARIA", "12 03 2015"));
        MobbScanImage image = new MobbScanImage("card");
        image.setPath(file.getPath());
        // A one-element array, so the anonymous OCRService can count its calls.
        int[] calls = {0};
        OCREngineCalamariService engine = new OCREngineCalamariService();
        engine.setOpenCVUtils(new OpenCVUtilsImpl());
        engine.setOCRService(new OCRService(new OpenCVUtilsImpl(), null) {
            @Override
            public List<String> performOCR(MobbScanImage image, OCRParameters parameters, MobbScanImageBuilder builder) {
                calls[0]++;
                return super.performOCR(image, parameters, builder);
            }
        });
        IDDocumentTextSection name = section("name", 0, 110, "genericOcr");
        IDDocumentTextSection date = section("date", 120, 0, "dates");
        // The key matches the OCR result path set below, and both sections are registered under
        // it.
        engine.getSections().put("card", Arrays.asList(name, date));
        IDDocumentRawData rawData = new IDDocumentRawData();
        rawData.setDetectedDocumentImage(image);
        rawData.setOcrResultPath("card");

        // The date is scanned first, yet the later name scan makes no second OCR call: the one
        // output serves both sections.
        engine.scan(rawData, null, date, new MobbScanImageBuilderImpl());
        assertEquals(Collections.singletonList("12 03 2015"), rawData.getOcrResult());
        engine.scan(rawData, null, name, new MobbScanImageBuilderImpl());
        assertEquals(Collections.singletonList("ANA MARIA"), rawData.getOcrResult());
        assertEquals(1, calls[0]);
    }

    @Test
    public void offlineApiReadsTheMRZOfATD1CardsBack() {
        // The printed specimen is read off a 1000 by 300 bitmap as the back of an MRZ document.
        IDDocument document = new MobbScanOfflineAPI(context).scanDocument("scan-1",
                bitmap(print(white(1000, 300), 20, 70, 90, 1.3, TD1)), MobbScanDocumentType.IDDocumentMRZ,
                MobbScanDocumentSide.BACK, MobbScanOperationMode.SCAN_ONLY_BACK);

        assertEquals(MobbScanDocumentType.IDDocumentMRZ, document.getDocumentType());
        assertEquals("TD1", ((IDDocumentMRZ) document).getIcaoDocumentType());
        assertEquals(String.join("", TD1), document.getMrz());
        // The document number comes without its check digit, YYMMDD dates turn into DD/MM/YYYY
        // (740812 gives 12/08/1974), and filler between the given names becomes a space.
        assertEquals("D23145890", document.getDocumentNumber());
        assertEquals("12/08/1974", document.getDateOfBirth());
        assertEquals("15/04/2012", document.getDateOfExpiry());
        assertEquals("ERIKSSON", document.getSurname());
        assertEquals("ANNA MARIA", document.getName());
        assertEquals("UTO", document.getNationality());
        assertEquals(MobbScanValidationState.VALID, document.getValidationMRZCheckComposite());
        assertEquals(MobbScanValidationState.VALID, document.getValidationMRZ());
    }

    @Test
    public void startScanRegistersTheDocumentServicesAndAV4BackRunsItsSections() {
        MobbScanOfflineAPI api = new MobbScanOfflineAPI(context);
        // startScan is called for the V4 type before scanDocument and reports success.
        assertTrue(api.startScan(MobbScanDocumentType.ESPIDCardV4));
        // The back holds the address block from row 60, the place of birth from row 265 and a TD1
        // MRZ from row 460, each line one step below the last.
        Mat back = print(white(1000, 630), 40, 60, 45, 1.1, "DOMICILIO", "C MAYOR 12", "ALCALA DE HENARES", "MADRID");
        print(back, 40, 265, 45, 1.1, "LUGAR DE NACIMIENTO", "TOLEDO", "TOLEDO");
        print(back, 30, 460, 65, 1.35, "IDESPCAA123456999999999R<<<<<<", "8001014F3001019ESP<<<<<<<<<<<7",
                "ESPANOLA<ESPANOLA<<CARMEN<<<<<");

        IDDocument document = api.scanDocument("v4", null, bitmap(back), MobbScanDocumentType.ESPIDCardV4,
                MobbScanOperationMode.SCAN_ONLY_BACK);

        // CAA123456 comes from the MRZ's first line; the two surnames joined by filler become
        // ESPANOLA ESPANOLA.
        assertEquals("CAA123456", document.getDocumentNumber());
        assertEquals("ESPANOLA ESPANOLA", document.getSurname());
        assertEquals(MobbScanValidationState.VALID, document.getValidationMRZ());
        // The section crops are kept by the API under their field names.
        assertEquals(940, api.getImage("address").getWidth());
        assertEquals(140, api.getImage("placeOfBirth").getHeight());
        ESPIDCardV4 card = (ESPIDCardV4) document;
        assertEquals(MobbScanDocumentType.ESPIDCardV4, card.getDocumentType());
        // The section reads fill address, city and region, then city and region of birth, in line
        // order.
        assertEquals(Arrays.asList("C MAYOR 12", "ALCALA DE HENARES", "MADRID", "TOLEDO", "TOLEDO"), Arrays.asList(
                card.getAddress(), card.getCity(), card.getRegion(), card.getCityOfBirth(), card.getRegionOfBirth()));
    }
}

/*
 * Checks rules that need no printed text. MRZ lines go straight into the MRZ parser. A fake OCR
 * service feeds canned outputs to the engine so the test can follow when an output is kept, reused
 * or replaced. The offline API is given requests it answers with null. Image and section helpers
 * come from OfflineEngineTest, whose class loading also brings in OpenCV's natives.
 */
package com.renrolia.mobbscan.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentRawData;
import com.renrolia.mobbscan.document.IDDocumentTextSection;
import com.renrolia.mobbscan.document.iddocumentmrz.IDDocumentMRZ;
import com.renrolia.mobbscan.document.iddocumentmrz.IDDocumentMRZParser;
import com.renrolia.mobbscan.ocr.OCREngineCalamariService;
import com.renrolia.mobbscan.ocr.OCRParameters;
import com.renrolia.mobbscan.ocr.OCRService;
import com.renrolia.mobbscan.offline.image.MobbScanImageBuilderImpl;
import com.renrolia.mobbscan.offline.image.OpenCVUtilsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules: MRZ check digits and misreads, the splitting of one OCR output into sections, the offline API's refusals. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

    /**
     * A fresh MRZ document for each call; the helper is returned so both its getters and its
     * document can be checked.
     */
    private static IDDocumentHelper parse(String... lines) {
        IDDocumentHelper helper = new IDDocumentHelper(new IDDocumentMRZ());
        new IDDocumentMRZParser().parse(Arrays.asList(lines), helper);
        return helper;
    }

    @Test
    public void mrzCheckDigitsAndMisreads() {
        // A TD3 passport: a line that is no MRZ, a 0 read for an O in the name, an O for a 0 in the
        // date of birth, the last fillers of line 1 lost.
        IDDocumentHelper passport = parse("PASSPORT", "P<UTOERIKSS0N<<ANNA<MARIA<<<<<<<<<<<<<<",
                "L898902C36UTO74O8122F1204159ZE184226B<<<<<10");
        // The PASSPORT line is skipped, and the 0 in the surname and the O in the birth date are
        // read back as O and 0.
        assertEquals("TD3", ((IDDocumentMRZ) passport.getDocument()).getIcaoDocumentType());
        assertEquals("ERIKSSON", passport.getSurname());
        assertEquals("12/08/1974", passport.getDateOfBirth());
        assertEquals("ZE184226B", passport.getPersonalNumber());
        assertEquals(MobbScanValidationState.VALID, passport.getValidationMRZCheckPersonalNumber());
        assertEquals(MobbScanValidationState.VALID, passport.getValidationMRZ());
        // 88 is two full 44-character lines, so the short first line is made up to full length.
        assertEquals(88, passport.getMrz().length());

        // A TD2 card whose composite check digit is wrong: only that check and the MRZ fail.
        IDDocumentHelper card = parse("I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<", "D231458907UTO7408122F1204159<<<<<<<5");
        // 36-character lines make a TD2; the number is taken without its check digit.
        assertEquals("TD2", ((IDDocumentMRZ) card.getDocument()).getIcaoDocumentType());
        assertEquals("D23145890", card.getDocumentNumber());
        assertEquals(MobbScanValidationState.VALID, card.getValidationMRZCheckDateOfExpiry());
        assertEquals(MobbScanValidationState.NOT_VALID, card.getValidationMRZCheckComposite());
        assertEquals(MobbScanValidationState.NOT_VALID, card.getValidationMRZ());

        // One MRZ line is no MRZ.
        IDDocumentHelper none = parse(OfflineEngineTest.TD1[0]);
        // A single line gives no ICAO type.
        assertNull(((IDDocumentMRZ) none.getDocument()).getIcaoDocumentType());
        assertEquals(MobbScanValidationState.NOT_VALID, none.getValidationMRZ());
    }

    @Test
    public void oneOCROutputIsSplitIntoTheSectionsCodes() {
        // The fake service hands these out one per OCR call, in order; a fourth call would throw
        // from remove on the empty list.
        List<List<String>> outputs = new ArrayList<>(Arrays.asList(Collections.<String>emptyList(),
                Arrays.asList("name", "ANA", "surname", "DIAZ", "RUIZ"), Arrays.asList("date", "surname")));
        OCREngineCalamariService engine = new OCREngineCalamariService();
        engine.setOpenCVUtils(new OpenCVUtilsImpl());
        // The overridden performOCR ignores its arguments and pops the next output.
        engine.setOCRService(new OCRService(null, null) {
            @Override
            public List<String> performOCR(MobbScanImage image, OCRParameters parameters, MobbScanImageBuilder builder) {
                return outputs.remove(0);
            }
        });
        // Three stacked 10-row sections over a 100 by 30 blank image; only the canned outputs
        // decide the results.
        IDDocumentTextSection name = OfflineEngineTest.section("name", 0, 10, "genericOcr");
        IDDocumentTextSection surname = OfflineEngineTest.section("surname", 10, 10, "genericOcr");
        IDDocumentTextSection date = OfflineEngineTest.section("date", 20, 10, "dates");
        engine.getSections().put("card", Arrays.asList(name, surname, date));
        MobbScanImage image = new MobbScanImage("card");
        // The image is given as a bitmap value rather than a file path.
        image.setValue(OfflineEngineTest.bitmap(OfflineEngineTest.white(100, 30)));
        IDDocumentRawData rawData = new IDDocumentRawData();
        rawData.setDetectedDocumentImage(image);
        rawData.setOcrResultPath("card");
        MobbScanImageBuilderImpl builder = new MobbScanImageBuilderImpl();

        // An empty output is not kept: the next scan reads again.
        engine.scan(rawData, null, name, builder);
        assertEquals(Collections.emptyList(), rawData.getOcrResult());
        // Output 2 labels its lines with field names: ANA under name, DIAZ and RUIZ under surname.
        engine.scan(rawData, null, surname, builder);
        assertEquals(Arrays.asList("DIAZ", "RUIZ"), rawData.getOcrResult());
        // No OCR call here: name is taken from the kept output.
        engine.scan(rawData, null, name, builder);
        assertEquals(Collections.singletonList("ANA"), rawData.getOcrResult());
        // A section the output kept lacks is read again; the new output replaces the kept one.
        engine.scan(rawData, null, date, builder);
        // Output 2 has no date label, so output 3 is read. Its date label is followed straight by
        // the surname label, so date gets no lines.
        assertEquals(Collections.emptyList(), rawData.getOcrResult());
        // Surname now comes from output 3, which has no lines for it, not from the replaced output
        // 2.
        engine.scan(rawData, null, surname, builder);
        assertEquals(Collections.emptyList(), rawData.getOcrResult());
        // Three calls for five scans: the repeat name scan and the last surname scan reused a kept
        // output.
        assertEquals(0, outputs.size());
    }

    @Test
    public void offlineApiScansOnlyANewScansMRZDocumentBack() {
        MobbScanOfflineAPI api = new MobbScanOfflineAPI(RuntimeEnvironment.getApplication());
        android.graphics.Bitmap image = OfflineEngineTest.bitmap(OfflineEngineTest.white(100, 30));

        // A FRONT side is refused for this request.
        assertNull(api.scanDocument("a", image, MobbScanDocumentType.IDDocumentMRZ, MobbScanDocumentSide.FRONT,
                MobbScanOperationMode.SCAN_ONLY_BACK));
        // The refused id stays taken.
        assertNull(api.scanDocument("a", image, MobbScanDocumentType.IDDocumentMRZ, MobbScanDocumentSide.BACK,
                MobbScanOperationMode.SCAN_ONLY_BACK));
        // The TD1 type is refused, even on the back with a new id.
        assertNull(api.scanDocument("b", image, MobbScanDocumentType.TD1, MobbScanDocumentSide.BACK,
                MobbScanOperationMode.SCAN_ONLY_BACK));
    }
}

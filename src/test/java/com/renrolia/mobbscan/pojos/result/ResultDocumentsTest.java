/*
 * Builds Chilean, Colombian, Indonesian and ESPIDCardV3 results in memory, then checks what the
 * result classes derive when they merge sides and what survives a JSON round trip. Each round-trip
 * test fills a result and hands it to saveAndRead. That helper writes the result's JSON into the
 * per-test temporary folder and reads it back as the card class for the given type. The Indonesian
 * tests call fillExtraValidations before reading, and the birth date check they assert appears
 * after that call. The ESPIDCardV3 tests use the factory-made result to merge validations and
 * weigh surnames, with no file involved.
 */
package com.renrolia.mobbscan.pojos.result;

import static com.renrolia.mobbscan.api.MobbScanValidationState.NOT_VALID;
import static com.renrolia.mobbscan.api.MobbScanValidationState.VALID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renrolia.mobbscan.api.MobbScanDocumentFactory;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.document.chl.idcarde.CHLIDCardE;
import com.renrolia.mobbscan.document.col.idcardext.COLIDCardExt;
import com.renrolia.mobbscan.document.col.idcardext.COLIDCardExtPDF417;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelperDistances;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.service.BlackListService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * The Chilean, Colombian and Indonesian results fill themselves from the documents read from
 * the sides, then write their JSON file and read it back into a document.
 */
public class ResultDocumentsTest {

    /**
     * A fresh folder for each test, deleted after it, so the type-named JSON files of one test
     * never meet another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chileanCardEMatchesItsQrCodeAndTheOtherSide() {
        CHLIDCardE back = new CHLIDCardE();
        back.setPersonalNumber("12345678-5");
        back.setDocumentNumber("A12345678");
        back.setName("JUAN");
        // The QR holds the document number in lower case while the back reads A12345678, yet the
        // MRZ-QR match below is VALID. That comparison therefore ignores case, while the read-back
        // QR still keeps the lower-case value.
        back.fillQrCode("12345678-5", "a12345678", "INCHL");
        back.setProfession("INGENIERO");
        ResultCHLIDCardE result = new ResultCHLIDCardE(back, MobbScanDocumentSide.BACK);
        CHLIDCardE front = new CHLIDCardE();
        // The dots in 12.345.678-5 differ from the back's 12345678-5, and the both-sides match
        // still comes out VALID.
        front.setPersonalNumber("12.345.678-5");
        front.setDateOfIssuing("01/02/2020");
        // The issuing date, which only the front has, is added, while the back's name and
        // profession are kept; all three are checked after the round trip.
        result.fillDocumentWithFrontSide(front);

        CHLIDCardE read = (CHLIDCardE) saveAndRead(result, MobbScanDocumentType.CHLIDCardE);
        assertEquals(VALID, read.getValidationMRZQRCodeMatch());
        assertEquals(VALID, result.getDocument().getValidationBothSidesMatch());
        assertEquals("a12345678", read.getQrCode().getDocumentNumber());
        assertEquals("JUAN", read.getName());
        assertEquals("INGENIERO", read.getProfession());
        assertEquals("01/02/2020", read.getDateOfIssuing());
    }

    @Test
    public void colombianForeignersCardKeepsItsPdf417() {
        COLIDCardExtPDF417 pdf417 = new COLIDCardExtPDF417();
        pdf417.setName("ANA LUCIA");
        pdf417.setDocumentNumber("E123456");
        pdf417.setBloodType("O+");
        pdf417.setPermissionType("V");
        COLIDCardExt back = new COLIDCardExt();
        back.setDocumentNumber("E123456");
        back.setColidCardExtPDF417(pdf417);

        // The PDF417 block is a nested object, so its name, blood type and permission type must
        // come back through the JSON along with the card's own number.
        COLIDCardExt read = (COLIDCardExt) saveAndRead(new ResultCOLIDCardExt(back, MobbScanDocumentSide.BACK),
                MobbScanDocumentType.COLIDCardExt);
        assertEquals("E123456", read.getDocumentNumber());
        assertEquals("ANA LUCIA", read.getColidCardExtPDF417().getName());
        assertEquals("O+", read.getColidCardExtPDF417().getBloodType());
        assertEquals("V", read.getColidCardExtPDF417().getPermissionType());
    }

    @Test
    public void indonesianCardChecksItsBirthDateAgainstTheNik() {
        IDNIDCard front = new IDNIDCard();
        front.setPersonalNumber("3174051708850001");
        front.setDateOfBirth("17-08-1985");
        front.setProvinceNIK("DKI JAKARTA");
        front.setAddress("JL. MERDEKA 1");
        front.setReligion("ISLAM");
        ResultIDNIDCard result = new ResultIDNIDCard(front, MobbScanDocumentSide.FRONT);
        // The type is set before the extra validations run; the two later Indonesian tests leave
        // it unset and still get the birth date check.
        result.getDocument().setDocumentType(MobbScanDocumentType.IDNIDCard);
        // This call sets the birth date check. After its first six digits the NIK 3174051708850001
        // carries 170885, which is 17-08-1985 without separators or century.
        result.fillExtraValidations(new BlackListService(), false);

        IDNIDCard read = (IDNIDCard) saveAndRead(result, MobbScanDocumentType.IDNIDCard);
        assertEquals(VALID, read.getValidationDateOfBirthWithNIK());
        assertEquals("3174051708850001", read.getPersonalNumber());
        assertEquals("DKI JAKARTA", read.getProvinceNIK());
        assertEquals("JL. MERDEKA 1", read.getAddress());
        assertEquals("ISLAM", read.getReligion());
    }

    @Test
    public void indonesianFemaleNumberCarriesTheBirthDayPlusForty() {
        IDNIDCard front = new IDNIDCard();
        // Here the group reads 570885. Day 57 is 17 plus 40, and the check accepts it as the same
        // birth date.
        front.setPersonalNumber("3174055708850001");
        front.setDateOfBirth("17-08-1985");
        ResultIDNIDCard result = new ResultIDNIDCard(front, MobbScanDocumentSide.FRONT);
        result.fillExtraValidations(new BlackListService(), false);
        assertEquals(VALID, result.getDocument().getValidationDateOfBirthWithNIK());
    }

    @Test
    public void indonesianShortNumberFailsOnlyItsBirthDateCheck() {
        IDNIDCard front = new IDNIDCard();
        // With eight digits the number ends before a full day-month-year group, and the check
        // comes out NOT_VALID instead of throwing.
        front.setPersonalNumber("31740517");
        front.setDateOfBirth("17-08-1985");
        ResultIDNIDCard result = new ResultIDNIDCard(front, MobbScanDocumentSide.FRONT);
        result.fillExtraValidations(new BlackListService(), false);
        assertEquals(NOT_VALID, result.getDocument().getValidationDateOfBirthWithNIK());
    }

    @Test
    public void previousFrontSideKeepsEveryNotValidContentAndForensics() {
        IDDocument back = new IDDocument();
        back.setValidationDocumentContent(VALID);
        back.setValidationDocumentForensics(NOT_VALID);
        ResultIDCard result = MobbScanDocumentFactory.getResultIDCard(MobbScanDocumentType.ESPIDCardV3, MobbScanDocumentSide.BACK, back);
        IDDocument front = new IDDocument();
        front.setValidationDocumentContent(NOT_VALID);
        front.setValidationDocumentForensics(VALID);
        // Merging a previous front keeps the worse state of each validation: content is NOT_VALID
        // from the front and forensics NOT_VALID from the back.
        result.fillDocumentWithPreviousFrontSide(front);
        assertEquals(NOT_VALID, result.getDocument().getValidationDocumentContent());
        assertEquals(NOT_VALID, result.getDocument().getValidationDocumentForensics());
    }

    @Test
    public void oneWordFrontSurnameOneEditOffIsWeighedWithoutFailing() {
        IDDocument back = new IDDocument();
        back.setFirstSurname("GARCIA");
        back.setSecondSurname("LOPEZ");
        ResultIDCard result = MobbScanDocumentFactory.getResultIDCard(MobbScanDocumentType.ESPIDCardV3, MobbScanDocumentSide.BACK, back);
        IDDocumentHelperDistances distances = new IDDocumentHelperDistances();
        distances.setSurnameDistance(1);
        // With a surname distance of one, the front's single word GARCIAS is not preferred over
        // the back's two surnames, and the call returns rather than throwing.
        assertFalse(result.frontSurnameIsBetter("GARCIA LOPEZ", "GARCIAS", distances, 0));
    }

    private Object saveAndRead(ResultIDCard result, MobbScanDocumentType type) {
        // The TemporaryFolder root path has no trailing separator, so one is added before file
        // names are appended.
        String folder = tmp.getRoot().getPath() + File.separator;
        result.setCode("OK");
        // getIDCardByJSON is given only the folder and the type, so the file name written here is
        // the type plus .json. Each test casts the returned Object to the card class for that
        // type.
        result.saveResultIDCardJSON(folder + type + ".json");
        return result.getIDCardByJSON(folder, type, null);
    }
}

/*
 * Runs the Indonesian card parsers on hand-written OCR lines and checks the fields, corrections
 * and validation states they leave on the card. One correction service is loaded once for the
 * class with the five division code tables. It is shared, with one division corrector, by the
 * parsers built here. Each case starts from a fresh card helper. The NIK parser fills the
 * province, city or regency and district keyed by the number, and the address parser then checks
 * its village against that district, so on one helper the NIK is parsed first. Misread lines are
 * corrected to known names, and lines that match nothing leave their field null.
 */
package com.renrolia.mobbscan.document.idn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.corrector.AdministrativeDivisionCorrector;
import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.idn.idcard.parser.IDNIDCardAddressDocumentParser;
import com.renrolia.mobbscan.document.idn.idcard.parser.IDNIDCardDateOfExpiryReligionMaritalStatusProfessionCitizenshipParser;
import com.renrolia.mobbscan.document.idn.idcard.parser.IDNIDCardNameGenderDatePlaceOfBirthParser;
import com.renrolia.mobbscan.document.idn.idcard.parser.IDNIDCardPersonalNumberParser;
import com.renrolia.mobbscan.service.documentCorrections.IDNDocumentCorrectionsService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

/** The Indonesian ID card (KTP) parsers on OCR lines of its sections, against the shipped code tables. */
public class IDNParsersTest {

    /**
     * Shared by all tests and loaded once before the first; parsers receive it through their
     * setters.
     */
    private static IDNDocumentCorrectionsService codes;
    private static final AdministrativeDivisionCorrector DIVISIONS = new AdministrativeDivisionCorrector();

    @BeforeClass
    public static void loadCodes() {
        codes = new IDNDocumentCorrectionsService();
        codes.setDocumentCorrectionsDAO(new DocumentCorrectionsDAO());
        // Names the five tables to load, joined by '#': provinces, cities, regencies, districts
        // and villages. init and then loadData is the order used to fill the service.
        codes.setTypeCorrection("IDN_PROVINCES_CODES#IDN_CITIES_CODES#IDN_REGENCIES_CODES#IDN_DISTRICTS_CODES#IDN_VILLAGES_CODES");
        codes.init();
        codes.loadData();
    }

    /**
     * A new, empty card for each case, so no field carries over unless the same helper is passed
     * on.
     */
    private static IDDocumentHelper card() {
        return new IDDocumentHelper(new IDNIDCard());
    }

    /**
     * Wires the NIK parser to the shared tables and corrector, parses the lines into the helper
     * and returns the card the helper holds.
     */
    private static IDNIDCard parseNik(IDDocumentHelper helper, String... lines) {
        IDNIDCardPersonalNumberParser parser = new IDNIDCardPersonalNumberParser();
        parser.setIdnDocumentCorrectionsService(codes);
        parser.setAdministrativeDivisionCorrector(DIVISIONS);
        parser.parse(Arrays.asList(lines), helper);
        return (IDNIDCard) helper.getDocument();
    }

    /**
     * Like parseNik but for the address parser, whose village check uses the NIK district already
     * on the card.
     */
    private static IDNIDCard parseAddress(IDDocumentHelper helper, String... lines) {
        IDNIDCardAddressDocumentParser parser = new IDNIDCardAddressDocumentParser();
        parser.setIdnDocumentCorrectionsService(codes);
        parser.setAdministrativeDivisionCorrector(DIVISIONS);
        parser.parse(Arrays.asList(lines), helper);
        return (IDNIDCard) helper.getDocument();
    }

    @Test
    public void frontOfTheCard() {
        IDDocumentHelper helper = card();
        // The number is found after its label. Its first digits 32, 73 and 02 resolve to JAWA
        // BARAT, KOTA BANDUNG and COBLONG, and that division is known, so the NIK address is
        // VALID.
        IDNIDCard card = parseNik(helper, "PROVINSI JAWA BARAT", "KOTA BANDUNG", "NIK : 3273024708850003");
        assertEquals("3273024708850003", helper.getPersonalNumber());
        assertEquals("JAWA BARAT", card.getProvinceNIK());
        assertEquals("KOTA BANDUNG", card.getCityRegencyNIK());
        assertEquals("COBLONG", card.getDistrictNIK());
        assertEquals(MobbScanValidationState.VALID, card.getValidationAddressNIK());

        IDNIDCardNameGenderDatePlaceOfBirthParser person = new IDNIDCardNameGenderDatePlaceOfBirthParser();
        person.setIdnDocumentCorrectionsService(codes);
        // PEREMPUAM is still taken as female, and the dashed date becomes 07/08/1985.
        person.parse(Arrays.asList("SITI NURHALIZA", "BANDUNG, 07-08-1985", "PEREMPUAM", "JL. DAGO NO. 12"), helper);
        assertEquals("SITI NURHALIZA", helper.getName());
        assertEquals("07/08/1985", helper.getDateOfBirth());
        assertEquals(MobbScanValidationState.VALID, helper.getValidationDateOfBirth());
        assertEquals("F", helper.getGender());
        // BANDUNG alone is no listed place (KOTA BANDUNG is): no place of birth.
        assertNull(card.getPlaceOfBirth());
        // A second parse on the same card fills the place left empty: LEBAK SILIWANG1 is corrected
        // to the listed LEBAK SILIWANGI.
        person.parse(Arrays.asList("LEBAK SILIWANG1, 07-08-1985"), helper);
        assertEquals("LEBAK SILIWANGI", card.getPlaceOfBirth());

        // RT/RW 003/006 gives the village key 32.73.02.1006 (DAGO), known under the NIK's district.
        parseAddress(helper, "JL. DAGO NO. 12", "003/006", "SEKEL0A", "COBL0NG");
        // The RT/RW line is what lands in zipCode.
        assertEquals("003/006", card.getZipCode());
        assertEquals("DAGO", card.getVillageNIK());
        // Misread village and district lines are corrected to their names; the street is near no place.
        assertEquals("SEKELOA", card.getVillage());
        assertEquals("COBLONG", card.getDistrict());
        assertNull(card.getAddress());

        // The lines run religion, marital status, profession, citizenship, then expiry. The colon
        // before WNI is dropped, and the misread SEUMUR HIDUF is corrected to SEUMUR HIDUP. That
        // phrase stores 01/01/9999 as the expiry date and counts as not expired.
        new IDNIDCardDateOfExpiryReligionMaritalStatusProfessionCitizenshipParser().parse(
                Arrays.asList("ISLAM", "BELUM KAWIN", "PELAJAR/MAHASISWA", ": WNI", "SEUMUR HIDUF"), helper);
        assertEquals("ISLAM", card.getReligion());
        assertEquals("BELUM KAWIN", card.getMaritalStatus());
        assertEquals("PELAJAR/MAHASISWA", card.getProfession());
        assertEquals("WNI", card.getCitizenship());
        assertEquals("01/01/9999", helper.getDateOfExpiry());
        assertEquals("SEUMUR HIDUP", card.getDateOfExpiryOriginal());
        assertEquals(MobbScanValidationState.VALID, helper.getValidationDocumentNotExpired());
    }

    @Test
    public void nikOfAnUnknownDivisionIsNotValid() {
        // 35.78.01 (KARANG PILANG, KOTA SURABAYA) has codes but no division entry.
        IDNIDCard card = parseNik(card(), "3578010708850003");
        assertEquals("KARANG PILANG", card.getDistrictNIK());
        assertEquals(MobbScanValidationState.NOT_VALID, card.getValidationAddressNIK());

        // A misread district code resolves no district: the validation is left unchecked.
        card = parseNik(card(), "3273990708850003");
        // The city code 73 still resolves and only the district fails; with no district there is
        // nothing to check the division against.
        assertEquals("KOTA BANDUNG", card.getCityRegencyNIK());
        assertNull(card.getDistrictNIK());
        assertEquals(MobbScanValidationState.NOT_CHECKED, card.getValidationAddressNIK());
    }

    @Test
    public void villageNotUnderTheDistrictIsNotValid() {
        IDDocumentHelper helper = card();
        // The NIK puts COBLONG on the card first, so the address parse has a district to check its
        // village against.
        parseNik(helper, "3273024708850003");
        // 32.73.02.1002 (LEBAK SILIWANGI) has a code but is not a known village of COBLONG.
        IDNIDCard card = parseAddress(helper, "JL. SILIWANGI 5", "004/002");
        // The village code exists but not under COBLONG, so no village is kept and the NIK address
        // turns NOT_VALID.
        assertNull(card.getVillageNIK());
        assertEquals(MobbScanValidationState.NOT_VALID, card.getValidationAddressNIK());

        // No zip code line: nothing is read.
        card = parseAddress(card(), "JL. DAGO NO. 12", "DAGO");
        // Neither line is an RT/RW pair, so zipCode stays null.
        assertNull(card.getZipCode());
    }

    @Test
    public void expiryDateAndNotFoundLines() {
        IDDocumentHelper helper = card();
        // With the date as the third line, the lines above it are assigned upward from it.
        // KRISTEN, two lines up, becomes the profession; religion would sit four lines up and gets
        // no line.
        new IDNIDCardDateOfExpiryReligionMaritalStatusProfessionCitizenshipParser().parse(
                Arrays.asList("KRISTEN", "KAWIN", "22-08-2017"), helper);
        assertEquals("22/08/2017", helper.getDateOfExpiry());
        // 22/08/2017 is already past, so the not-expired check is NOT_VALID.
        assertEquals(MobbScanValidationState.NOT_VALID, helper.getValidationDocumentNotExpired());
        // Only the lines that are there above the date are read.
        assertEquals("KRISTEN", ((IDNIDCard) helper.getDocument()).getProfession());
        assertNull(((IDNIDCard) helper.getDocument()).getReligion());

        helper = card();
        new IDNIDCardDateOfExpiryReligionMaritalStatusProfessionCitizenshipParser().parse(
                Arrays.asList("ISLAM", "KAWIN", "BERLAKU"), helper);
        // BERLAKU is no date, and without a date the lines above it are not read either, religion
        // included.
        assertNull(helper.getDateOfExpiry());
        assertNull(((IDNIDCard) helper.getDocument()).getReligion());

        // No 16-digit run: no NIK, no division, the address left unchecked.
        helper = card();
        IDNIDCard card = parseNik(helper, "NIK : 327302470885000", "3273 0247 0885 0003");
        // The number is missing on the helper and the card alike, and no province is set.
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(helper.getPersonalNumber(), card.getPersonalNumber(), card.getProvinceNIK()));
        assertEquals(MobbScanValidationState.NOT_CHECKED, card.getValidationAddressNIK());

        // An impossible date is found but not kept; a line near no gender is a name part.
        IDNIDCardNameGenderDatePlaceOfBirthParser person = new IDNIDCardNameGenderDatePlaceOfBirthParser();
        person.setIdnDocumentCorrectionsService(codes);
        helper = card();
        // February 31 is no date; LAKI LAKI is taken as male.
        person.parse(Arrays.asList("BUDI SANTOSO", "JAKARTA 31-02-1990", "LAKI LAKI"), helper);
        assertNull(helper.getDateOfBirth());
        assertEquals("M", helper.getGender());
        assertEquals("BUDI SANTOSO", helper.getName());
    }
}

/*
 * Checks the Spanish residence permit, foreigner card and V4 identity card parsers on hand-made
 * OCR lines, reading results from both the helper and the card. L1 and L2 are the first two
 * machine-readable lines for the residence permit MRZ cases, and each case varies them with
 * replace. One country-code corrector, loaded once in loadCountries, serves the RP and TIE place
 * parsers, which turn the code after a city into a country name such as MARRUECOS. The parse
 * helper wraps a card in a fresh helper, passes a mutable copy of the lines and returns the
 * helper, so a test can run more parsers on the same helper.
 */
package com.renrolia.mobbscan.document.esp;

import static com.renrolia.mobbscan.api.MobbScanValidationState.NOT_CHECKED;
import static com.renrolia.mobbscan.api.MobbScanValidationState.NOT_VALID;
import static com.renrolia.mobbscan.api.MobbScanValidationState.VALID;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrolia.mobbscan.corrector.NameSurnameCorrector;
import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.idcardrp.ESPIDCardRP;
import com.renrolia.mobbscan.document.esp.idcardrp.parser.ESPIDCardRPDateOfBirthParser;
import com.renrolia.mobbscan.document.esp.idcardrp.parser.ESPIDCardRPFrontBottomParser;
import com.renrolia.mobbscan.document.esp.idcardrp.parser.ESPIDCardRPFrontNameParser;
import com.renrolia.mobbscan.document.esp.idcardrp.parser.ESPIDCardRPMRZParser;
import com.renrolia.mobbscan.document.esp.idcardrp.parser.ESPIDCardRPPlaceOfBirthParser;
import com.renrolia.mobbscan.document.esp.idcardtie.ESPIDCardTIE;
import com.renrolia.mobbscan.document.esp.idcardtie.parser.ESPIDCardTIEDateOfBirthParser;
import com.renrolia.mobbscan.document.esp.idcardtie.parser.ESPIDCardTIEDateOfExpiryParser;
import com.renrolia.mobbscan.document.esp.idcardtie.parser.ESPIDCardTIEPersonalNumberParser;
import com.renrolia.mobbscan.document.esp.idcardtie.parser.ESPIDCardTIEPlaceOfBirthParser;
import com.renrolia.mobbscan.document.esp.idcardv4.ESPIDCardV4;
import com.renrolia.mobbscan.document.esp.idcardv4.parser.ESPIDCardV4DateOfIssuingParser;
import com.renrolia.mobbscan.document.esp.idcardv4.parser.ESPIDCardV4PlaceOfBirthParser;
import com.renrolia.mobbscan.parser.Parser;
import com.renrolia.mobbscan.service.PersonalNumberValidationService;
import com.renrolia.mobbscan.service.documentCorrections.NationalityDocumentCorrectorService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The Spanish parsers called as their sections call them: parse(lines, helper around the card).
 */
public class ESPParsersTest {

    /**
     * Holds document number E12345678 with check digit 2, then personal number X1234567L, as
     * residencePermitRP expects.
     */
    private static final String L1 = "IRESPE123456782<X1234567L<<<<<";
    /**
     * Holds birth date 850712, sex M, expiry 300101 and nationality MAR, read as 12/07/1985 and
     * 01/01/2030.
     */
    private static final String L2 = "8507125M3001019MAR<<<<<<<<<<<2";

    /**
     * Built once for the class and shared by every test that parses a place of birth.
     */
    private static NationalityDocumentCorrectorService countries;

    @BeforeClass
    public static void loadCountries() {
        countries = new NationalityDocumentCorrectorService();
        countries.setDocumentCorrectionsDAO(new DocumentCorrectionsDAO());
        // Selects the Spanish ISO country list, which yields names like MARRUECOS and COLOMBIA.
        countries.setTypeCorrection(NationalityDocumentCorrectorService.ISO_COUNTRY_CODES_ESP_KEY);
        countries.loadData();
    }

    private static IDDocumentHelper parse(Parser parser, IDDocument card, String... lines) {
        IDDocumentHelper helper = new IDDocumentHelper(card);
        // The mutable copy matters because Arrays.asList alone is fixed-size, and a parser that
        // adds or removes lines would throw on it.
        parser.parse(new ArrayList<>(asList(lines)), helper);
        return helper;
    }

    @Test
    public void residencePermitRP() {
        ESPIDCardRPMRZParser mrzParser = new ESPIDCardRPMRZParser(new NameSurnameCorrector());
        IDDocumentHelper mrz = parse(mrzParser, new ESPIDCardRP(), "some text", L1, L2, "GARC1A<LOPEZ<<JUAM<CARLOS<<<<<");
        assertEquals("E12345678", mrz.getDocumentNumber());
        assertEquals("X1234567L", mrz.getPersonalNumber());
        assertEquals(VALID, mrz.getValidationPersonalNumber());
        assertEquals("12/07/1985", mrz.getDateOfBirth());
        assertEquals("01/01/2030", mrz.getDateOfExpiry());
        assertEquals("GARCIA LOPEZ", mrz.getSurname());
        assertEquals("JUAN CARLOS", mrz.getName());
        // JUAM to JUAN is one substitution, giving a name distance of 1.
        assertEquals(1, mrz.getDistances().getNameDistance());
        assertEquals("MAR", mrz.getNationality());
        assertEquals(VALID, mrz.getValidationMRZ());
        // The stored MRZ joins the three lines with no separator, the third with its corrections
        // applied.
        assertEquals(L1 + L2 + "GARCIA<LOPEZ<<JUAN<CARLOS<<<<<", mrz.getMrz());

        ESPIDCardRPFrontBottomParser bottom = new ESPIDCardRPFrontBottomParser();
        bottom.setPersonalNumberValidationService(new PersonalNumberValidationService());
        IDDocumentHelper front = parse(bottom, new ESPIDCardRP(), "LOCALIDAD", "MOSTOLE5", "PROVINClA", "MADRlD", "X1234567-L");
        assertEquals("MADRID", ((ESPIDCard) front.getDocument()).getRegion());
        assertEquals("MOSTOLES", front.getCity());
        assertEquals("X1234567L", front.getPersonalNumber());
        assertEquals(VALID, front.getValidationPersonalNumber());

        IDDocumentHelper name = parse(new ESPIDCardRPFrontNameParser(), new ESPIDCardRP(), "NOMBRE", "ANA MAR1A LOPEZ RUIZ");
        assertEquals("ANA MARIA", name.getName());
        assertEquals("LOPEZ RUIZ", name.getSurname());

        // 31-02-85 is no real date and is passed over; 12-05-67 becomes 1967 and is VALID.
        IDDocumentHelper birth = parse(new ESPIDCardRPDateOfBirthParser(), new ESPIDCardRP(), "31-02-85", "12-05-67");
        assertEquals("12/05/1967", birth.getDateOfBirth());
        assertEquals(VALID, birth.getValidationDateOfBirth());

        ESPIDCardRPPlaceOfBirthParser place = new ESPIDCardRPPlaceOfBirthParser();
        place.setNationalityDocumentCorrectorService(countries);
        // CASABLANKA is one edit from CASABLANCA, and the following MAR gives the region
        // MARRUECOS.
        ESPIDCard card = (ESPIDCard) parse(place, new ESPIDCardRP(), "CASABLANKA MAR", "LUGAR").getDocument();
        assertEquals("CASABLANCA", card.getCityOfBirth());
        assertEquals("MARRUECOS", card.getRegionOfBirth());
        assertEquals("LIMA", ((ESPIDCard) parse(place, new ESPIDCardRP(), "LIMA PER").getDocument()).getCityOfBirth());
    }

    @Test
    public void foreignerCardTIE() {
        ESPIDCardTIE card = new ESPIDCardTIE();
        // The letter O read in place of 0 in the date is corrected.
        IDDocumentHelper helper = parse(new ESPIDCardTIEDateOfBirthParser(), card, "FECHA DE NACIMIENTO", "O3 O7 1985");
        assertEquals("03/07/1985", card.getDateOfBirth());
        assertEquals(VALID, helper.getValidationDateOfBirth());
        // Unlike the RP birth parser, the expiry parser keeps the impossible 31/02/2030 as read
        // and marks it NOT_VALID.
        new ESPIDCardTIEDateOfExpiryParser().parse(asList("31 02 2030"), helper);
        assertEquals("31/02/2030", card.getDateOfExpiry());
        assertEquals(NOT_VALID, card.getValidationDateOfExpiry());

        ESPIDCardTIEPersonalNumberParser number = new ESPIDCardTIEPersonalNumberParser();
        number.setPersonalNumberValidationService(new PersonalNumberValidationService());
        // G in the digit run is taken as 6, giving Y1234567X, whose check letter validates.
        number.parse(asList("NIE Y12345G7X"), helper);
        assertEquals("Y1234567X", card.getPersonalNumber());
        assertEquals(VALID, card.getValidationPersonalNumber());
        // The same digits with the letter T fail the check-letter test.
        number.parse(asList("Y1234567-T"), helper);
        assertEquals(NOT_VALID, card.getValidationPersonalNumber());

        ESPIDCardTIEPlaceOfBirthParser place = new ESPIDCardTIEPlaceOfBirthParser();
        place.setNationalityDocumentCorrectorService(countries);
        place.parse(asList("LUGAR DE NACIMIENTO", "BOGOTA COL"), helper);
        assertEquals("BOGOTA", card.getCityOfBirth());
        assertEquals("COLOMBIA", card.getRegionOfBirth());
    }

    @Test
    public void identityCardV4() {
        ESPIDCardV4 card = new ESPIDCardV4();
        // The leading 8 is taken as 0 and S as 5, so 8S032015 becomes 05/03/2015.
        IDDocumentHelper helper = parse(new ESPIDCardV4DateOfIssuingParser(), card, "8S032015");
        assertEquals("05/03/2015", helper.getDateOfIssuing());
        assertEquals(VALID, helper.getValidationDateOfIssuing());
        // HENAREZ is corrected to HENARES and MADRlD to MADRID; this parser also sets nationality
        // ESP.
        new ESPIDCardV4PlaceOfBirthParser().parse(asList("LUGAR DE NACIMIENTO", "ALCALA DE HENAREZ", "MADRlD"), helper);
        assertEquals("ALCALA DE HENARES", card.getCityOfBirth());
        assertEquals("MADRID", card.getRegionOfBirth());
        assertEquals("ESP", helper.getNationality());
    }

    @Test
    public void checkDigitsAndLetters() {
        // Changing the check digit after the document number from 2 to 3 fails that check and the
        // MRZ as a whole.
        IDDocumentHelper wrongCheck = parse(new ESPIDCardRPMRZParser(new NameSurnameCorrector()), new ESPIDCardRP(),
                L1.replace("2<X", "3<X"), L2, "GARCIA<<JUAN<<<<<<<<<<<<<<<<<<");
        assertEquals(NOT_VALID, wrongCheck.getValidationMRZCheckDocumentNumber());
        assertEquals(NOT_VALID, wrongCheck.getValidationMRZ());
        // The check letter read as a digit is corrected (5 for S); a wrong letter stays NOT_VALID.
        IDDocumentHelper nif = parse(new ESPIDCardRPMRZParser(new NameSurnameCorrector()), new ESPIDCardRP(),
                L1.replace("X1234567L", "X12345635"), L2, "GARCIA<<JUAN<<<<<<<<<<<<<<<<<<");
        assertEquals("X1234563S", nif.getPersonalNumber());
        assertEquals(VALID, nif.getValidationPersonalNumber());
        nif = parse(new ESPIDCardRPMRZParser(new NameSurnameCorrector()), new ESPIDCardRP(),
                L1.replace("X1234567L", "X1234567Z"), L2, "GARCIA<<JUAN<<<<<<<<<<<<<<<<<<");
        // Z is not the check letter for these digits, so the result is NOT_VALID.
        assertEquals(NOT_VALID, nif.getValidationPersonalNumber());
    }

    @Test
    public void yearCompletion() {
        // A two-digit year of birth cannot be in the future: next year's is 19xx, "01" is 2001.
        String nextYear = String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100);
        assertEquals("01/01/19" + nextYear, parse(new ESPIDCardRPDateOfBirthParser(), new ESPIDCardRP(), "01-01-" + nextYear).getDateOfBirth());
        assertEquals("01/01/2001", parse(new ESPIDCardRPDateOfBirthParser(), new ESPIDCardRP(), "01-01-01").getDateOfBirth());
        // An impossible date gives no date and NOT_VALID, not NOT_CHECKED.
        IDDocumentHelper birth = parse(new ESPIDCardRPDateOfBirthParser(), new ESPIDCardRP(), "31-02-85");
        assertNull(birth.getDateOfBirth());
        assertEquals(NOT_VALID, birth.getValidationDateOfBirth());
        // A letter in the MRZ year gives no date instead of failing the read.
        birth = parse(new ESPIDCardRPMRZParser(new NameSurnameCorrector()), new ESPIDCardRP(), L1, L2.replaceFirst("85", "8X"),
                "GARCIA<<JUAN<<<<<<<<<<<<<<<<<<");
        assertNull(birth.getDateOfBirth());
        assertEquals(NOT_VALID, birth.getValidationDateOfBirth());
        assertEquals("GARCIA", birth.getSurname());
    }

    @Test
    public void levenshteinTolerance() {
        // Two edits from a province are accepted, three are not; a city not close enough stays as read.
        ESPIDCardRPFrontBottomParser bottom = new ESPIDCardRPFrontBottomParser();
        bottom.setPersonalNumberValidationService(new PersonalNumberValidationService());
        // T0LEDD is two edits from TOLEDO (0 for O, D for O).
        assertEquals("TOLEDO", ((ESPIDCard) parse(bottom, new ESPIDCardRP(), "PROVINCIA", "T0LEDD").getDocument()).getRegion());
        // TXLXDX differs from TOLEDO in three letters, so no region is set.
        assertNull(((ESPIDCard) parse(bottom, new ESPIDCardRP(), "PROVINCIA", "TXLXDX").getDocument()).getRegion());
        ESPIDCardTIEPlaceOfBirthParser place = new ESPIDCardTIEPlaceOfBirthParser();
        place.setNationalityDocumentCorrectorService(countries);
        // BOGXXA differs from BOGOTA in two of six letters and is kept as read.
        ESPIDCard card = (ESPIDCard) parse(place, new ESPIDCardTIE(), "BOGXXA COL").getDocument();
        assertEquals("BOGXXA", card.getCityOfBirth());
        // MEDELLlN, one edit away, is corrected to MEDELLIN.
        assertEquals("MEDELLIN", ((ESPIDCard) parse(place, new ESPIDCardTIE(), "MEDELLlN COL").getDocument()).getCityOfBirth());
        // The RP MRZ name read word by word gets the mean distance of its words.
        IDDocumentHelper words = parse(new ESPIDCardRPMRZParser(new NameSurnameCorrector()), new ESPIDCardRP(), L1, L2,
                "ANTONIQ<MANUEK<<<<<<<<<<<<<<<<");
        assertEquals("ANTONIO MANUEL", words.getName());
        // ANTONIQ and MANUEK are each one edit away, and (1 + 1) / 2 gives 1.
        assertEquals(1, words.getDistances().getNameDistance());
    }

    @Test
    public void residencePermitMRZWithoutNamesKeepsItsThirdLineAsRead() {
        String noNames = "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<";
        IDDocumentHelper mrz = parse(new ESPIDCardRPMRZParser(new NameSurnameCorrector()), new ESPIDCardRP(), L1, L2, noNames);
        assertNull(mrz.getName());
        // After the two 30-character lines, the MRZ from index 60 is the filler-only line
        // unchanged.
        assertEquals(noNames, mrz.getMrz().substring(60));
    }

    @Test
    public void notFound() {
        List<String> none = Collections.singletonList("NO DATA HERE");
        ESPIDCardTIE tie = new ESPIDCardTIE();
        // Each parser below gets only a line with no data; fields stay null and validations stay
        // NOT_CHECKED rather than NOT_VALID.
        IDDocumentHelper helper = parse(new ESPIDCardTIEDateOfBirthParser(), tie, none.get(0));
        new ESPIDCardTIEDateOfExpiryParser().parse(none, helper);
        new ESPIDCardTIEPersonalNumberParser().parse(none, helper);
        ESPIDCardTIEPlaceOfBirthParser place = new ESPIDCardTIEPlaceOfBirthParser();
        place.setNationalityDocumentCorrectorService(countries);
        place.parse(none, helper);
        new ESPIDCardV4DateOfIssuingParser().parse(none, helper);
        new ESPIDCardRPDateOfBirthParser().parse(none, helper);
        assertEquals(asList(null, null, null, null, null, null), asList(tie.getDateOfBirth(), tie.getDateOfExpiry(),
                tie.getPersonalNumber(), tie.getCityOfBirth(), helper.getDateOfIssuing(), helper.getDateOfBirth()));
        assertEquals(asList(NOT_CHECKED, NOT_CHECKED, NOT_CHECKED), asList(helper.getValidationDateOfBirth(),
                helper.getValidationPersonalNumber(), helper.getValidationDateOfIssuing()));
        ESPIDCardRPFrontBottomParser bottom = new ESPIDCardRPFrontBottomParser();
        bottom.setPersonalNumberValidationService(new PersonalNumberValidationService());
        // 12 34 holds only digits and a space: no region, city or personal number.
        IDDocumentHelper front = parse(bottom, new ESPIDCardRP(), "12 34");
        assertEquals(asList(null, null, null), asList(((ESPIDCard) front.getDocument()).getRegion(), front.getCity(), front.getPersonalNumber()));
        // With only two MRZ lines and the constructor without a corrector, the MRZ is NOT_VALID.
        assertEquals(NOT_VALID, parse(new ESPIDCardRPMRZParser(), new ESPIDCardRP(), L1, L2).getValidationMRZ());
        // RP name: a lone label word sets no name; no country code, no place; V4 place: only labels, none.
        IDDocumentHelper rp = parse(new ESPIDCardRPFrontNameParser(), new ESPIDCardRP(), "NOMBRE");
        ESPIDCardRPPlaceOfBirthParser rpPlace = new ESPIDCardRPPlaceOfBirthParser();
        rpPlace.setNationalityDocumentCorrectorService(countries);
        rpPlace.parse(none, rp);
        ESPIDCardV4 v4 = new ESPIDCardV4();
        IDDocumentHelper v4Place = parse(new ESPIDCardV4PlaceOfBirthParser(), v4, "LUGAR DE NACIMIENTO");
        assertEquals(asList(null, null, null, null, null, null), asList(rp.getName(), rp.getSurname(),
                ((ESPIDCard) rp.getDocument()).getCityOfBirth(), ((ESPIDCard) rp.getDocument()).getRegionOfBirth(),
                v4.getCityOfBirth(), v4.getRegionOfBirth()));
        // The label line alone sets no place, yet nationality ESP is still set.
        assertEquals("ESP", v4Place.getNationality());
    }
}

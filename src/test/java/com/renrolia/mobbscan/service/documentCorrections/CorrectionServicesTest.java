/*
 * Loads each correction service's tables from the shipped data through DocumentCorrectionsDAO,
 * then checks lookups by code, by name and by edit distance. Each service is given a DAO and a
 * '#'-separated list of correction keys, then init and loadData are called in that order, and the
 * lookups read what loadData fetched. CountingDAO wraps the real DAO to show which keys actually
 * reach the database. That is how the MEX shared lists and the nationality key handling are
 * checked.
 */
package com.renrolia.mobbscan.service.documentCorrections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renrolia.mobbscan.dao.DocumentCorrectionsDAO;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.vo.DocumentCorrections;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The five correction services loaded from the shipped data through the H2 corrections DAO. */
public class CorrectionServicesTest {

    /** The shipped DAO, recording each query it answers. */
    static class CountingDAO extends DocumentCorrectionsDAO {
        /**
         * One country:type entry per call, in call order, so a test can slice off the calls made
         * after a given point.
         */
        final List<String> queries = new ArrayList<>();

        @Override
        public List<DocumentCorrections> findReplacementWord(String country, String typeCorrection) {
            queries.add(country + ":" + typeCorrection);
            return super.findReplacementWord(country, typeCorrection);
        }
    }

    @Test
    public void idnCodesResolveToNames() {
        IDNDocumentCorrectionsService service = new IDNDocumentCorrectionsService();
        service.setDocumentCorrectionsDAO(new DocumentCorrectionsDAO());
        // Keys match ignoring case; an unknown key is skipped.
        service.setTypeCorrection("IDN_PROVINCES_CODES#idn_cities_codes#IDN_REGENCIES_CODES#IDN_DISTRICTS_CODES#IDN_VILLAGES_CODES#IDN_STREETS");
        service.init();
        service.loadData();
        // Codes are dotted from the province down: 32, then 32.73, then 32.73.02, then
        // 32.73.02.1006.
        assertEquals("JAWA BARAT", service.getProvinceByCode("32"));
        assertEquals("KOTA BANDUNG", service.getCityRegencyByCode("32.73"));
        assertEquals("KABUPATEN BOGOR", service.getCityRegencyByCode("32.01"));
        assertEquals("COBLONG", service.getDistrictByCode("32.73.02"));
        assertEquals("DAGO", service.getVillageByCode("32.73.02.1006"));
        // Unknown codes at any level return null.
        assertNull(service.getProvinceByCode("99"));
        assertNull(service.getCityRegencyByCode("32.99"));
    }

    @Test
    public void mexListsAreCachedForEveryInstance() {
        CountingDAO dao = new CountingDAO();
        MEXIDDocumentCorrectionsService service = new MEXIDDocumentCorrectionsService();
        service.setDocumentCorrectionsDAO(dao);
        service.setTypeCorrection("MEX_STATE_CODES#MEX_CURP_INCONVENIENT_WORDS");
        service.init();
        service.loadData();
        List<DocumentCorrections> words = service.getCurpCorrections("MEX_CURP_INCONVENIENT_WORDS");
        assertEquals("BXEY", find(words, "BUEY"));
        assertEquals("JALISCO", find(service.getStateCodeCorrection("MEX_STATE_CODES"), "JC"));

        // Another instance sees the static lists without loading, and a reload fetches nothing cached.
        MEXIDDocumentCorrectionsService other = new MEXIDDocumentCorrectionsService();
        // This is the same list object, not a copy, even though this instance never loaded
        // anything.
        assertSame(words, other.getCurpCorrections("MEX_CURP_INCONVENIENT_WORDS"));
        // Marks where the calls made by the reload begin.
        int queries = dao.queries.size();
        other.setDocumentCorrectionsDAO(dao);
        other.setTypeCorrection("MEX_STATE_CODES#MEX_ZIPCODES");
        other.loadData();
        // MEX_STATE_CODES, already loaded, is not queried; only MEX_ZIPCODES is, four times. This
        // count assumes no earlier test in the same JVM loaded MEX_ZIPCODES.
        assertEquals(Arrays.asList("MEX:MEX_ZIPCODES", "MEX:MEX_ZIPCODES", "MEX:MEX_ZIPCODES", "MEX:MEX_ZIPCODES"),
                dao.queries.subList(queries, dao.queries.size()));
        // Read through the first instance: what the other instance loaded is visible here.
        assertEquals("NUEVO LEON", find(service.getZipcodeCorrection("MEX_ZIPCODES"), "64"));
        // An unknown key gives an empty list, not null.
        assertTrue(service.getStateAbbreviationCorrection("MEX_UNKNOWN").isEmpty());
    }

    @Test
    public void mysCodesGivePlacesOfBirth() {
        MYSDocumentCorrectionsService service = new MYSDocumentCorrectionsService();
        service.setDocumentCorrectionsDAO(new DocumentCorrectionsDAO());
        service.setTypeCorrection("MYS_CODE_PLACE_OF_BIRTH");
        service.init();
        service.loadData();
        // Places come back as a list, and an unknown code gives an empty list.
        assertEquals(Arrays.asList("SELANGOR"), service.getPlaceByCode("10"));
        assertTrue(service.getPlaceByCode("99").isEmpty());
        List<String> malay = service.getMalayTerritories();
        assertTrue(malay.contains("WILAYAH PERSEKUTUAN KUALA LUMPUR"));
        assertFalse(malay.contains("SINGAPURA"));
    }

    @Test
    public void nationalityNamesAndCodes() {
        NationalityDocumentCorrectorService service = new NationalityDocumentCorrectorService();
        service.setDocumentCorrectionsDAO(new DocumentCorrectionsDAO());
        service.setTypeCorrection(NationalityDocumentCorrectorService.ISO_COUNTRY_CODES_ESP_KEY);
        service.init();
        service.loadData();
        assertEquals("ESP", service.getCountryCodeFromCountryName("ESPAÑA"));
        assertEquals("PAISES BAJOS", service.getCountryFromCountryCode("NLD"));
        assertEquals("ESP", service.getIsoCodeCorrection().get("ESPAÑA"));
        assertTrue(service.getAvailableCountriesISOEspCodes().contains("SLV"));
        assertNull(service.getCountryFromCountryCode("XXX"));

        // FRANC1A is one substitution from FRANCIA, so a limit of 1 finds it and reports distance
        // 1.
        LevenshteinResult misread = service.findCountryByDistance("FRANC1A", 1);
        assertEquals("FRANCIA", misread.getResult());
        assertEquals(1, misread.getDistance());
        // With no match the method still returns a result object, whose result is null.
        assertNull(service.findCountryByDistance("FRANC1A", 0).getResult());
        assertNull(service.findCountryByDistance("ATLANTIDA", 2).getResult());

        // The zero in MARRUEC0S is tolerated. When the text holds no country, this method returns
        // null itself, unlike findCountryByDistance.
        assertEquals("MARRUECOS", service.findCountryAsSubstring("NACIONALIDAD MARRUEC0S").getResult());
        assertNull(service.findCountryAsSubstring("NACIONALIDAD"));
    }

    @Test
    public void nationalityOtherKeyIsNotQueried() {
        CountingDAO dao = new CountingDAO();
        NationalityDocumentCorrectorService service = new NationalityDocumentCorrectorService();
        service.setDocumentCorrectionsDAO(dao);
        service.setTypeCorrection("iso_country_codes_esp#ISO_COUNTRY_CODES_ENG");
        // Here loadData runs without init, and neither key reaches the DAO.
        service.loadData();
        assertTrue(dao.queries.isEmpty());
    }

    @Test
    public void slvTablesAndProfessionTolerance() {
        SLVDocumentCorrectionsService service = new SLVDocumentCorrectionsService();
        service.setDocumentCorrectionsDAO(new DocumentCorrectionsDAO());
        service.setTypeCorrection("SLV_PROFESSIONS#SLV_DRIVING_LICENSE_CLASS_TYPE#SLV_DRIVING_LICENSE_CLASS_BRAND#SLV_DRIVING_LICENSE_BRAND_MODEL");
        service.init();
        service.loadData();
        // The SLV tables load as maps: class to vehicle types, class to brands, and brand to
        // models, each value a list in table order.
        assertEquals(Arrays.asList("AUTOMOVIL", "PICK UP"), service.getClassTypeMap().get("PARTICULAR"));
        assertEquals(Arrays.asList("ISUZU", "HINO"), service.getClassBrandMap().get("PESADA"));
        assertEquals(Arrays.asList("COROLLA", "HILUX"), service.getBrandModelMap().get("TOYOTA"));
        assertTrue(service.getAvailableClasses().containsAll(Arrays.asList("PESADA-T", "MOTOCICLETA")));

        // "MEDIC0" is two edits from "MEDICOA" (MEDICO(A) without its parentheses).
        LevenshteinResult profession = service.getProfessionByDistance("MEDIC0", 2);
        assertEquals("MEDICO(A)", profession.getResult());
        assertEquals(2, profession.getDistance());
        assertNull(service.getProfessionByDistance("MEDIC0", 1).getResult());
        // An exact lookup finds its entry wherever it stands in the list.
        assertEquals("PROFESOR(A)", service.getProfessionByDistance("PROFESORA", 0).getResult());
    }

    /**
     * Returns the replacement of the first entry whose original value is equal, or null when none
     * is; an entry with a null original value would throw.
     */
    private static String find(List<DocumentCorrections> corrections, String original) {
        for (DocumentCorrections correction : corrections) {
            if (correction.getOriginalValue().equals(original)) {
                return correction.getReplacementValue();
            }
        }
        return null;
    }
}

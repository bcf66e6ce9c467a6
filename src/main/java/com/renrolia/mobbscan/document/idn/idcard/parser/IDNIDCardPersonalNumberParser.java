/*
 * Finds the 16-digit personal number in its section and stores it on both the IDDocumentHelper and
 * the IDNIDCard. It then decodes the first six digits into province, city/regency and district
 * names through IDNDocumentCorrectionsService. When all three resolve,
 * AdministrativeDivisionCorrector checks that they form a known division, and the result is
 * recorded as the card's address validation state. IDNIDCardAddressDocumentParser requires that
 * state to be VALID before it accepts a village. Both services are injected through setters and
 * must be set before parse.
 */
package com.renrolia.mobbscan.document.idn.idcard.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.corrector.AdministrativeDivisionCorrector;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.service.documentCorrections.IDNDocumentCorrectionsService;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDNIDCardPersonalNumberParser extends IDDocumentParser {

    private static final Logger LOG = LoggerFactory.getLogger(IDNIDCardPersonalNumberParser.class);

    private IDNDocumentCorrectionsService idnDocumentCorrectionsService;

    private AdministrativeDivisionCorrector administrativeDivisionCorrector;

    public IDNDocumentCorrectionsService getIdnDocumentCorrectionsService() {
        return idnDocumentCorrectionsService;
    }

    public void setIdnDocumentCorrectionsService(IDNDocumentCorrectionsService idnDocumentCorrectionsService) {
        this.idnDocumentCorrectionsService = idnDocumentCorrectionsService;
    }

    public AdministrativeDivisionCorrector getAdministrativeDivisionCorrector() {
        return administrativeDivisionCorrector;
    }

    public void setAdministrativeDivisionCorrector(AdministrativeDivisionCorrector administrativeDivisionCorrector) {
        this.administrativeDivisionCorrector = administrativeDivisionCorrector;
    }

    @Override
    public void parse(List<String> sectionLines, IDDocument document) {
        // Exceptions such as a failed cast or a missing service are caught and logged, and any
        // values already stored are kept.
        try {

            IDDocumentHelper documentHelper = (IDDocumentHelper) document;
            IDNIDCard idnidCard = (IDNIDCard) documentHelper.getDocument();
            if (!sectionLines.isEmpty()) {
                // Matches the leftmost run of 16 digits; a longer run yields its first 16.
                Pattern pattern = Pattern.compile("[0-9]{16}");
                for (String line : sectionLines) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        String personalNumber = line.substring(matcher.start(), matcher.end());
                        documentHelper.setPersonalNumber(personalNumber);
                        idnidCard.setPersonalNumber(personalNumber);
                        splitPersonalNumber(idnidCard);
                        // Only the first line with a match is used.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn("Error parsing the IDNIDCardPersonalNumber section: " + e.getMessage());
        }

    }

    private void splitPersonalNumber(IDNIDCard idnidCard) {
        // The first six digits encode province, city/regency and district
        String codeProvince = idnidCard.getPersonalNumber().substring(0, 2);
        String codeDistrict = idnidCard.getPersonalNumber().substring(2, 4);
        String codeSubdistrict = idnidCard.getPersonalNumber().substring(4, 6);

        // Each level is looked up only if the level above resolved. For example, 3273011234567890
        // queries "32", then "32.73", then "32.73.01".
        String provinceName = idnDocumentCorrectionsService.getProvinceByCode(codeProvince);
        if (!StringUtils.isEmpty(provinceName)) {
            idnidCard.setProvinceNIK(provinceName);
            String districtKey = String.format("%s.%s", codeProvince, codeDistrict);
            String districtName = idnDocumentCorrectionsService.getCityRegencyByCode(districtKey);
            if (!StringUtils.isEmpty(districtName)) {
                idnidCard.setCityRegencyNIK(districtName);
                String subdistrictKey = String.format("%s.%s", districtKey, codeSubdistrict);
                String subdistrictName = idnDocumentCorrectionsService.getDistrictByCode(subdistrictKey);
                if (!StringUtils.isEmpty(subdistrictName)) {
                    idnidCard.setDistrictNIK(subdistrictName);
                    // The validation state is not written when any of the three lookups fails, so
                    // the address parser will not accept a village for this card unless the state
                    // was already VALID.
                    performAddressValidation(idnidCard);
                }
            }


        }

    }

    private void performAddressValidation(IDNIDCard idnidCard) {
        // Any non-null division returned for the three names together counts as a match.
        if (administrativeDivisionCorrector.getAdministrativeDivisionByFirstSecondAndThirdLevel(
                IDNIDCardAddressDocumentParser.IDN_COUNTRY_CODE, idnidCard.getProvinceNIK(),
                idnidCard.getCityRegencyNIK(), idnidCard.getDistrictNIK()) != null) {
            idnidCard.setValidationAddressNIK(MobbScanValidationState.VALID);
        } else {
            idnidCard.setValidationAddressNIK(MobbScanValidationState.NOT_VALID);
        }

    }

}

/*
 * Fills the region and city of birth from OCR lines by reusing the inherited full-address parsing,
 * and defaults the nationality.
 */
package com.renrolia.mobbscan.document.esp.idcardv4.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.esp.idcardv3.parser.ESPIDCardV3FullAddressParser;
import com.renrolia.mobbscan.document.esp.idcardv4.ESPIDCardV4;

import java.util.List;

public class ESPIDCardV4PlaceOfBirthParser extends ESPIDCardV3FullAddressParser {
    /**
     * Parse
     *
     * @param text     List of lines
     * @param document to populate
     */
    @Override
    public void parse(List<String> text, IDDocument document) {
        if(text.size() > 0) {
            // The document must be an IDDocumentHelper wrapping an ESPIDCardV4, or these casts
            // throw.
            IDDocumentHelper helper = (IDDocumentHelper) document;
            ESPIDCardV4 idCard = (ESPIDCardV4) helper.getDocument();
            // "ESP" is written only when no nationality is set, so an earlier value is kept.
            if(helper.getNationality() == null) {
                helper.setNationality("ESP");
            }
            // Runs only while region or city of birth is null, so a complete pair is not
            // overwritten on a later pass.
            if(idCard.getRegionOfBirth() == null || idCard.getCityOfBirth() == null) {
                setRegionAndCityOfBirth(text, document);
            }
        }
    }
}

/*
 * Adds the nationality to the date and place of birth parsing: parse runs the parent's parsing
 * first, which catches its own errors, and then looks for the first line in which
 * StringUtils.findSubstring finds "NACIONALIDAD".
 */
package com.renrolia.mobbscan.document.pan.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.List;

/**
 * Parser for retrieving the nationality
 */
public class PANIDCardV1NationalityParser extends PANIDCardDateOfBirthPlaceOfBirthParser {

    /**
     * This LOG hides the parent's, so errors here are logged under this class.
     */
    static final Logger LOG = LoggerFactory.getLogger(PANIDCardV1NationalityParser.class);

    @Override
    public void parse(List<String> lines, IDDocument document) {
        try {
            super.parse(lines, document);
            IDDocumentHelper idDocument = (IDDocumentHelper) document;
            setNationalityFromLines(lines, idDocument);
        } catch (Exception e) {
            LOG.error("Error parsing PANIDCardV1NationalityParser: " + e.getMessage());
        }
    }

    /**
     * Parses the nationality from some lines
     *
     * @param lines
     */
    private void setNationalityFromLines(List<String> lines, IDDocumentHelper idDocument) {
        String nationalityLine = null;
        int nationalityIndex = -1;
        for (int i = 0; i < lines.size(); i++) {
            String currentLine = lines.get(i);
            if (StringUtils.findSubstring("NACIONALIDAD", currentLine, 1) != null) {
                nationalityLine = currentLine;
                nationalityIndex = i + 1;
                break;
            }
        }
        if (nationalityLine != null) {
            // The value after the last colon is used, as in "NACIONALIDAD: PANAMEÑA"; with no
            // colon the next line is taken, and if that line does not exist the helper's earlier
            // nationality is copied to the document.
            String[] nationalityPieces = nationalityLine.split("[:]");
            if (nationalityPieces.length > 1) {
                idDocument.setNationality(nationalityPieces[nationalityPieces.length - 1].trim());
            } else {
                if (nationalityIndex < lines.size()) {
                    idDocument.setNationality(lines.get(nationalityIndex).trim());
                }
            }
            idDocument.getDocument().setNationality(idDocument.getNationality());
        }
    }
}

/*
 * Reads the date of birth and place of birth from the lines of a PAN ID card section. parse first
 * finds the date, whose line index then points to the place of birth on the next line; without a
 * date it falls back to a line in which "LUGAR" is found. Results are written both to the
 * IDDocumentHelper and to the document it wraps, which must be a PANIDCard for the place of birth
 * to be set. Any exception is logged by message only and ends parsing.
 */
package com.renrolia.mobbscan.document.pan.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.document.pan.PANIDCard;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;
import com.renrolia.mobbscan.tools.documents.PANIDCardUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common date of birth, place of birth parser for PAN ID documents
 */
public class PANIDCardDateOfBirthPlaceOfBirthParser extends IDDocumentParser {

    static final Logger LOG = LoggerFactory.getLogger(PANIDCardDateOfBirthPlaceOfBirthParser.class);


    @Override
    public void parse(List<String> lines, IDDocument document) {
        try {
            IDDocumentHelper idDocument = (IDDocumentHelper) document;
            int dateOfBirthIndex = setDateOfBirthFromLines(lines, idDocument);
            setPlaceOfBirthFromLines(lines, idDocument, dateOfBirthIndex);
        } catch (Exception e) {
            LOG.error("Error parsing PANIDCardDateOfBirthPlaceOfBirthSection: " + e.getMessage());
        }
    }

    /**
     * Parses the date of birth from some lines
     *
     * @param lines
     * @return index line position for the date, or -1 if no date was found
     */
    private int setDateOfBirthFromLines(List<String> lines, IDDocumentHelper idDocument) {
        int dateOfBirthIndex = -1;
        // Matches two digits, three capital letters and four digits, each gap holding any run of
        // spaces or hyphens: "05-MAR-1987" and "05 MAR1987" both match.
        Pattern pattern = Pattern
                .compile("[0-9]{2}[- ]*[A-Z]{3}[- ]*[0-9]{4}");

        for (String line : lines) {
            dateOfBirthIndex++;
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                String date = line.substring(matcher.start(), matcher.end());
                date = PANIDCardUtils.processDate(date);
                if (date != null) {
                    idDocument.setDateOfBirth(date);
                    idDocument.getDocument().setDateOfBirth(date);
                }
                // The index of the first matching line is returned even when processDate yields
                // null and no date is stored.
                return dateOfBirthIndex;
            }
        }
        return -1;
    }

    /**
     * Gets the field place of birth from lines
     *
     * @param lines      The lines to be parsed
     * @param idDocument The ID document helper
     */
    private void setPlaceOfBirthFromLines(List<String> lines, IDDocumentHelper idDocument, int dateOfBirthIndex) {
        String placeOfBirthLine = null;
        // The line right after the date is taken as the place of birth whenever it exists; if the
        // date was on the last line, or none was found, the "LUGAR" search runs instead.
        if (dateOfBirthIndex >= 0 && dateOfBirthIndex + 1 < lines.size()) {
            placeOfBirthLine = lines.get(dateOfBirthIndex + 1);
        } else {
            for (String line : lines) {
                if (StringUtils.findSubstring("LUGAR", line, 1) != null) {
                    placeOfBirthLine = line;
                    break;
                }
            }
        }

        if (placeOfBirthLine != null) {
            // Only the text after the last colon is kept: "LUGAR DE NACIMIENTO: PANAMA" gives
            // "PANAMA", and a line with no colon is kept whole, trimmed.
            String[] stringArray = placeOfBirthLine.split("[:]");
            idDocument.setPlaceOfBirth(stringArray[stringArray.length - 1].trim());
            ((PANIDCard) idDocument.getDocument()).setPlaceOfBirth(idDocument.getPlaceOfBirth());

        }
    }
}

/*
 * Finds an issuing date in lines of OCR text and stores it on the document together with a
 * validity state. parse passes the lines to setDateOfIssuing, which scans them in order for a
 * two-two-four digit group. It tries the spaced form first, then the same digits with spaces
 * removed, and finally the digits after correcting the day and month. Each hit goes to
 * validateDate, which builds a dd/MM/yyyy string through formatDate and checks whether that date
 * has passed.
 */
package com.renrolia.mobbscan.document.esp.idcardv4.parser;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.documents.IDCardDateUtils;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ESPIDCardV4DateOfIssuingParser extends IDDocumentParser {

    private static Logger LOG = LoggerFactory.getLogger(ESPIDCardV4DateOfIssuingParser.class);

    /**
     * Parse
     *
     * @param text     List of lines
     * @param document to populate
     */
    @Override
    public void parse(List<String> text, IDDocument document) {
        // An empty list leaves the document untouched, so neither the date nor its validation
        // state is set.
        if(text.size() > 0) {
            setDateOfIssuing(text, document);
        }
    }

    /**
     * Search for the date of issuing in a list of line texts
     *
     * @param text     List of lines
     * @param document to populate
     */
    protected void setDateOfIssuing(List<String> text, IDDocument document) {
        for (String line : text) {
            // Eight characters is the length of a date with no separators, so a shorter line
            // cannot hold one.
            if(line.length() < 8) {
                continue;
            }
            int lenghText = line.length();

            // Matches two digits, two digits and four digits separated by single spaces, such as
            // "12 05 2015" anywhere in the line.
            Pattern patDateOfIssuing = Pattern.compile("[0-9]{2}[ ][0-9]{2}[ ][0-9]{4}");
            Matcher matchDateOfIssuing = patDateOfIssuing.matcher(line);
            boolean found = matchDateOfIssuing.find();
            // A line of at most 12 characters that failed the spaced pattern is retried with
            // spaces removed, so "1205 2015" becomes "12052015" and matches eight bare digits;
            // longer lines skip this retry.
            if(!found && lenghText <= 12 ) {
                line = line.replace(" ", "");
                patDateOfIssuing = Pattern.compile("[0-9]{2}[0-9]{2}[0-9]{4}");
                matchDateOfIssuing = patDateOfIssuing.matcher(line);
            }

            // The first line that yields a match is validated, and the scan stops there.
            if(found || matchDateOfIssuing.find()) {
                validateDate(document, matchDateOfIssuing, line);
                break;
            }
            else {
                // Try correcting common misreadings in the day and month digits
                String lineCleaned = line.replace(" ", "");
                // Only an eight-character remainder is tried: characters 0-1 go through the day
                // correction, 2-3 through the month correction, and 4-7 are kept as the year
                // before the eight-digit pattern is tested again.
                if(lineCleaned.length() == 8) {
                    String numberParsed = "";
                    numberParsed += IDCardDateUtils.correctDateDay(lineCleaned.substring(0, 2));
                    numberParsed += IDCardDateUtils.correctDateMonth(lineCleaned.substring(2, 4));
                    numberParsed += lineCleaned.substring(4);
                    Pattern patDateOfExpiry = Pattern.compile("[0-9]{2}[0-9]{2}[0-9]{4}");
                    Matcher matchDateOfExpiry = patDateOfExpiry.matcher(numberParsed);
                    // This branch does not break, so a later line can still set the date again.
                    if(matchDateOfExpiry.find()) {
                        validateDate(document, matchDateOfExpiry, numberParsed);
                    }
                }
            }
        }
    }

    /**
     * Method to check if the parsed date of the ID is valid or not
     */
    private void validateDate(IDDocument document, Matcher matchDateOfIssuing, String line) {
        String dateOfIssuing = line.substring(matchDateOfIssuing.start(), matchDateOfIssuing.end());
        // Strips commas, hyphens, dots, slashes and spaces, so "12 05 2015" becomes "12052015" for
        // formatDate.
        dateOfIssuing = dateOfIssuing.replaceAll("[,-./ ]", "");
        String value = formatDate(dateOfIssuing, document);
        // A value rejected by formatDate is not stored, but the validation state is still set to
        // NOT_VALID.
        if (value != null) {
            document.setDateOfIssuing(value);
            try {
                // The state is VALID when IDCardDateUtils.checkIfDatePassed accepts the date and
                // NOT_VALID otherwise. On ParseException the date stays stored and the validation
                // state is left as it was.
                document.setValidationDateOfIssuing(IDCardDateUtils.checkIfDatePassed(value) ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID);
            } catch (ParseException e) {
                LOG.debug(String.format("Date of issuing with value=%s could not be validated because it had a bad format", value));
            }
        } else {
            document.setValidationDateOfIssuing(MobbScanValidationState.NOT_VALID);
        }
    }

    /**
     * Method to convert the given string to a date with a specific format
     */
    private String formatDate(String value, IDDocument document) {
        // Needs at least eight characters, which both callers supply: "12052015" becomes
        // "12/05/2015", and the result is null when StringCorrections.isDateValidFormat rejects it
        // for dd/MM/yyyy.
        value = value.substring(0, 2) + "/" + value.substring(2, 4) + "/" + value.substring(4, 8);
        if(!StringCorrections.isDateValidFormat(value, "dd/MM/yyyy"))
            value = null;
        return value;
    }
}

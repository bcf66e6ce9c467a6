/*
 * Picks the document number of a PAN ID card out of its section lines. Each line, stripped of
 * separators, yields one candidate with an edit distance: an exact match of one of the patterns
 * scores 0, a match on just a pattern's letters is repaired by turning the surrounding letters
 * into digits, and a line matching nothing is repaired whole. getBestDocumentNumberValue then
 * keeps the candidate with the lowest distance, which is written to the helper and the wrapped
 * document. Errors are logged by message only.
 */
package com.renrolia.mobbscan.document.pan.parser;

import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common parser for getting the document number for PAN ID cards
 *
 */
public class PANIDCardDocumentNumberParser extends IDDocumentParser {

    private static final Logger LOG = LoggerFactory.getLogger(PANIDCardDocumentNumberParser.class);

    /**
     * Tried in this order for each line; the first pattern that yields any candidate, exact or
     * repaired, ends the search, so a letter-only hit on an earlier pattern keeps later patterns
     * from being tried.
     */
    final private String[] DOCUMENT_NUMBER_VALID_PATTERNS = {
            "(PE)[0-9]+", "(E)[0-9]+", "(N)[0-9]+", "[0-9]+(AV)[0-9]+", "[0-9]+(PI)[0-9]+"};

    @Override
    public void parse(List<String> lines, IDDocument document) {
        try {
            IDDocumentHelper idDocument = (IDDocumentHelper) document;
            Map<String, Integer> validDocumentNumbers = new HashMap<String, Integer>();
            // set when the line being read matches a pattern, so its fallback is not added
            boolean isValidLine = false;
            for (String line : lines) {
                isValidLine = false;
                // The class ",-." is a range covering comma, hyphen and period; with slash and
                // space those five characters are removed.
                line = line.replaceAll("[,-./ ]", "");
                //validate the pattern
                for (String pattern : DOCUMENT_NUMBER_VALID_PATTERNS) {
                    LevenshteinResult documentNumberResult = valuePattern(pattern, line);
                    String candidateDocumentNumber = documentNumberResult.getResult();
                    if (!StringUtils.isEmpty(candidateDocumentNumber)) {
                        // Identical candidates from different lines share one map key, so the
                        // later line's distance replaces the earlier one.
                        validDocumentNumbers.put(documentNumberResult.getResult(), documentNumberResult.getDistance());
                        isValidLine = true;
                        break;
                    }
                }
                //if not a document id, try to validate anyway
                if (!isValidLine) {
                    String correctedLine = StringCorrections.replaceLetterByNumber(line);
                    validDocumentNumbers.put(correctedLine, StringUtils.getLevenshteinDistance(line, correctedLine));

                }

            }
            idDocument.setDocumentNumber(getBestDocumentNumberValue(validDocumentNumbers));
            idDocument.getDocument().setDocumentNumber(idDocument.getDocumentNumber());
        } catch (Exception e) {
            LOG.error("Error parsing PANIDCardDocumentNumberSection: " + e.getMessage());
        }
    }

    /**
     * Get the best valid document number based on distance
     *
     * @param validDocumentNumbers list of valid documents
     * @return the string value
     */
    private String getBestDocumentNumberValue(Map<String, Integer> validDocumentNumbers) {
        String selectedValue = null;
        int selectedDistance = 100;

        if (!validDocumentNumbers.isEmpty()) {
            for (Map.Entry<String, Integer> entry : validDocumentNumbers.entrySet()) {
                // Starting from 100 with <= means ties go to the entry iterated last, an order
                // HashMap leaves undefined; an empty map yields null, which is stored as the
                // document number.
                if (entry.getValue() <= selectedDistance) {
                    selectedValue = entry.getKey();
                    selectedDistance = entry.getValue();
                }
            }
        }
        return selectedValue;
    }

    private LevenshteinResult valuePattern(String patternString, String value) {
        LevenshteinResult levenshteinResult = new LevenshteinResult();
        Pattern positiveSourcePattern = Pattern.compile(patternString);
        Matcher matcher = positiveSourcePattern.matcher(value);
        // An exact find keeps only the matched text: "NPE12345X" against "(PE)[0-9]+" gives
        // "PE12345" with distance 0.
        if (matcher.find()) {
            levenshteinResult.setResult(value.substring(matcher.start(), matcher.end()));
            levenshteinResult.setDistance(0);
        } else {
            //match only the letters of the pattern and correct the text around them to digits
            String customPattern = patternString.replaceAll("[^A-Z]", "");
            if (!StringUtils.isEmpty(customPattern)) {
                Pattern negativeSourcePattern = Pattern.compile(customPattern);
                matcher = negativeSourcePattern.matcher(value);
                if (matcher.find()) {
                    String correctedString = StringCorrections.replaceLetterByNumber(value.substring(0, matcher.start()))
                            + value.substring(matcher.start(), matcher.end())
                            + StringCorrections.replaceLetterByNumber(value.substring(matcher.end()));

                    levenshteinResult.setResult(correctedString);
                    // The distance counts the edits made by the letter-to-digit repair, so a line
                    // needing fewer repairs scores better.
                    levenshteinResult.setDistance(StringUtils.getLevenshteinDistance(value, correctedString));
                }
            }
        }
        return levenshteinResult;
    }
}

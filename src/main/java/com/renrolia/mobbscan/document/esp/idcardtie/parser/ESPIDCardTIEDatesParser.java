package com.renrolia.mobbscan.document.esp.idcardtie.parser;

import com.renrolia.mobbscan.document.IDDocumentParser;
import com.renrolia.mobbscan.tools.StringCorrections;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the parsers of the TIE's dates, printed "dd MM yyyy".
 */
public abstract class ESPIDCardTIEDatesParser extends IDDocumentParser {

    private static final Pattern DATE = Pattern.compile("[0-9]{2}[ ./-]?[0-9]{2}[ ./-]?[0-9]{4}");

    /**
     * @return the eight digits (ddMMyyyy) of the first date in the lines, or null. A line without
     *         a date is read again with the letters OCR takes for digits replaced ("O1 O2 2O25").
     */
    protected String findDate(List<String> lines) {
        for (String line : lines) {
            Matcher matcher = DATE.matcher(line);
            if (!matcher.find()) {
                line = StringCorrections.replaceLetterByNumber(line);
                matcher = DATE.matcher(line);
                if (!matcher.find()) {
                    continue;
                }
            }
            return line.substring(matcher.start(), matcher.end()).replaceAll("[ ./-]", "");
        }
        return null;
    }

    /**
     * @return the date ddMMyyyy as dd/MM/yyyy
     */
    protected String formatDate(String date) {
        return date.substring(0, 2) + "/" + date.substring(2, 4) + "/" + date.substring(4, 8);
    }

    /**
     * @return true when the date (dd/MM/yyyy) is a real day
     */
    protected boolean validDate(String date) {
        return StringCorrections.isDateValidFormat(date, "dd/MM/yyyy");
    }
}

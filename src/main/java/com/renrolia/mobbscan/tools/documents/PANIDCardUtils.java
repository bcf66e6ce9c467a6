package com.renrolia.mobbscan.tools.documents;

import com.renrolia.mobbscan.tools.StringCorrections;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers for the Panamanian ID cards.
 */
public final class PANIDCardUtils {

    /**
     * Month abbreviations as printed on the card, January first.
     */
    private static final List<String> MONTHS = Arrays.asList("ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO",
            "SEP", "OCT", "NOV", "DIC");

    private PANIDCardUtils() {
    }

    /**
     * Formats a printed date: "05-MAR-1990" or "05 MAR 1990" gives "05/03/1990".
     *
     * @param date two digits, three capital letters and four digits, optionally split by hyphens or spaces
     * @return the date as dd/MM/yyyy, or null when the month is unknown or the day does not exist
     */
    public static String processDate(String date) {
        String compact = date.replaceAll("[- ]", "");
        int month = MONTHS.indexOf(compact.substring(2, 5)) + 1;
        String formatted = compact.substring(0, 2) + (month < 10 ? "/0" : "/") + month + "/" + compact.substring(5);
        return month > 0 && StringCorrections.isDateValidFormat(formatted, "dd/MM/yyyy") ? formatted : null;
    }
}

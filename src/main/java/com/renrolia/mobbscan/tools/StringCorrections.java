package com.renrolia.mobbscan.tools;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Corrections of text read by OCR: characters misread as one another, two-digit years, dates.
 */
public final class StringCorrections {

    /** Digits and the letters OCR takes them for, position by position. */
    private static final String DIGITS = "01245678";
    private static final String LETTERS = "OIZASGTB";
    /** Letters and the digits OCR takes them for. */
    private static final String MISREAD_LETTERS = "ODQUIL|ZASGTB";
    private static final String MISREAD_DIGITS = "0000111245678";

    private StringCorrections() {
    }

    /**
     * @return the text with each digit that looks like a letter replaced by it ("J0SE" gives "JOSE")
     */
    public static String replaceNumberByLetter(String text) {
        return replace(text, DIGITS, LETTERS);
    }

    /**
     * @return the text with each letter that looks like a digit replaced by it ("2O1S" gives "2015")
     */
    public static String replaceLetterByNumber(String text) {
        return replace(text, MISREAD_LETTERS, MISREAD_DIGITS);
    }

    private static String replace(String text, String from, String to) {
        if (text == null) {
            return null;
        }
        StringBuilder corrected = new StringBuilder(text);
        for (int i = 0; i < corrected.length(); i++) {
            int index = from.indexOf(corrected.charAt(i));
            if (index >= 0) {
                corrected.setCharAt(i, to.charAt(index));
            }
        }
        return corrected.toString();
    }

    /**
     * Completes the two-digit year of a date of birth, which cannot lie in the future: "85" gives
     * "1985" and "07" gives "2007" (from 2007 on). A year that is not two digits is returned as
     * read, so the date it is part of is not valid.
     */
    public static String completeYearDigitsOfBirth(String year) {
        if (!year.trim().matches("\\d{2}")) {
            return year;
        }
        int twoDigits = Integer.parseInt(year.trim());
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int completed = 2000 + twoDigits;
        return String.valueOf(completed > currentYear ? completed - 100 : completed);
    }

    /**
     * @return true when the date is a real day written exactly in the pattern ("31/02/2000" is
     *         not)
     */
    public static boolean isDateValidFormat(String date, String pattern) {
        if (date == null || date.length() != pattern.length()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Writes a text with the letters an MRZ allows (ICAO 9303 transliteration): German umlauts
     * become AE, OE and UE for a German-speaking nationality; every other accented letter, Ñ
     * included, loses its mark.
     */
    public static String removeAccents(String text, String nationality) {
        if (text == null) {
            return null;
        }
        if ("DEU".equals(nationality) || "AUT".equals(nationality) || "CHE".equals(nationality)) {
            text = text.replace("Ä", "AE").replace("Ö", "OE").replace("Ü", "UE");
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}

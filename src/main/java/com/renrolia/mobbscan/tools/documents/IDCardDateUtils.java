package com.renrolia.mobbscan.tools.documents;

import com.renrolia.mobbscan.tools.StringCorrections;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Corrections and checks of the dates read from ID cards (dd/MM/yyyy).
 */
public final class IDCardDateUtils {

    /** Tens digits a day or month can't begin with and the digit OCR took for them. */
    private static final String WRONG_TENS = "6789";
    private static final String RIGHT_TENS = "0100";

    private IDCardDateUtils() {
    }

    /**
     * Corrects a two-character day: letters taken for digits, and a tens digit above 3 misread
     * from 0 or 1 ("8S" gives "05").
     */
    public static String correctDateDay(String day) {
        return correctTens(day, '3');
    }

    /**
     * Corrects a two-character month: letters taken for digits, and a tens digit above 1 misread
     * from 0 or 1 ("O7" gives "07", "91" gives "01").
     */
    public static String correctDateMonth(String month) {
        return correctTens(month, '1');
    }

    private static String correctTens(String value, char highestTens) {
        String digits = StringCorrections.replaceLetterByNumber(value);
        char tens = digits.charAt(0);
        int index = WRONG_TENS.indexOf(tens);
        if (tens > highestTens && index >= 0) {
            digits = RIGHT_TENS.charAt(index) + digits.substring(1);
        }
        return digits;
    }

    /**
     * @return true when the date (dd/MM/yyyy) is before now
     */
    public static boolean checkIfDatePassed(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        return format.parse(date).before(new Date());
    }
}

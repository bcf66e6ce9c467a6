package com.renrolia.mobbscan.service;

/**
 * Validates Spanish personal numbers by their check letter: a DNI (eight digits and a letter) or
 * an NIE (X, Y or Z, seven digits and a letter; X, Y and Z count as 0, 1 and 2), and the NIF of
 * Spaniards without DNI (K, L or M and seven digits, whose letter is that of the seven digits).
 */
public class PersonalNumberValidationService {

    private static final String CHECK_LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";

    /**
     * @return the check letter of a personal number without it, or 0 when it has no valid form
     */
    public static char checkLetter(String number) {
        if (number == null || !number.matches("[0-9]{8}|[XYZKLM][0-9]{7}")) {
            return 0;
        }
        char first = number.charAt(0);
        String digits = "XYZ".indexOf(first) >= 0 ? "XYZ".indexOf(first) + number.substring(1)
                : "KLM".indexOf(first) >= 0 ? number.substring(1) : number;
        return CHECK_LETTERS.charAt(Integer.parseInt(digits) % 23);
    }

    public boolean personalNumberIsValid(String personalNumber) {
        return personalNumber != null && personalNumber.length() == 9
                && checkLetter(personalNumber.substring(0, 8)) == personalNumber.charAt(8);
    }
}

package com.renrolia.mobbscan.service.esp;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.service.PersonalNumberValidationService;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringCorrections;

/**
 * Corrections of the Spanish personal numbers (DNI, NIE) read by OCR.
 */
public final class PersonalNumberCorrections {

    private static final Logger LOG = LoggerFactory.getLogger(PersonalNumberCorrections.class);

    private static final PersonalNumberValidationService VALIDATION = new PersonalNumberValidationService();

    private PersonalNumberCorrections() {
    }

    /**
     * Sets a personal number read in a line on the helper, with its check: VALID when the check
     * letter is right.
     *
     * @param number      the number without its check letter
     * @param checkLetter the check letter as read
     * @param line        the line the number was read in
     * @param correct     when true the characters OCR misreads are corrected first: letters taken
     *                    for digits in the digits, a digit taken for the check letter, and a first
     *                    character that is no NIE letter made a digit
     * @return true when the number is valid
     */
    public static boolean validateNIF(IDDocumentHelper helper, String number, String checkLetter, String line,
                                      boolean correct) {
        if (correct) {
            String first = number.substring(0, 1);
            if ("XYZKLM".indexOf(first.charAt(0)) < 0) {
                first = StringCorrections.replaceLetterByNumber(first);
            }
            number = first + StringCorrections.replaceLetterByNumber(number.substring(1));
            checkLetter = StringCorrections.replaceNumberByLetter(checkLetter);
        }
        String personalNumber = number + checkLetter;
        boolean valid = VALIDATION.personalNumberIsValid(personalNumber);
        if (!valid) {
            LOG.debug("Personal number " + personalNumber + " of line " + line + " fails its check letter");
        }
        helper.setPersonalNumber(personalNumber);
        helper.setValidationPersonalNumber(valid ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID);
        return valid;
    }
}

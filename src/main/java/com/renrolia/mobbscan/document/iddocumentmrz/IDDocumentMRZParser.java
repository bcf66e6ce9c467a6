package com.renrolia.mobbscan.document.iddocumentmrz;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.IDDocumentMRZTD1Parser;
import com.renrolia.mobbscan.tools.StringCorrections;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an MRZ of any ICAO 9303 format from OCR lines: TD1 (three lines of 30 characters, read as
 * the TD1 parser does), TD2 (two lines of 36) or TD3 (two lines of 44, passports). Only lines of
 * MRZ characters count (blanks dropped); the last one's length tells the format, and a line a few
 * fillers short is evened at its end. Digits misread in names and codes, and letters misread in
 * numbers, dates and check digits, are put right. The helper gets the fields and their checks,
 * and an IDDocumentMRZ inside it the format.
 */
public class IDDocumentMRZParser extends IDDocumentMRZTD1Parser {

    @Override
    public void parse(List<String> lines, IDDocument document) {
        IDDocumentHelper helper = (IDDocumentHelper) document;
        List<String> mrz = new ArrayList<>();
        for (String line : lines) {
            String clean = line.replaceAll("\\s", "").toUpperCase();
            if (clean.matches("[A-Z0-9<]{28,46}")) {
                mrz.add(clean);
            }
        }
        int width = mrz.isEmpty() ? 0 : mrz.get(mrz.size() - 1).length() > 40 ? 44 : 36;
        if (mrz.size() < 2 || mrz.get(mrz.size() - 1).length() <= 33) {
            super.parse(mrz, helper);
            setFormat(helper, helper.getMrz() != null ? "TD1" : null);
            return;
        }
        String line1 = addFillerCharacters(new StringBuffer(mrz.get(mrz.size() - 2)), width).substring(0, width);
        String line2 = addFillerCharacters(new StringBuffer(mrz.get(mrz.size() - 1)), width).substring(0, width);
        helper.setDocumentCode(line1.substring(0, 2).replace("<", ""));
        helper.setIssuingState(StringCorrections.replaceNumberByLetter(line1.substring(2, 5)));
        helper.setValidationIssuingState(state(helper.getIssuingState().matches("[A-Z<]{3}")));
        parseLine3(helper, line1.substring(5));
        String number = line2.substring(0, 9);
        helper.setDocumentNumber(number.replace("<", ""));
        helper.setValidationMRZCheckDocumentNumber(state(controlDigitIsCorrect(number, line2.substring(9, 10))));
        helper.setNationality(StringCorrections.replaceNumberByLetter(line2.substring(10, 13)));
        helper.setValidationNationality(state(helper.getNationality().matches("[A-Z<]{3}")));
        String birth = StringCorrections.replaceLetterByNumber(line2.substring(13, 19));
        helper.setValidationMRZCheckDateOfBirth(state(controlDigitIsCorrect(birth, line2.substring(19, 20))));
        helper.setDateOfBirth(date(birth, true));
        helper.setGender(line2.substring(20, 21).replace('<', 'X'));
        helper.setValidationGender(state(helper.getGender().matches("[MFX]")));
        String expiry = StringCorrections.replaceLetterByNumber(line2.substring(21, 27));
        helper.setValidationMRZCheckDateOfExpiry(state(controlDigitIsCorrect(expiry, line2.substring(27, 28))));
        helper.setDateOfExpiry(date(expiry, false));
        String optional = line2.substring(28, width - 1);
        if (width == 44) {
            helper.setPersonalNumber(optional.substring(0, 14).replace("<", ""));
            helper.setValidationMRZCheckPersonalNumber(state(optional.charAt(14) == '<' && optional.matches("<+")
                    || controlDigitIsCorrect(optional.substring(0, 14), optional.substring(14))));
        } else {
            helper.setMrzOptionalDataElementsLowerLine(optional.replace("<", " ").trim());
        }
        helper.setValidationMRZCheckComposite(state(controlDigitIsCorrect(line2.substring(0, 10) + birth
                + line2.charAt(19) + expiry + line2.substring(27, width - 1), line2.substring(width - 1))));
        validateMRZ(helper);
        helper.setMrz(line1 + line2);
        setFormat(helper, width == 44 ? "TD3" : "TD2");
    }

    /**
     * @return false: documents of any kind have letters in their numbers
     */
    @Override
    protected boolean isDocumentNumberNumeric() {
        return false;
    }

    private static void setFormat(IDDocumentHelper helper, String format) {
        if (helper.getDocument() instanceof IDDocumentMRZ) {
            ((IDDocumentMRZ) helper.getDocument()).setIcaoDocumentType(format);
        }
    }

    /**
     * @return YYMMDD as dd/MM/yyyy (a birth year not in the future, an expiry year of this
     *         century), or null when it is no date
     */
    private static String date(String yyMMdd, boolean birth) {
        if (!yyMMdd.matches("\\d{6}")) {
            return null;
        }
        String year = yyMMdd.substring(0, 2);
        String date = yyMMdd.substring(4, 6) + "/" + yyMMdd.substring(2, 4) + "/"
                + (birth ? StringCorrections.completeYearDigitsOfBirth(year) : "20" + year);
        return StringCorrections.isDateValidFormat(date, "dd/MM/yyyy") ? date : null;
    }

    private static MobbScanValidationState state(boolean valid) {
        return valid ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID;
    }
}

package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.tools.StringCorrections;
import com.renrolia.mobbscan.tools.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parser of a TD1 machine readable zone (ICAO 9303 part 5): three lines of 30 characters.
 * Line 1: document code, issuing state, document number and its check digit, optional data.
 * Line 2: date of birth and check digit, sex, date of expiry and check digit, nationality,
 * optional data, composite check digit. Line 3: surnames, "&lt;&lt;", given names.
 * The fields are set on the helper with their checks, then the MRZ is composed again from them
 * (with the corrections the hooks made) and set as the helper's MRZ. Subclasses adapt a
 * document through the hooks: the optional data of lines 1 and 2, line 3 and the validation.
 */
public class IDDocumentMRZTD1Parser extends IDDocumentParser {

    protected static final int LINE_LENGTH = 30;
    private static final String VALUES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int[] WEIGHTS = {7, 3, 1};

    /**
     * Reads the last three lines of 28 characters or more (blanks removed) as the MRZ. With fewer
     * the MRZ is NOT_VALID and nothing else is set.
     */
    @Override
    public void parse(List<String> lines, IDDocument document) {
        IDDocumentHelper helper = (IDDocumentHelper) document;
        List<String> mrz = new ArrayList<>();
        for (String line : lines) {
            String clean = line.replaceAll("\\s", "").toUpperCase();
            if (clean.length() >= LINE_LENGTH - 2) {
                StringBuffer padded = new StringBuffer(clean);
                addFillerCharacters(padded, LINE_LENGTH);
                mrz.add(padded.substring(0, LINE_LENGTH));
            }
        }
        if (mrz.size() < 3) {
            helper.setValidationMRZ(MobbScanValidationState.NOT_VALID);
            return;
        }
        mrz = mrz.subList(mrz.size() - 3, mrz.size());
        helper.setMrzLine1(mrz.get(0));
        helper.setMrzLine2(mrz.get(1));
        helper.setMrzLine3(mrz.get(2));
        parseLine1(helper, mrz.get(0));
        parseLine2(helper, mrz.get(0), mrz.get(1));
        parseLine3(helper, mrz.get(2));
        validateMRZ(helper);
        String line1 = composeMRZLine1(helper);
        helper.setMrz(line1 + composeMRZLine2(helper, line1) + composeLine3(helper));
    }

    private void parseLine1(IDDocumentHelper helper, String line) {
        helper.setDocumentCode(line.substring(0, 2).replace("<", ""));
        helper.setIssuingState(StringCorrections.replaceNumberByLetter(line.substring(2, 5)));
        helper.setValidationIssuingState(state(helper.getIssuingState().matches("[A-Z<]{3}")));
        String number = line.substring(5, 14).replace("<", "");
        helper.setDocumentNumber(isDocumentNumberNumeric() ? StringCorrections.replaceLetterByNumber(number) : number);
        helper.setValidationMRZCheckDocumentNumber(state(controlDigitIsCorrect(line.substring(5, 14), line.substring(14, 15))));
        parseOptionalDataElementsInLine1(helper, line);
    }

    private void parseLine2(IDDocumentHelper helper, String line1, String line) {
        String birth = StringCorrections.replaceLetterByNumber(line.substring(0, 6));
        helper.setValidationMRZCheckDateOfBirth(state(controlDigitIsCorrect(birth, line.substring(6, 7))));
        helper.setDateOfBirth(formatDate(birth, StringCorrections.completeYearDigitsOfBirth(birth.substring(0, 2))));
        helper.setValidationDateOfBirth(state(helper.getDateOfBirth() != null));
        String gender = line.substring(7, 8).replace('<', 'X');
        helper.setGender(gender);
        helper.setValidationGender(state(gender.matches("[MFX]")));
        String expiry = StringCorrections.replaceLetterByNumber(line.substring(8, 14));
        helper.setValidationMRZCheckDateOfExpiry(state(controlDigitIsCorrect(expiry, line.substring(14, 15))));
        helper.setDateOfExpiry(formatDate(expiry, "20" + expiry.substring(0, 2)));
        helper.setValidationDateOfExpiry(state(helper.getDateOfExpiry() != null));
        if (helper.getDateOfExpiry() != null) {
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            helper.setValidationDocumentNotExpired(state(("20" + expiry).compareTo(today) >= 0));
        }
        helper.setNationality(StringCorrections.replaceNumberByLetter(line.substring(15, 18)));
        helper.setValidationNationality(state(helper.getNationality().matches("[A-Z<]{3}")));
        parseOptionalDataElementsInLine2(helper, line);
        String composite = line1.substring(5, 30) + birth + line.substring(6, 7) + expiry + line.substring(14, 15)
                + line.substring(18, 29);
        helper.setValidationMRZCheckComposite(state(controlDigitIsCorrect(composite, line.substring(29, 30))));
    }

    private static String formatDate(String yyMMdd, String year) {
        String date = yyMMdd.substring(4, 6) + "/" + yyMMdd.substring(2, 4) + "/" + year;
        return StringCorrections.isDateValidFormat(date, "dd/MM/yyyy") ? date : null;
    }

    private static MobbScanValidationState state(boolean valid) {
        return valid ? MobbScanValidationState.VALID : MobbScanValidationState.NOT_VALID;
    }

    /**
     * @return true when the document number holds only digits, so letters read in it are digits
     *         misread
     */
    protected boolean isDocumentNumberNumeric() {
        return true;
    }

    /**
     * Reads the optional data of line 1 (columns 16 to 30).
     */
    protected void parseOptionalDataElementsInLine1(IDDocumentHelper helper, String line) {
        helper.setMrzOptionalDataElementsUpplerLine(line.substring(15).replace("<", " ").trim());
    }

    /**
     * Reads the optional data of line 2 (columns 19 to 29).
     */
    protected void parseOptionalDataElementsInLine2(IDDocumentHelper helper, String line) {
        helper.setMrzOptionalDataElementsLowerLine(line.substring(18, 29).replace("<", " ").trim());
    }

    /**
     * Reads the names: the surnames before "&lt;&lt;" (the first two words being the first and
     * second surname) and the given names after it.
     */
    protected void parseLine3(IDDocumentHelper helper, String line) {
        helper.setNameTruncated(line.lastIndexOf("<") != line.length() - 1);
        String[] surnameAndName = line.split("<<", 2);
        String surname = StringCorrections.replaceNumberByLetter(surnameAndName[0].replace("<", " ").trim());
        String[] surnames = surname.split(" ", 2);
        helper.setSurname(surname);
        helper.setFirstSurname(surnames[0]);
        helper.setSecondSurname(surnames.length > 1 ? surnames[1] : null);
        if (surnameAndName.length > 1) {
            helper.setName(StringCorrections.replaceNumberByLetter(surnameAndName[1].replace("<", " ").trim()));
        }
    }

    /**
     * Sets the MRZ VALID when every check digit and the issuing state, nationality and sex are
     * VALID, else NOT_VALID.
     */
    public void validateMRZ(IDDocumentHelper helper) {
        boolean valid = helper.getValidationMRZCheckDocumentNumber() == MobbScanValidationState.VALID
                && helper.getValidationMRZCheckDateOfBirth() == MobbScanValidationState.VALID
                && helper.getValidationMRZCheckDateOfExpiry() == MobbScanValidationState.VALID
                && helper.getValidationMRZCheckComposite() == MobbScanValidationState.VALID
                && helper.getValidationIssuingState() == MobbScanValidationState.VALID
                && helper.getValidationNationality() == MobbScanValidationState.VALID
                && helper.getValidationGender() == MobbScanValidationState.VALID;
        helper.setValidationMRZ(state(valid));
    }

    private String composeMRZLine1(IDDocumentHelper helper) {
        StringBuffer line = new StringBuffer(helper.getDocumentCode());
        addFillerCharacters(line, 2);
        line.append(helper.getIssuingState());
        StringBuffer number = new StringBuffer(helper.getDocumentNumber());
        addFillerCharacters(number, 9);
        line.append(number).append(checkDigit(number.toString()));
        composeOptionalDataElementsInLine1(helper, helper.getMrzLine1(), line);
        addFillerCharacters(line, LINE_LENGTH);
        return line.substring(0, LINE_LENGTH);
    }

    private String composeMRZLine2(IDDocumentHelper helper, String line1) {
        String birth = toMRZDate(helper.getDateOfBirth(), helper.getMrzLine2().substring(0, 6));
        String expiry = toMRZDate(helper.getDateOfExpiry(), helper.getMrzLine2().substring(8, 14));
        StringBuffer line = new StringBuffer(birth).append(checkDigit(birth))
                .append(helper.getGender().replace('X', '<')).append(expiry).append(checkDigit(expiry))
                .append(helper.getNationality());
        composeOptionalDataElementsInLine2(helper, helper.getMrzLine2(), line);
        addFillerCharacters(line, LINE_LENGTH - 1);
        line.setLength(LINE_LENGTH - 1);
        line.append(checkDigit(line1.substring(5) + line.substring(0, 7) + line.substring(8, 15) + line.substring(18)));
        return line.toString();
    }

    private String composeLine3(IDDocumentHelper helper) {
        composeMRZLine3(helper);
        return helper.getMrzLine3();
    }

    private static String toMRZDate(String date, String read) {
        return date == null ? read : date.substring(8, 10) + date.substring(3, 5) + date.substring(0, 2);
    }

    /**
     * Appends the optional data of line 1 to the line being composed.
     *
     * @param mrzLine1Line the line 1 as read
     */
    protected void composeOptionalDataElementsInLine1(IDDocumentHelper helper, String mrzLine1Line, StringBuffer mrzLine) {
        if (helper.getMrzOptionalDataElementsUpplerLine() != null) {
            mrzLine.append(helper.getMrzOptionalDataElementsUpplerLine().replace(" ", "<"));
        }
    }

    /**
     * Appends the optional data of line 2 to the line being composed.
     *
     * @param mrzLine2Line the line 2 as read
     */
    protected void composeOptionalDataElementsInLine2(IDDocumentHelper helper, String mrzLine2Line, StringBuffer mrzLine) {
        if (helper.getMrzOptionalDataElementsLowerLine() != null) {
            mrzLine.append(helper.getMrzOptionalDataElementsLowerLine().replace(" ", "<"));
        }
    }

    /**
     * Composes line 3 from the surname and name (accents removed, blanks as fillers, 30
     * characters) and sets it on the helper.
     */
    protected void composeMRZLine3(IDDocumentHelper helper) {
        String names = (StringUtils.isEmpty(helper.getSurname()) ? "" : helper.getSurname()) + "<<"
                + (StringUtils.isEmpty(helper.getName()) ? "" : helper.getName());
        StringBuffer line = new StringBuffer(StringCorrections.removeAccents(names.replace(' ', '<'), helper.getNationality()));
        addFillerCharacters(line, LINE_LENGTH);
        helper.setMrzLine3(line.substring(0, LINE_LENGTH));
    }

    /**
     * @return true when the check digit (a misread letter is taken for its digit) is the one of
     *         the value
     */
    protected boolean controlDigitIsCorrect(String value, String checkDigit) {
        return checkDigit(value) == StringCorrections.replaceLetterByNumber(checkDigit).charAt(0);
    }

    /**
     * @return the ICAO 9303 check digit of a value: each character's value (digits, A = 10 to
     *         Z = 35, filler 0) weighted 7, 3, 1 in turn, summed, modulo 10
     */
    protected static char checkDigit(String value) {
        int sum = 0;
        for (int i = 0; i < value.length(); i++) {
            sum += Math.max(0, VALUES.indexOf(value.charAt(i))) * WEIGHTS[i % 3];
        }
        return (char) ('0' + sum % 10);
    }

    /**
     * Appends fillers ('&lt;') to the text up to the length.
     */
    protected StringBuffer addFillerCharacters(StringBuffer text, int length) {
        while (text.length() < length) {
            text.append('<');
        }
        return text;
    }
}

/*
 * Holds what scanning reads from an identity document: the personal fields as text, the raw MRZ,
 * the document type, the state of each validation and the numeric scores. It has no logic of its
 * own. Parsers write into it through the setters and callers read the results back through the
 * getters. IDDocumentHelper extends it, and the TD1 MRZ parser casts the document it receives to
 * that helper, so the values it reads are stored on the helper itself, not on the document the
 * helper wraps. Each setter overwrites its field as given, so a validation state holds whatever
 * was written to it last.
 */
package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanValidationState;

/**
 * Identity document with the information extracted from it: the fields read, the data of its MRZ
 * and visual zone, and the state of each validation. A validation not made is NOT_CHECKED and a
 * score not computed is -1.
 */
public class IDDocument {

    private String name;
    private String surname;
    /**
     * The TD1 parser splits the surname at its first blank. "GARCIA LOPEZ" gives "GARCIA" here and
     * "LOPEZ" in secondSurname, and "DE LA CRUZ" gives "DE" and "LA CRUZ". A one-word surname
     * leaves secondSurname null.
     */
    private String firstSurname;
    private String secondSurname;
    private String backName;
    private String backSurname;
    /**
     * Dates are held as "dd/MM/yyyy" text. The TD1 parser builds them from the MRZ's yyMMdd form
     * and stores null when the result is not a valid date; the matching date validation is then
     * NOT_VALID.
     */
    private String dateOfBirth;
    /**
     * For the expiry the parser always uses the century 20, so MRZ "300115" becomes "15/01/2030".
     * The date of birth gets its century from a StringCorrections call instead.
     */
    private String dateOfExpiry;
    private String dateOfIssuing;
    private String documentNumber;
    private String personalNumber;
    /**
     * Holds "M", "F" or "X" when valid. A filler '<' read in the MRZ is stored as "X", and
     * composing the MRZ again turns "X" back into '<'.
     */
    private String gender;
    /**
     * Nationality and issuingState are three MRZ characters with digits replaced by letters and
     * fillers kept. They count as valid when they match [A-Z<]{3}.
     */
    private String nationality;
    private String issuingState;
    /**
     * The TD1 parser stores here the three 30-character lines it composes again from the parsed
     * fields, joined with no separator, so a complete value is 90 characters. It can differ from
     * the lines as read, because check digits are computed again and accents are removed from the
     * names.
     */
    private String mrz;
    private MobbScanDocumentType documentType;
    private MRZData mrzData;
    private VIZData vizData;
    /**
     * This flag and its index are separate from the helper's nameTruncated flag, which is the one
     * the TD1 parser writes. The index is 0 until a caller sets it.
     */
    private boolean mrzSurnameTruncated;
    private int mrzSurnameTrunctadedIndex;
    /**
     * A parser that returns early leaves most of these states untouched. When the TD1 parser finds
     * fewer than three MRZ lines, it sets only validationMRZ to NOT_VALID. Readers must therefore
     * not take NOT_CHECKED as a pass.
     */
    private MobbScanValidationState validationBackAppearance = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationBackNotPhotocopy = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationBothSidesMatch = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDateOfBirth = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDateOfExpiry = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDateOfIssuing = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDatesRelationship = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDocument = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDocumentContent = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDocumentForensics = MobbScanValidationState.NOT_CHECKED;
    /**
     * The TD1 parser sets this only when the expiry date parsed. It compares "20" + yyMMdd with
     * today as yyyyMMdd, as text. Equal-length digit strings sort in date order, and an expiry
     * equal to today counts as not expired.
     */
    private MobbScanValidationState validationDocumentNotExpired = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDocumentNumber = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDocumentNumberFormat = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationFrontAppearance = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationFrontNotPhotocopy = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationGender = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationIssuingState = MobbScanValidationState.NOT_CHECKED;
    /**
     * The TD1 parser sets this VALID only when seven states are all VALID: the four MRZ check
     * digits (document number, birth, expiry and composite) plus issuing state, nationality and
     * gender. The date-format and not-expired states take no part.
     */
    private MobbScanValidationState validationMRZ = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationMRZCheckComposite = MobbScanValidationState.NOT_CHECKED;
    /**
     * Each check-digit state compares the ICAO digit of the field with the digit read, after a
     * letter read in the digit's place is taken for a digit. The ICAO digit weights the characters
     * 7, 3, 1 in turn, counts A as 10 through Z as 35 and a filler as 0, and takes the sum modulo
     * 10. For "AB12": 10*7 + 11*3 + 1*1 + 2*7 = 118, so the digit is 8.
     */
    private MobbScanValidationState validationMRZCheckDateOfBirth = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationMRZCheckDateOfExpiry = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationMRZCheckDocumentNumber = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationMRZCheckPersonalNumber = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationMRZNameSurnameSeparator = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationMRZSurnameSeparator = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationNameNotEmpty = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationNationality = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationNotSpecimen = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationPersonalNumber = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationPersonalNumberFormat = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationSex = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationSurnameNotEmpty = MobbScanValidationState.NOT_CHECKED;
    /**
     * A score of -1 must be read as absent, not as a low result, whenever it is compared with a
     * threshold.
     */
    private float validationBackAppearanceScore = -1;
    private float validationBackPhotocopyScore = -1;
    private float validationFaceLaserMarkScore = -1;
    private float validationFrontAppearanceScore = -1;
    private float validationFrontPhotocopyScore = -1;
    /**
     * Held as a double, unlike the float scores above, so its accessors take and return double.
     */
    private double validationFacialMatchingScore = -1;

    public String getName() {
        return name;
    }

    /**
     * Stores the value as given, with no trimming, no null check and no update of the related
     * validation state. Callers keep that state in step themselves, as the TD1 parser does by
     * setting each field and then its flag.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getFirstSurname() {
        return firstSurname;
    }

    public void setFirstSurname(String firstSurname) {
        this.firstSurname = firstSurname;
    }

    public String getSecondSurname() {
        return secondSurname;
    }

    public void setSecondSurname(String secondSurname) {
        this.secondSurname = secondSurname;
    }

    public String getBackName() {
        return backName;
    }

    public void setBackName(String backName) {
        this.backName = backName;
    }

    public String getBackSurname() {
        return backSurname;
    }

    public void setBackSurname(String backSurname) {
        this.backSurname = backSurname;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getDateOfIssuing() {
        return dateOfIssuing;
    }

    public void setDateOfIssuing(String dateOfIssuing) {
        this.dateOfIssuing = dateOfIssuing;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getIssuingState() {
        return issuingState;
    }

    public void setIssuingState(String issuingState) {
        this.issuingState = issuingState;
    }

    public String getMrz() {
        return mrz;
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public MobbScanDocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(MobbScanDocumentType documentType) {
        this.documentType = documentType;
    }

    public MRZData getMrzData() {
        return mrzData;
    }

    public void setMrzData(MRZData mrzData) {
        this.mrzData = mrzData;
    }

    public VIZData getVizData() {
        return vizData;
    }

    public void setVizData(VIZData vizData) {
        this.vizData = vizData;
    }

    public boolean isMrzSurnameTruncated() {
        return mrzSurnameTruncated;
    }

    public void setMrzSurnameTruncated(boolean mrzSurnameTruncated) {
        this.mrzSurnameTruncated = mrzSurnameTruncated;
    }

    public int getMrzSurnameTrunctadedIndex() {
        return mrzSurnameTrunctadedIndex;
    }

    public void setMrzSurnameTrunctadedIndex(int mrzSurnameTrunctadedIndex) {
        this.mrzSurnameTrunctadedIndex = mrzSurnameTrunctadedIndex;
    }

    public MobbScanValidationState getValidationBackAppearance() {
        return validationBackAppearance;
    }

    public void setValidationBackAppearance(MobbScanValidationState validationBackAppearance) {
        this.validationBackAppearance = validationBackAppearance;
    }

    public MobbScanValidationState getValidationBackNotPhotocopy() {
        return validationBackNotPhotocopy;
    }

    public void setValidationBackNotPhotocopy(MobbScanValidationState validationBackNotPhotocopy) {
        this.validationBackNotPhotocopy = validationBackNotPhotocopy;
    }

    public MobbScanValidationState getValidationBothSidesMatch() {
        return validationBothSidesMatch;
    }

    public void setValidationBothSidesMatch(MobbScanValidationState validationBothSidesMatch) {
        this.validationBothSidesMatch = validationBothSidesMatch;
    }

    public MobbScanValidationState getValidationDateOfBirth() {
        return validationDateOfBirth;
    }

    public void setValidationDateOfBirth(MobbScanValidationState validationDateOfBirth) {
        this.validationDateOfBirth = validationDateOfBirth;
    }

    public MobbScanValidationState getValidationDateOfExpiry() {
        return validationDateOfExpiry;
    }

    public void setValidationDateOfExpiry(MobbScanValidationState validationDateOfExpiry) {
        this.validationDateOfExpiry = validationDateOfExpiry;
    }

    public MobbScanValidationState getValidationDateOfIssuing() {
        return validationDateOfIssuing;
    }

    public void setValidationDateOfIssuing(MobbScanValidationState validationDateOfIssuing) {
        this.validationDateOfIssuing = validationDateOfIssuing;
    }

    public MobbScanValidationState getValidationDatesRelationship() {
        return validationDatesRelationship;
    }

    public void setValidationDatesRelationship(MobbScanValidationState validationDatesRelationship) {
        this.validationDatesRelationship = validationDatesRelationship;
    }

    public MobbScanValidationState getValidationDocument() {
        return validationDocument;
    }

    public void setValidationDocument(MobbScanValidationState validationDocument) {
        this.validationDocument = validationDocument;
    }

    public MobbScanValidationState getValidationDocumentContent() {
        return validationDocumentContent;
    }

    public void setValidationDocumentContent(MobbScanValidationState validationDocumentContent) {
        this.validationDocumentContent = validationDocumentContent;
    }

    public MobbScanValidationState getValidationDocumentForensics() {
        return validationDocumentForensics;
    }

    public void setValidationDocumentForensics(MobbScanValidationState validationDocumentForensics) {
        this.validationDocumentForensics = validationDocumentForensics;
    }

    /**
     * Stays NOT_CHECKED when the expiry date did not parse, even though validationDateOfExpiry is
     * then NOT_VALID.
     */
    public MobbScanValidationState getValidationDocumentNotExpired() {
        return validationDocumentNotExpired;
    }

    public void setValidationDocumentNotExpired(MobbScanValidationState validationDocumentNotExpired) {
        this.validationDocumentNotExpired = validationDocumentNotExpired;
    }

    public MobbScanValidationState getValidationDocumentNumber() {
        return validationDocumentNumber;
    }

    public void setValidationDocumentNumber(MobbScanValidationState validationDocumentNumber) {
        this.validationDocumentNumber = validationDocumentNumber;
    }

    public MobbScanValidationState getValidationDocumentNumberFormat() {
        return validationDocumentNumberFormat;
    }

    public void setValidationDocumentNumberFormat(MobbScanValidationState validationDocumentNumberFormat) {
        this.validationDocumentNumberFormat = validationDocumentNumberFormat;
    }

    public MobbScanValidationState getValidationFrontAppearance() {
        return validationFrontAppearance;
    }

    public void setValidationFrontAppearance(MobbScanValidationState validationFrontAppearance) {
        this.validationFrontAppearance = validationFrontAppearance;
    }

    public MobbScanValidationState getValidationFrontNotPhotocopy() {
        return validationFrontNotPhotocopy;
    }

    public void setValidationFrontNotPhotocopy(MobbScanValidationState validationFrontNotPhotocopy) {
        this.validationFrontNotPhotocopy = validationFrontNotPhotocopy;
    }

    public MobbScanValidationState getValidationGender() {
        return validationGender;
    }

    /**
     * A null passed here is stored as it is. validateMRZ compares with == VALID, so a null then
     * counts as a failed gender check and makes the MRZ NOT_VALID.
     */
    public void setValidationGender(MobbScanValidationState validationGender) {
        this.validationGender = validationGender;
    }

    public MobbScanValidationState getValidationIssuingState() {
        return validationIssuingState;
    }

    public void setValidationIssuingState(MobbScanValidationState validationIssuingState) {
        this.validationIssuingState = validationIssuingState;
    }

    /**
     * After a TD1 parse returns normally, this is NOT_VALID when fewer than three long lines were
     * found, and otherwise the outcome of validateMRZ.
     */
    public MobbScanValidationState getValidationMRZ() {
        return validationMRZ;
    }

    public void setValidationMRZ(MobbScanValidationState validationMRZ) {
        this.validationMRZ = validationMRZ;
    }

    public MobbScanValidationState getValidationMRZCheckComposite() {
        return validationMRZCheckComposite;
    }

    public void setValidationMRZCheckComposite(MobbScanValidationState validationMRZCheckComposite) {
        this.validationMRZCheckComposite = validationMRZCheckComposite;
    }

    /**
     * The birth check digit is tested on the six date characters after letters are turned into
     * digits, so a date read with an O in place of a 0 is checked as if it held the 0.
     */
    public MobbScanValidationState getValidationMRZCheckDateOfBirth() {
        return validationMRZCheckDateOfBirth;
    }

    public void setValidationMRZCheckDateOfBirth(MobbScanValidationState validationMRZCheckDateOfBirth) {
        this.validationMRZCheckDateOfBirth = validationMRZCheckDateOfBirth;
    }

    public MobbScanValidationState getValidationMRZCheckDateOfExpiry() {
        return validationMRZCheckDateOfExpiry;
    }

    public void setValidationMRZCheckDateOfExpiry(MobbScanValidationState validationMRZCheckDateOfExpiry) {
        this.validationMRZCheckDateOfExpiry = validationMRZCheckDateOfExpiry;
    }

    public MobbScanValidationState getValidationMRZCheckDocumentNumber() {
        return validationMRZCheckDocumentNumber;
    }

    public void setValidationMRZCheckDocumentNumber(MobbScanValidationState validationMRZCheckDocumentNumber) {
        this.validationMRZCheckDocumentNumber = validationMRZCheckDocumentNumber;
    }

    public MobbScanValidationState getValidationMRZCheckPersonalNumber() {
        return validationMRZCheckPersonalNumber;
    }

    public void setValidationMRZCheckPersonalNumber(MobbScanValidationState validationMRZCheckPersonalNumber) {
        this.validationMRZCheckPersonalNumber = validationMRZCheckPersonalNumber;
    }

    public MobbScanValidationState getValidationMRZNameSurnameSeparator() {
        return validationMRZNameSurnameSeparator;
    }

    public void setValidationMRZNameSurnameSeparator(MobbScanValidationState validationMRZNameSurnameSeparator) {
        this.validationMRZNameSurnameSeparator = validationMRZNameSurnameSeparator;
    }

    public MobbScanValidationState getValidationMRZSurnameSeparator() {
        return validationMRZSurnameSeparator;
    }

    public void setValidationMRZSurnameSeparator(MobbScanValidationState validationMRZSurnameSeparator) {
        this.validationMRZSurnameSeparator = validationMRZSurnameSeparator;
    }

    public MobbScanValidationState getValidationNameNotEmpty() {
        return validationNameNotEmpty;
    }

    public void setValidationNameNotEmpty(MobbScanValidationState validationNameNotEmpty) {
        this.validationNameNotEmpty = validationNameNotEmpty;
    }

    public MobbScanValidationState getValidationNationality() {
        return validationNationality;
    }

    public void setValidationNationality(MobbScanValidationState validationNationality) {
        this.validationNationality = validationNationality;
    }

    public MobbScanValidationState getValidationNotSpecimen() {
        return validationNotSpecimen;
    }

    public void setValidationNotSpecimen(MobbScanValidationState validationNotSpecimen) {
        this.validationNotSpecimen = validationNotSpecimen;
    }

    public MobbScanValidationState getValidationPersonalNumber() {
        return validationPersonalNumber;
    }

    public void setValidationPersonalNumber(MobbScanValidationState validationPersonalNumber) {
        this.validationPersonalNumber = validationPersonalNumber;
    }

    public MobbScanValidationState getValidationPersonalNumberFormat() {
        return validationPersonalNumberFormat;
    }

    public void setValidationPersonalNumberFormat(MobbScanValidationState validationPersonalNumberFormat) {
        this.validationPersonalNumberFormat = validationPersonalNumberFormat;
    }

    public MobbScanValidationState getValidationSex() {
        return validationSex;
    }

    public void setValidationSex(MobbScanValidationState validationSex) {
        this.validationSex = validationSex;
    }

    public MobbScanValidationState getValidationSurnameNotEmpty() {
        return validationSurnameNotEmpty;
    }

    public void setValidationSurnameNotEmpty(MobbScanValidationState validationSurnameNotEmpty) {
        this.validationSurnameNotEmpty = validationSurnameNotEmpty;
    }

    public float getValidationBackAppearanceScore() {
        return validationBackAppearanceScore;
    }

    public void setValidationBackAppearanceScore(float validationBackAppearanceScore) {
        this.validationBackAppearanceScore = validationBackAppearanceScore;
    }

    public float getValidationBackPhotocopyScore() {
        return validationBackPhotocopyScore;
    }

    public void setValidationBackPhotocopyScore(float validationBackPhotocopyScore) {
        this.validationBackPhotocopyScore = validationBackPhotocopyScore;
    }

    public float getValidationFaceLaserMarkScore() {
        return validationFaceLaserMarkScore;
    }

    public void setValidationFaceLaserMarkScore(float validationFaceLaserMarkScore) {
        this.validationFaceLaserMarkScore = validationFaceLaserMarkScore;
    }

    public float getValidationFrontAppearanceScore() {
        return validationFrontAppearanceScore;
    }

    public void setValidationFrontAppearanceScore(float validationFrontAppearanceScore) {
        this.validationFrontAppearanceScore = validationFrontAppearanceScore;
    }

    public float getValidationFrontPhotocopyScore() {
        return validationFrontPhotocopyScore;
    }

    public void setValidationFrontPhotocopyScore(float validationFrontPhotocopyScore) {
        this.validationFrontPhotocopyScore = validationFrontPhotocopyScore;
    }

    /**
     * Returns -1 until a caller sets a score, so a test for a facial match needs a non-negative
     * value before comparing it with a threshold.
     */
    public double getValidationFacialMatchingScore() {
        return validationFacialMatchingScore;
    }

    public void setValidationFacialMatchingScore(double validationFacialMatchingScore) {
        this.validationFacialMatchingScore = validationFacialMatchingScore;
    }
}

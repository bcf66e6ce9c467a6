/*
 * Keeps one IDNIDCard per instance and carries the Indonesian card's extra data beside what the
 * ResultIDCard parent handles: the four NIK region parts, zip code, original expiry text, the NIK
 * checks, and the personal text fields. Data arrives from a scanned IDDocument, which may be an
 * IDNIDCard or an IDDocumentHelper wrapping one, through the constructor or
 * fillDocumentWithFrontSide. The merge mostly fills only empty fields.
 * appendSpecificFields2JsonDocument and fillWithJSONObject write and read these extras under the
 * FIELD_ keys. fillExtraValidations then compares the date of birth with the date block inside the
 * personal number.
 */
package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.IDDocumentHelper;
import com.renrolia.mobbscan.document.idn.IDNIDCard;
import com.renrolia.mobbscan.service.BlackListService;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.tools.StringUtils;

import org.json.simple.JSONObject;

/**
 * All merging targets the document field, so every getDocument() call here reads or writes the
 * same IDNIDCard object.
 */
public class ResultIDNIDCard extends ResultIDCard {

    /**
     * The FIELD_ constants are the JSON keys used both when writing and when reading a result, so
     * changing one string changes the stored format in both directions at once.
     */
    public static final String FIELD_PROVINCE_NIK = "provinceNIK";
    public static final String FIELD_CITY_REGENCY_NIK = "cityRegencyNIK";
    public static final String FIELD_DISTRICT_NIK = "districtNIK";
    public static final String FIELD_VILLAGE_NIK = "villageNIK";
    public static final String FIELD_ZIP_CODE = "zipCode";
    public static final String FIELD_DATE_OF_EXPIRY_ORIGINAL = "dateOfExpiryOriginal";
    /**
     * Holds a validation state, not text: it is written as the state's toString() and read back
     * through MobbScanValidationState.getMobbScanValidationState.
     */
    public static final String FIELD_VALIDATION_ADDRESS = "validationAddressNIK";
    public static final String FIELD_VALIDATION_DATE_OF_BIRTH_WITH_NIK = "validationDateOfBirthWithNIK";
    public static final String FIELD_PLACE_OF_BIRTH = "placeOfBirth";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_VILLAGE = "village";
    public static final String FIELD_RELIGION = "religion";
    public static final String FIELD_DISTRICT = "district";
    public static final String FIELD_MARITAL_STATUS = "maritalStatus";
    public static final String FIELD_PROFESSION = "profession";
    public static final String FIELD_CITIZENSHIP = "citizenship";

    static final Logger LOG = LoggerFactory.getLogger(ResultIDNIDCard.class);
    /**
     * Created with the instance and never reassigned in this class, so getDocument() does not
     * return null here.
     */
    private IDNIDCard document = new IDNIDCard();

    /**
     * Constructor. Creates a new instance and copies information of given <code>idCard</code>
     * into its internal {@link IDDocument}. <code>side</code> is
     * used to identify the side of <code>idCard</code>.
     */
    public ResultIDNIDCard(IDDocument idCard, MobbScanDocumentSide side) {
        super();

        if (idCard != null) {
            // Only FRONT and BACK are handled; for any other side, as for a null idCard, the
            // document stays as the empty IDNIDCard created with the field.
            if (side == MobbScanDocumentSide.FRONT) {
                fillCommonFrontFields(idCard);
                // Runs before the explicit copies below. Those copies then overwrite personal
                // number, birth date and expiry even where this merge had only filled empty
                // values.
                fillDocumentWithFrontSide(idCard);
                getDocument().setPersonalNumber(idCard.getPersonalNumber());
                getDocument().setDateOfBirth(idCard.getDateOfBirth());
                getDocument().setDateOfExpiry(idCard.getDateOfExpiry());
                //At the first time, copy the information of any previous validation.

                getDocument().setValidationDocumentNotExpired(idCard.getValidationDocumentNotExpired());
                getDocument().setValidationDateOfBirth(idCard.getValidationDateOfBirth());
                getDocument().setValidationDateOfExpiry(idCard.getValidationDateOfExpiry());
                getDocument().setValidationFrontPhotocopyScore(idCard.getValidationFrontPhotocopyScore());
                getDocument().setValidationFrontNotPhotocopy(idCard.getValidationFrontNotPhotocopy());

                // The NIK-specific getters exist only on IDNIDCard, so the source is unwrapped
                // first. A plain IDDocument of another kind leaves all these extras empty.
                IDNIDCard aux = null;
                if (idCard instanceof IDDocumentHelper) {
                    // The wrapped document must be an IDNIDCard, or this cast throws
                    // ClassCastException.
                    aux = (IDNIDCard) ((IDDocumentHelper) idCard).getDocument();
                } else if (idCard instanceof IDNIDCard) {
                    aux = (IDNIDCard) idCard;
                }
                // Unlike the front-side merge, these copies are unconditional and may set nulls.
                // Zip code is not among them, so it comes only from the merge in
                // fillDocumentWithFrontSide.
                if (aux != null) {
                    getDocument().setProvinceNIK(aux.getProvinceNIK());
                    getDocument().setCityRegencyNIK(aux.getCityRegencyNIK());
                    getDocument().setDistrictNIK(aux.getDistrictNIK());
                    getDocument().setVillageNIK(aux.getVillageNIK());
                    getDocument().setDateOfExpiryOriginal(aux.getDateOfExpiryOriginal());
                    getDocument().setValidationAddressNIK(aux.getValidationAddressNIK());

                    getDocument().setPlaceOfBirth(aux.getPlaceOfBirth());
                    getDocument().setAddress(aux.getAddress());
                    getDocument().setDistrict(aux.getDistrict());
                    getDocument().setVillage(aux.getVillage());
                    getDocument().setReligion(aux.getReligion());
                    getDocument().setMaritalStatus(aux.getMaritalStatus());
                    getDocument().setProfession(aux.getProfession());
                    getDocument().setCitizenship(aux.getCitizenship());

                }
            } else if (side == MobbScanDocumentSide.BACK) {
                //At the first time, copy the information of any previous validation.
                getDocument().setValidationBackAppearance(idCard.getValidationBackAppearance());
                // The back side contributes only these two validation states; no text fields are
                // copied from it.
                getDocument().setValidationBackNotPhotocopy(idCard.getValidationBackNotPhotocopy());
            }
        }
    }

    /**
     * Leaves the parent's state to super() and the document as a fresh, empty IDNIDCard.
     */
    public ResultIDNIDCard() {
        super();
    }

    /**
     * The return type is narrowed from the parent's so callers get the NIK-specific accessors
     * without a cast.
     */
    @Override
    public IDNIDCard getDocument() {
        return document;
    }

    @Override
    public void appendSpecificFields2JsonDocument(JSONObject aDocument) {
        aDocument.put(FIELD_PROVINCE_NIK, getDocument().getProvinceNIK());
        aDocument.put(FIELD_CITY_REGENCY_NIK, getDocument().getCityRegencyNIK());
        aDocument.put(FIELD_DISTRICT_NIK, getDocument().getDistrictNIK());
        aDocument.put(FIELD_VILLAGE_NIK, getDocument().getVillageNIK());
        aDocument.put(FIELD_ZIP_CODE, getDocument().getZipCode());
        aDocument.put(FIELD_DATE_OF_EXPIRY_ORIGINAL, getDocument().getDateOfExpiryOriginal());
        // toString() is called on both validation states, so they must be non-null when a result
        // is serialised. The text form is what getMobbScanValidationState parses when reading
        // back.
        aDocument.put(FIELD_VALIDATION_ADDRESS, getDocument().getValidationAddressNIK().toString());
        aDocument.put(FIELD_VALIDATION_DATE_OF_BIRTH_WITH_NIK, getDocument().getValidationDateOfBirthWithNIK().toString());

        aDocument.put(FIELD_PLACE_OF_BIRTH, getDocument().getPlaceOfBirth());
        aDocument.put(FIELD_ADDRESS, getDocument().getAddress());
        aDocument.put(FIELD_VILLAGE, getDocument().getVillage());
        aDocument.put(FIELD_RELIGION, getDocument().getReligion());
        aDocument.put(FIELD_DISTRICT, getDocument().getDistrict());
        aDocument.put(FIELD_MARITAL_STATUS, getDocument().getMaritalStatus());
        aDocument.put(FIELD_PROFESSION, getDocument().getProfession());
        aDocument.put(FIELD_CITIZENSHIP, getDocument().getCitizenship());
    }

    /**
     * Writes the parsed values into the passed idCard, or into the document it wraps, not into
     * this result's own document.
     */
    @Override
    public void fillWithJSONObject(JSONObject aDocument, IDDocument idCard) {
        // The object returned by the parent's parser is where the FIELD_ keys are looked up. A key
        // that is absent gives null, and the field is set to null.
        JSONObject aux = fillCommonBackFieldsWithJSONObject(idCard, aDocument);
        IDNIDCard doc;
        if (idCard instanceof IDDocumentHelper) {
            // As in the constructor, the wrapped document must be an IDNIDCard for this cast to
            // succeed.
            doc = (IDNIDCard) ((IDDocumentHelper) idCard).getDocument();

        } else if (idCard instanceof IDNIDCard) {
            doc = (IDNIDCard) idCard;
        } else {
            doc = null;
        }
        if (doc != null) {
            doc.setProvinceNIK((String) aux.get(FIELD_PROVINCE_NIK));
            doc.setCityRegencyNIK((String) aux.get(FIELD_CITY_REGENCY_NIK));
            doc.setDistrictNIK((String) aux.get(FIELD_DISTRICT_NIK));
            doc.setVillageNIK((String) aux.get(FIELD_VILLAGE_NIK));
            doc.setZipCode((String) aux.get(FIELD_ZIP_CODE));
            doc.setDateOfExpiryOriginal((String) aux.get(FIELD_DATE_OF_EXPIRY_ORIGINAL));
            // The stored string is converted back into a state. This is the reverse of the
            // toString() used in appendSpecificFields2JsonDocument.
            doc.setValidationAddressNIK(MobbScanValidationState.getMobbScanValidationState((String) aux.get(FIELD_VALIDATION_ADDRESS)));
            doc.setValidationDateOfBirthWithNIK(MobbScanValidationState.getMobbScanValidationState((String) aux.get(FIELD_VALIDATION_DATE_OF_BIRTH_WITH_NIK)));
            doc.setPlaceOfBirth((String) aux.get(FIELD_PLACE_OF_BIRTH));
            doc.setAddress((String) aux.get(FIELD_ADDRESS));
            doc.setVillage((String) aux.get(FIELD_VILLAGE));
            doc.setDistrict((String) aux.get(FIELD_DISTRICT));
            doc.setReligion((String) aux.get(FIELD_RELIGION));
            doc.setMaritalStatus((String) aux.get(FIELD_MARITAL_STATUS));
            doc.setProfession((String) aux.get(FIELD_PROFESSION));
            doc.setCitizenship((String) aux.get(FIELD_CITIZENSHIP));
        }
    }

    @Override
    public void fillDocumentWithFrontSide(IDDocument documentFront) {
        // The parent merge runs first. The block below then applies this card's own rules to the
        // same document.
        super.fillDocumentWithFrontSide(documentFront);

        //Copy specific fields of Indonesian id card.
        IDNIDCard doc;
        if (documentFront instanceof IDNIDCard) {
            doc = (IDNIDCard) documentFront;
        } else {
            if (documentFront instanceof IDDocumentHelper) {
                // The base-level values are read from the helper's own getters and written into
                // the wrapped document. This changes the caller's wrapped object before it is
                // merged here.
                doc = (IDNIDCard) ((IDDocumentHelper) documentFront).getDocument();

                //Copy also fields that are in the previous level
                doc.setName(documentFront.getName());
                doc.setPersonalNumber(documentFront.getPersonalNumber());
                doc.setDateOfBirth(documentFront.getDateOfBirth());
                doc.setDateOfExpiry(documentFront.getDateOfExpiry());
                doc.setGender(documentFront.getGender());
                doc.setValidationDateOfBirth(documentFront.getValidationDateOfBirth());
                doc.setValidationDateOfExpiry(documentFront.getValidationDateOfExpiry());
                doc.setValidationDocumentNotExpired(documentFront.getValidationDocumentNotExpired());
            } else {
                doc = null;
            }
        }

        // When the source is neither an IDNIDCard nor a helper, only the parent merge has taken
        // effect.
        if (doc != null) {
            LOG.debug("Filling document with front side information.");

            //Text fields are copied only if the current one is empty and the received one has some value.
            if (frontNameIsBetter(getDocument().getName(), doc.getName())) {
                getDocument().setName(doc.getName());
            }
            if (isEmpty(getDocument().getPersonalNumber()) && !isEmpty(doc.getPersonalNumber())) {
                getDocument().setPersonalNumber(doc.getPersonalNumber());
            }
            if (isEmpty(getDocument().getDateOfBirth()) && !isEmpty(doc.getDateOfBirth())) {
                getDocument().setDateOfBirth(doc.getDateOfBirth());
            }
            if (isEmpty(getDocument().getDateOfExpiry()) && !isEmpty(doc.getDateOfExpiry())) {
                getDocument().setDateOfExpiry(doc.getDateOfExpiry());
            }
            if (isEmpty(getDocument().getGender()) && !isEmpty(doc.getGender())) {
                getDocument().setGender(doc.getGender());
            }
            // A validation state is replaced whenever it differs, so the incoming value always
            // wins. The current value must be non-null because equals is called on it.
            if (!(getDocument().getValidationDateOfBirth().equals(doc.getValidationDateOfBirth()))) {
                getDocument().setValidationDateOfBirth(doc.getValidationDateOfBirth());
            }
            if (!(getDocument().getValidationDateOfExpiry().equals(doc.getValidationDateOfExpiry()))) {
                getDocument().setValidationDateOfExpiry(doc.getValidationDateOfExpiry());
            }
            if (!(getDocument().getValidationDocumentNotExpired().equals(doc.getValidationDocumentNotExpired()))) {
                getDocument().setValidationDocumentNotExpired(doc.getValidationDocumentNotExpired());
            }

            if (StringUtils.isEmpty(getDocument().getProvinceNIK()) && !StringUtils.isEmpty(doc.getProvinceNIK())) {
                getDocument().setProvinceNIK(doc.getProvinceNIK());
            }
            if (StringUtils.isEmpty(getDocument().getCityRegencyNIK()) && !StringUtils.isEmpty(doc.getCityRegencyNIK())) {
                getDocument().setCityRegencyNIK(doc.getCityRegencyNIK());
            }
            if (StringUtils.isEmpty(getDocument().getDistrictNIK()) && !StringUtils.isEmpty(doc.getDistrictNIK())) {
                getDocument().setDistrictNIK(doc.getDistrictNIK());
            }
            if (StringUtils.isEmpty(getDocument().getVillageNIK()) && !StringUtils.isEmpty(doc.getVillageNIK())) {
                getDocument().setVillageNIK(doc.getVillageNIK());
            }
            if (StringUtils.isEmpty(getDocument().getZipCode()) && !StringUtils.isEmpty(doc.getZipCode())) {
                getDocument().setZipCode(doc.getZipCode());
            }
            if (StringUtils.isEmpty(getDocument().getDateOfExpiryOriginal()) && !StringUtils.isEmpty(doc.getDateOfExpiryOriginal())) {
                getDocument().setDateOfExpiryOriginal(doc.getDateOfExpiryOriginal());
            }
            // The address check is taken over unless the incoming one is NOT_CHECKED. An earlier
            // VALID or NOT_VALID result therefore survives a later scan that did not run the
            // check.
            if (!(doc.getValidationAddressNIK() == MobbScanValidationState.NOT_CHECKED)) {
                getDocument().setValidationAddressNIK(doc.getValidationAddressNIK());
            }

            // The personal text fields follow the same rule as the NIK parts: an existing
            // non-empty value is never replaced by a later front scan.
            if (StringUtils.isEmpty(getDocument().getPlaceOfBirth()) && !StringUtils.isEmpty(doc.getPlaceOfBirth())) {
                getDocument().setPlaceOfBirth(doc.getPlaceOfBirth());
            }
            if (StringUtils.isEmpty(getDocument().getAddress()) && !StringUtils.isEmpty(doc.getAddress())) {
                getDocument().setAddress(doc.getAddress());
            }
            if (StringUtils.isEmpty(getDocument().getVillage()) && !StringUtils.isEmpty(doc.getVillage())) {
                getDocument().setVillage(doc.getVillage());
            }
            if (StringUtils.isEmpty(getDocument().getDistrict()) && !StringUtils.isEmpty(doc.getDistrict())) {
                getDocument().setDistrict(doc.getDistrict());
            }
            if (StringUtils.isEmpty(getDocument().getReligion()) && !StringUtils.isEmpty(doc.getReligion())) {
                getDocument().setReligion(doc.getReligion());
            }
            if (StringUtils.isEmpty(getDocument().getMaritalStatus()) && !StringUtils.isEmpty(doc.getMaritalStatus())) {
                getDocument().setMaritalStatus(doc.getMaritalStatus());
            }
            if (StringUtils.isEmpty(getDocument().getProfession()) && !StringUtils.isEmpty(doc.getProfession())) {
                getDocument().setProfession(doc.getProfession());
            }
            if (StringUtils.isEmpty(getDocument().getCitizenship()) && !StringUtils.isEmpty(doc.getCitizenship())) {
                getDocument().setCitizenship(doc.getCitizenship());
            }
        }
    }

    @Override
    public void fillDocumentWithPreviousFrontSide(IDDocument document) {
        LOG.debug("Filling document with the previous Front side.");

        // The null check happens after logging, so the debug line appears even when nothing is
        // merged.
        if (document != null) {
            fillDocumentWithFrontSide(document);
        }
    }

    /**
     * The NIK date check runs after the inherited validations and uses the date of birth and
     * personal number already merged into the document.
     */
    @Override
    public void fillExtraValidations(BlackListService blackListService, boolean skipCovidException) {
        super.fillExtraValidations(blackListService, skipCovidException);
        fillValidationDateOfBirthWithNIK();
    }

    private void fillValidationDateOfBirthWithNIK() {
        // Worked example: personal number "3171011708850001" has length 16, so substring(6, 12)
        // gives "170885". That block is compared against a birth date such as "17/08/1985".
        if (!StringUtils.isEmpty(getDocument().getDateOfBirth()) && !StringUtils.isEmpty(getDocument().getPersonalNumber())) {
            String dob = getDocument().getDateOfBirth();
            String nik = getDocument().getPersonalNumber();
            // Characters 6 to 11 of the personal number are taken as the date block, so a number
            // shorter than 12 characters is NOT_VALID. If either value is empty, the validation
            // state is left as it was.
            getDocument().setValidationDateOfBirthWithNIK(nik.length() < 12 ? MobbScanValidationState.NOT_VALID
                    : validateDateOfBirthWithNIK(dob, nik.substring(6, 12)));
        }
    }

    /**
     * Compares a six-digit DDMMYY block with the date of birth. Day is characters 0-1 and month
     * 3-4 of dateOfBirth, skipping one separator, and the year is its last two characters. For
     * example "17/08/1985" against "170885" gives "17", "08", "85" on both sides, so VALID. A
     * female holder's block carries the day plus forty ("570885" for the same date), also VALID.
     * Any mismatch, including a different separator layout, gives NOT_VALID.
     */
    private MobbScanValidationState validateDateOfBirthWithNIK(String dateOfBirth, String NIK) {
        // NIK is always six characters here, taken from characters 6 to 11 of the personal number.
        String NIKDay = NIK.substring(0, 2);
        // The day less forty: the tens digit less four.
        String NIKFemaleDay = (char) (NIK.charAt(0) - 4) + NIK.substring(1, 2);
        // Continuing the example "570885": NIKDay is "57", NIKFemaleDay is '5' - 4 = '1' followed
        // by "7", so "17". NIKMonth is "08" and NIKYear is "85".
        String NIKMonth = NIK.substring(2, 4);
        // With a six-character block this is the last two characters, the year.
        String NIKYear = NIK.substring(4);
        // dateOfBirth must be at least five characters long, or these substrings throw
        // StringIndexOutOfBoundsException.
        String dobDay = dateOfBirth.substring(0, 2);
        String dobMonth = dateOfBirth.substring(3, 5);
        String dobYear = dateOfBirth.substring(dateOfBirth.length() - 2);
        // When the block's first digit is below 4, subtracting four gives a non-digit character.
        // Only the plain day can then match a numeric day.
        if ((dobDay.equals(NIKDay) || dobDay.equals(NIKFemaleDay)) && dobMonth.equals(NIKMonth) && dobYear.equals(NIKYear)) {
            return MobbScanValidationState.VALID;
        }
        return MobbScanValidationState.NOT_VALID;
    }

}

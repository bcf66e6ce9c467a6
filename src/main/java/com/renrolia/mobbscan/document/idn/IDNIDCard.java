/*
 * Holds the values an Indonesian identity card adds to those IDDocument keeps, each behind a
 * getter and setter pair that stores what it is given, with no checks or conversions. String
 * fields stay null until something sets them, while the two validation states start as
 * NOT_CHECKED. Nothing in the class links one field to another, so keeping the NIK values and the
 * printed values in step is left to whoever fills them.
 */
package com.renrolia.mobbscan.document.idn;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.document.IDDocument;

/**
 * Indonesian identity card (KTP): the common fields plus the province, city or regency and district
 * the NIK encodes and the village it confirms, the address block (RT/RW, village, district), place of
 * birth, religion, marital status, profession, citizenship and the expiry as printed.
 */
public class IDNIDCard extends IDDocument {

    /**
     * The province, city or regency, district and village taken from the NIK have fields of their
     * own. They stay apart from village and district below, which hold what the address block
     * reads.
     */
    private String provinceNIK;
    private String cityRegencyNIK;
    private String districtNIK;
    private String villageNIK;
    private String zipCode;
    /**
     * Stored exactly as passed in; nothing here parses it or checks that it is a date.
     */
    private String dateOfExpiryOriginal;
    /**
     * Both validations begin NOT_CHECKED, so a card that no step has checked reports that state
     * rather than null. Only their setters change them.
     */
    private MobbScanValidationState validationAddressNIK = MobbScanValidationState.NOT_CHECKED;
    private MobbScanValidationState validationDateOfBirthWithNIK = MobbScanValidationState.NOT_CHECKED;
    /**
     * A single text, unlike the Spanish cards, which set the city and the region of birth apart.
     */
    private String placeOfBirth;
    private String address;
    private String village;
    private String district;
    private String religion;
    private String maritalStatus;
    private String profession;
    private String citizenship;

    public String getProvinceNIK() {
        return provinceNIK;
    }

    public void setProvinceNIK(String provinceNIK) {
        this.provinceNIK = provinceNIK;
    }

    public String getCityRegencyNIK() {
        return cityRegencyNIK;
    }

    public void setCityRegencyNIK(String cityRegencyNIK) {
        this.cityRegencyNIK = cityRegencyNIK;
    }

    public String getDistrictNIK() {
        return districtNIK;
    }

    public void setDistrictNIK(String districtNIK) {
        this.districtNIK = districtNIK;
    }

    public String getVillageNIK() {
        return villageNIK;
    }

    public void setVillageNIK(String villageNIK) {
        this.villageNIK = villageNIK;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getDateOfExpiryOriginal() {
        return dateOfExpiryOriginal;
    }

    public void setDateOfExpiryOriginal(String dateOfExpiryOriginal) {
        this.dateOfExpiryOriginal = dateOfExpiryOriginal;
    }

    public MobbScanValidationState getValidationAddressNIK() {
        return validationAddressNIK;
    }

    /**
     * Null is accepted too, and the getter then returns null instead of a state, the same as the
     * setter for the birth date check.
     */
    public void setValidationAddressNIK(MobbScanValidationState validationAddressNIK) {
        this.validationAddressNIK = validationAddressNIK;
    }

    public MobbScanValidationState getValidationDateOfBirthWithNIK() {
        return validationDateOfBirthWithNIK;
    }

    public void setValidationDateOfBirthWithNIK(MobbScanValidationState validationDateOfBirthWithNIK) {
        this.validationDateOfBirthWithNIK = validationDateOfBirthWithNIK;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }
}

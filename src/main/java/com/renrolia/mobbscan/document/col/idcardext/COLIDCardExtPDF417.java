/*
 * Adds seven string fields to those that IDDocumentPDF417 holds, each with a plain getter and
 * setter. A COLIDCardExt keeps one instance of it through its own getter and setter. Nothing here
 * parses the code; values are stored exactly as set.
 */
package com.renrolia.mobbscan.document.col.idcardext;

import com.renrolia.mobbscan.document.pdf417.IDDocumentPDF417;

/**
 * Data of the PDF417 code of a Colombian foreigner's card: besides name and number, the dates,
 * the permission type, blood type, nationality and gender.
 */
public class COLIDCardExtPDF417 extends IDDocumentPDF417 {

    /**
     * The three dates are kept as strings, with no format checked or converted, so their form
     * depends on whoever sets them.
     */
    private String dateOfBirth;
    private String dateOfIssuing;
    private String dateOfExpiry;
    /**
     * Permission type and blood type take any text; no list of allowed values is enforced here.
     */
    private String permissionType;
    private String bloodType;
    /**
     * Each field is null until its setter runs, so a caller must expect null for any value the
     * code did not yield.
     */
    private String nationality;
    private String gender;

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfIssuing() {
        return dateOfIssuing;
    }

    public void setDateOfIssuing(String dateOfIssuing) {
        this.dateOfIssuing = dateOfIssuing;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getGender() {
        return gender;
    }

    /**
     * A later call replaces the earlier value, so the last value set is the one kept.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }
}

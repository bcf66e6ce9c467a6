/*
 * A plain holder of eight string fields, each with a getter and a setter. MRZData and VIZData
 * extend it without adding members, so data read from either zone has the same shape. Nothing here
 * ties the fields to each other or checks them.
 */
package com.renrolia.mobbscan.document;

/**
 * The holder's data as read from one zone of the document (its MRZ or its visual inspection zone).
 */
public abstract class ZoneData {

    /**
     * Every field starts null and stays null until its setter is called. No setter trims, checks
     * or converts the value it is given.
     */
    private String name;
    private String surname;
    /**
     * Dates are kept as strings in whatever form the caller passes, so no date format is enforced
     * here.
     */
    private String dateOfBirth;
    private String dateOfExpiry;
    private String personalNumber;
    private String documentNumber;
    private String gender;
    private String nationality;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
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

    public String getPersonalNumber() {
        return personalNumber;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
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

    /**
     * As with every setter here, a later call overwrites the earlier value, so the last value set
     * is the one kept.
     */
    public void setNationality(String nationality) {
        this.nationality = nationality;
    }
}

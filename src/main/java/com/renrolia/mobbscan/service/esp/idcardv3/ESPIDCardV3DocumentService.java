/*
 * Holds the sections of the version-3 ID card document, one private field per section, each
 * reached through its own getter and setter. Nothing is created here: every field starts as null
 * and stays null until a caller passes a section to the matching setter, so readers must expect
 * null for any section that was never set. Setters store the given reference with no check or
 * copy, so this holder and its callers share the same section objects. Two fields share the MRZ
 * section type and are kept apart only by their accessor names.
 */
package com.renrolia.mobbscan.service.esp.idcardv3;

import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3AddressSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3DateOfBirthSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3DateOfExpirySection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3DocumentNumberDOESection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3DocumentNumberSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3FaceImageSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3FullAddressSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3GenderNationalitySection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3MRZImageSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3MRZSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3NameSurnameSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3ParentsSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3PersonalNumberSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3PlaceOfBirthSection;
import com.renrolia.mobbscan.document.esp.idcardv3.section.ESPIDCardV3SignatureImageSection;

/**
 * A plain holder with no behaviour of its own, so the state a caller sees is whatever the setters
 * last stored.
 */
public class ESPIDCardV3DocumentService {

    /**
     * The first of two slots typed as the MRZ section; it has its own accessors at the top of the
     * class.
     */
    private ESPIDCardV3MRZSection espIDCardV3MRZSection;
    /**
     * A second slot of the same MRZ section type, set and read only through the Calamari-named
     * accessors further down, so the two MRZ sections never overwrite each other.
     */
    private ESPIDCardV3MRZSection espIDCardV3MRZCalamariSection;
    /**
     * The three image sections come next and, like every other field, start as null.
     */
    private ESPIDCardV3FaceImageSection espIDCardV3FaceImageSection;
    private ESPIDCardV3MRZImageSection espIDCardV3MRZImageSection;
    private ESPIDCardV3SignatureImageSection espIDCardV3SignatureImageSection;
    /**
     * The remaining fields each hold one text-field section of the card, each under its own
     * section type.
     */
    private ESPIDCardV3ParentsSection espIDCardV3ParentsSection;
    private ESPIDCardV3NameSurnameSection espIDCardV3NameSurnameSection;
    private ESPIDCardV3GenderNationalitySection espIDCardV3GenderNationalitySection;
    private ESPIDCardV3DateOfBirthSection espIDCardV3DateOfBirthSection;
    /**
     * Holds the DOE-named document number section, a different type and slot from the plain
     * document number section below.
     */
    private ESPIDCardV3DocumentNumberDOESection espIDCardV3DocumentNumberDOESection;
    private ESPIDCardV3FullAddressSection espIDCardV3FullAddressSection;
    private ESPIDCardV3DocumentNumberSection espIDCardV3DocumentNumberSection;
    private ESPIDCardV3DateOfExpirySection espIDCardV3DateOfExpirySection;
    private ESPIDCardV3AddressSection espIDCardV3AddressSection;
    private ESPIDCardV3PlaceOfBirthSection espIDCardV3PlaceOfBirthSection;
    private ESPIDCardV3PersonalNumberSection espIDCardV3PersonalNumberSection;

    /**
     * Returns only the first MRZ slot, never the Calamari one; null if it was never set.
     */
    public ESPIDCardV3MRZSection getEspIDCardV3MRZSection() {
        return espIDCardV3MRZSection;
    }

    /**
     * Overwrites the first MRZ slot only; a null argument is stored as given and clears it.
     */
    public void setEspIDCardV3MRZSection(ESPIDCardV3MRZSection espIDCardV3MRZSection) {
        this.espIDCardV3MRZSection = espIDCardV3MRZSection;
    }

    /**
     * Accessor order here does not follow field order, so the getters and setters for a field are
     * not always next to its declaration.
     */
    public ESPIDCardV3PersonalNumberSection getEspIDCardV3PersonalNumberSection() {
        return espIDCardV3PersonalNumberSection;
    }

    public void setEspIDCardV3PersonalNumberSection(ESPIDCardV3PersonalNumberSection espIDCardV3PersonalNumberSection) {
        this.espIDCardV3PersonalNumberSection = espIDCardV3PersonalNumberSection;
    }

    public ESPIDCardV3FaceImageSection getEspIDCardV3FaceImageSection() {
        return espIDCardV3FaceImageSection;
    }

    public void setEspIDCardV3FaceImageSection(ESPIDCardV3FaceImageSection espIDCardV3FaceImageSection) {
        this.espIDCardV3FaceImageSection = espIDCardV3FaceImageSection;
    }

    public ESPIDCardV3SignatureImageSection getEspIDCardV3SignatureImageSection() {
        return espIDCardV3SignatureImageSection;
    }

    public void setEspIDCardV3SignatureImageSection(ESPIDCardV3SignatureImageSection espIDCardV3SignatureImageSection) {
        this.espIDCardV3SignatureImageSection = espIDCardV3SignatureImageSection;
    }

    public ESPIDCardV3MRZImageSection getEspIDCardV3MRZImageSection() {
        return espIDCardV3MRZImageSection;
    }

    public void setEspIDCardV3MRZImageSection(ESPIDCardV3MRZImageSection espIDCardV3MRZImageSection) {
        this.espIDCardV3MRZImageSection = espIDCardV3MRZImageSection;
    }

    public ESPIDCardV3ParentsSection getEspIDCardV3ParentsSection() {
        return espIDCardV3ParentsSection;
    }

    public void setEspIDCardV3ParentsSection(ESPIDCardV3ParentsSection espIDCardV3ParentsSection) {
        this.espIDCardV3ParentsSection = espIDCardV3ParentsSection;
    }

    public ESPIDCardV3NameSurnameSection getEspIDCardV3NameSurnameSection() {
        return espIDCardV3NameSurnameSection;
    }

    public void setEspIDCardV3NameSurnameSection(ESPIDCardV3NameSurnameSection espIDCardV3NameSurnameSection) {
        this.espIDCardV3NameSurnameSection = espIDCardV3NameSurnameSection;
    }

    public ESPIDCardV3GenderNationalitySection getEspIDCardV3GenderNationalitySection() {
        return espIDCardV3GenderNationalitySection;
    }

    public void setEspIDCardV3GenderNationalitySection(ESPIDCardV3GenderNationalitySection espIDCardV3GenderNationalitySection) {
        this.espIDCardV3GenderNationalitySection = espIDCardV3GenderNationalitySection;
    }

    public ESPIDCardV3DateOfBirthSection getEspIDCardV3DateOfBirthSection() {
        return espIDCardV3DateOfBirthSection;
    }

    public void setEspIDCardV3DateOfBirthSection(ESPIDCardV3DateOfBirthSection espIDCardV3DateOfBirthSection) {
        this.espIDCardV3DateOfBirthSection = espIDCardV3DateOfBirthSection;
    }

    /**
     * Reads the DOE-named document number slot, which is separate from the plain document number
     * getter further down.
     */
    public ESPIDCardV3DocumentNumberDOESection getEspIDCardV3DocumentNumberDOESection() {
        return espIDCardV3DocumentNumberDOESection;
    }

    public void setEspIDCardV3DocumentNumberDOESection(ESPIDCardV3DocumentNumberDOESection espIDCardV3DocumentNumberDOESection) {
        this.espIDCardV3DocumentNumberDOESection = espIDCardV3DocumentNumberDOESection;
    }

    public ESPIDCardV3FullAddressSection getEspIDCardV3FullAddressSection() {
        return espIDCardV3FullAddressSection;
    }

    public void setEspIDCardV3FullAddressSection(ESPIDCardV3FullAddressSection espIDCardV3FullAddressSection) {
        this.espIDCardV3FullAddressSection = espIDCardV3FullAddressSection;
    }

    /**
     * Returns the plain document number section, not the DOE-named one.
     */
    public ESPIDCardV3DocumentNumberSection getEspIDCardV3DocumentNumberSection() {
        return espIDCardV3DocumentNumberSection;
    }

    public void setEspIDCardV3DocumentNumberSection(ESPIDCardV3DocumentNumberSection espIDCardV3DocumentNumberSection) {
        this.espIDCardV3DocumentNumberSection = espIDCardV3DocumentNumberSection;
    }

    public ESPIDCardV3DateOfExpirySection getEspIDCardV3DateOfExpirySection() {
        return espIDCardV3DateOfExpirySection;
    }

    public void setEspIDCardV3DateOfExpirySection(ESPIDCardV3DateOfExpirySection espIDCardV3DateOfExpirySection) {
        this.espIDCardV3DateOfExpirySection = espIDCardV3DateOfExpirySection;
    }

    /**
     * Gives the second MRZ-typed slot; a caller that wants this section must use this getter,
     * because the first MRZ getter reads a different field.
     */
    public ESPIDCardV3MRZSection getEspIDCardV3MRZCalamariSection() {
        return espIDCardV3MRZCalamariSection;
    }

    /**
     * Stores into the second MRZ-typed slot only, leaving the first one unchanged even though both
     * have the same type.
     */
    public void setEspIDCardV3MRZCalamariSection(ESPIDCardV3MRZSection espIDCardV3MRZCalamariSection) {
        this.espIDCardV3MRZCalamariSection = espIDCardV3MRZCalamariSection;
    }

    public ESPIDCardV3AddressSection getEspIDCardV3AddressSection() {
        return espIDCardV3AddressSection;
    }

    public void setEspIDCardV3AddressSection(ESPIDCardV3AddressSection espIDCardV3AddressSection) {
        this.espIDCardV3AddressSection = espIDCardV3AddressSection;
    }

    public ESPIDCardV3PlaceOfBirthSection getEspIDCardV3PlaceOfBirthSection() {
        return espIDCardV3PlaceOfBirthSection;
    }

    public void setEspIDCardV3PlaceOfBirthSection(ESPIDCardV3PlaceOfBirthSection espIDCardV3PlaceOfBirthSection) {
        this.espIDCardV3PlaceOfBirthSection = espIDCardV3PlaceOfBirthSection;
    }
}

/*
 * Holds one reference for each section of this card and hands it back through a plain getter and
 * setter pair, with no other logic. A getter returns whatever its setter last stored, or null if
 * that setter was never called. Two fields share the type CHLIDCardEMRZSection, and the QR code
 * field uses the general IDDocumentQRCodeImageSection type rather than a CHLIDCardE one. Whatever
 * code configures this holder must set each section before the code that reads it asks for it.
 */
package com.renrolia.mobbscan.service.chl.idcarde;

import com.renrolia.mobbscan.document.IDDocumentQRCodeImageSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEDateOfBirthSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEDateOfExpirySection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEDateOfIssuingSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEGenderSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEMRZSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardENameSurnameSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardENationalitySection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEPersonalNumberSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEPhotoImageSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEPlaceOfBirthSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardEProfessionsSection;
import com.renrolia.mobbscan.document.chl.idcarde.section.CHLIDCardESignatureImageSection;

public class CHLIDCardEDocumentService {

    /**
     * First of the two CHLIDCardEMRZSection references; it is stored apart from
     * chlIDCardEMRZSectionDNN, so setting one leaves the other unchanged.
     */
    private CHLIDCardEMRZSection chlIDCardEMRZSection;
    private CHLIDCardENameSurnameSection chlIDCardENameSurnameSection;
    private CHLIDCardEGenderSection chlIDCardEGenderSection;
    private CHLIDCardENationalitySection chlIDCardENationalitySection;
    private CHLIDCardEPersonalNumberSection chlIDCardEPersonalNumberSection;
    /**
     * Second CHLIDCardEMRZSection reference, reached only through the accessors with the DNN
     * suffix, so both can hold different instances at once.
     */
    private CHLIDCardEMRZSection chlIDCardEMRZSectionDNN;
    private CHLIDCardEPhotoImageSection chlIDCardEPhotoImageSection;
    private CHLIDCardESignatureImageSection chlIDCardESignatureImageSection;
    /**
     * Typed as the general IDDocumentQRCodeImageSection, so any instance of that type can be
     * stored here, not only a card-specific one.
     */
    private IDDocumentQRCodeImageSection chlIDCardEQRCodeImageSection;
    private CHLIDCardEPlaceOfBirthSection chlIDCardEPlaceOfBirthSection;
    private CHLIDCardEProfessionsSection chlIDCardEProfessionsSection;
    /**
     * These three date fields begin with "chlid" in lower case, so their accessors are
     * getChlidCardE... and setChlidCardE..., and the bean property names follow that spelling
     * rather than chlIDCardE.
     */
    private CHLIDCardEDateOfBirthSection chlidCardEDateOfBirthSection;
    private CHLIDCardEDateOfExpirySection chlidCardEDateOfExpirySection;
    private CHLIDCardEDateOfIssuingSection chlidCardEDateOfIssuingSection;

    /**
     * Returns the stored reference itself, or null before the setter has run.
     */
    public CHLIDCardEMRZSection getChlIDCardEMRZSection() {
        return chlIDCardEMRZSection;
    }

    /**
     * Replaces any earlier reference; passing null clears it.
     */
    public void setChlIDCardEMRZSection(CHLIDCardEMRZSection chlIDCardEMRZSection) {
        this.chlIDCardEMRZSection = chlIDCardEMRZSection;
    }

    public CHLIDCardENameSurnameSection getChlIDCardENameSurnameSection() {
        return chlIDCardENameSurnameSection;
    }

    public void setChlIDCardENameSurnameSection(CHLIDCardENameSurnameSection chlIDCardENameSurnameSection) {
        this.chlIDCardENameSurnameSection = chlIDCardENameSurnameSection;
    }

    public CHLIDCardEGenderSection getChlIDCardEGenderSection() {
        return chlIDCardEGenderSection;
    }

    public void setChlIDCardEGenderSection(CHLIDCardEGenderSection chlIDCardEGenderSection) {
        this.chlIDCardEGenderSection = chlIDCardEGenderSection;
    }

    public CHLIDCardENationalitySection getChlIDCardENationalitySection() {
        return chlIDCardENationalitySection;
    }

    public void setChlIDCardENationalitySection(CHLIDCardENationalitySection chlIDCardENationalitySection) {
        this.chlIDCardENationalitySection = chlIDCardENationalitySection;
    }

    public CHLIDCardEPersonalNumberSection getChlIDCardEPersonalNumberSection() {
        return chlIDCardEPersonalNumberSection;
    }

    public void setChlIDCardEPersonalNumberSection(CHLIDCardEPersonalNumberSection chlIDCardEPersonalNumberSection) {
        this.chlIDCardEPersonalNumberSection = chlIDCardEPersonalNumberSection;
    }

    /**
     * Reads only the DNN field, never the first MRZ field.
     */
    public CHLIDCardEMRZSection getChlIDCardEMRZSectionDNN() {
        return chlIDCardEMRZSectionDNN;
    }

    /**
     * Writes only the DNN field; the first MRZ field keeps its own value.
     */
    public void setChlIDCardEMRZSectionDNN(CHLIDCardEMRZSection chlIDCardEMRZSectionDNN) {
        this.chlIDCardEMRZSectionDNN = chlIDCardEMRZSectionDNN;
    }

    public CHLIDCardEPhotoImageSection getChlIDCardEPhotoImageSection() {
        return chlIDCardEPhotoImageSection;
    }

    public void setChlIDCardEPhotoImageSection(CHLIDCardEPhotoImageSection chlIDCardEPhotoImageSection) {
        this.chlIDCardEPhotoImageSection = chlIDCardEPhotoImageSection;
    }

    public CHLIDCardESignatureImageSection getChlIDCardESignatureImageSection() {
        return chlIDCardESignatureImageSection;
    }

    /**
     * The parameter name differs from the field, but the value is stored in
     * chlIDCardEQRCodeImageSection like any other setter.
     */
    public void setChlIDCardEQRCodeImageSection(IDDocumentQRCodeImageSection idCardEQRCodeImageSection){
        this.chlIDCardEQRCodeImageSection = idCardEQRCodeImageSection;
    }

    /**
     * Returns the general QR type, so callers that need a narrower type must cast it themselves.
     */
    public IDDocumentQRCodeImageSection getChlIDCardEQRCodeImageSection(){
        return chlIDCardEQRCodeImageSection;
    }

    /**
     * The setter for the signature image sits after the QR accessors; it still pairs with
     * getChlIDCardESignatureImageSection.
     */
    public void setChlIDCardESignatureImageSection(CHLIDCardESignatureImageSection chlIDCardESignatureImageSection) {
        this.chlIDCardESignatureImageSection = chlIDCardESignatureImageSection;
    }

    public CHLIDCardEPlaceOfBirthSection getChlIDCardEPlaceOfBirthSection() {
        return chlIDCardEPlaceOfBirthSection;
    }

    public void setChlIDCardEPlaceOfBirthSection(CHLIDCardEPlaceOfBirthSection chlIDCardEPlaceOfBirthSection) {
        this.chlIDCardEPlaceOfBirthSection = chlIDCardEPlaceOfBirthSection;
    }

    public CHLIDCardEProfessionsSection getChlIDCardEProfessionsSection() {
        return chlIDCardEProfessionsSection;
    }

    public void setChlIDCardEProfessionsSection(CHLIDCardEProfessionsSection chlIDCardEProfessionsSection) {
        this.chlIDCardEProfessionsSection = chlIDCardEProfessionsSection;
    }

    /**
     * Property name is chlidCardEDateOfBirthSection, matching the lower-case field.
     */
    public CHLIDCardEDateOfBirthSection getChlidCardEDateOfBirthSection() {
        return chlidCardEDateOfBirthSection;
    }

    public void setChlidCardEDateOfBirthSection(CHLIDCardEDateOfBirthSection chlidCardEDateOfBirthSection) {
        this.chlidCardEDateOfBirthSection = chlidCardEDateOfBirthSection;
    }

    public CHLIDCardEDateOfExpirySection getChlidCardEDateOfExpirySection() {
        return chlidCardEDateOfExpirySection;
    }

    public void setChlidCardEDateOfExpirySection(CHLIDCardEDateOfExpirySection chlidCardEDateOfExpirySection) {
        this.chlidCardEDateOfExpirySection = chlidCardEDateOfExpirySection;
    }

    public CHLIDCardEDateOfIssuingSection getChlidCardEDateOfIssuingSection() {
        return chlidCardEDateOfIssuingSection;
    }

    /**
     * Last setter; like the others it only assigns, with no check on the value.
     */
    public void setChlidCardEDateOfIssuingSection(CHLIDCardEDateOfIssuingSection chlidCardEDateOfIssuingSection) {
        this.chlidCardEDateOfIssuingSection = chlidCardEDateOfIssuingSection;
    }
}

/*
 * Holds the sections of the NIE card document, one private field per section, each reached through
 * its own getter and setter. Every field starts as null and keeps whatever reference its setter
 * last received, with no check or copy, so callers share the same section objects and must expect
 * null for any section never set. Two fields share the MRZ section type and are told apart only by
 * their accessor names.
 */
package com.renrolia.mobbscan.service.esp.nie;

import com.renrolia.mobbscan.document.esp.nie.section.NIECardDocumentNumberSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardFingerprintImageSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardFrontBottomSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardFrontGenderSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardFrontIDNumberSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardFrontMiddleSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardFrontNameSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardMRZImageSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardMRZSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardPersonalNumberSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardPhotoImageSection;
import com.renrolia.mobbscan.document.esp.nie.section.NIECardSignatureImageSection;

/**
 * A plain holder with no behaviour of its own; its state is exactly what the setters last stored.
 */
public class NIEDocumentService {

    /**
     * The first of two slots typed as the MRZ section, read and written by the accessors at the
     * top of the class.
     */
    private NIECardMRZSection nieCardMRZSection;
    /**
     * Five front-side sections follow, each under its own section type.
     */
    private NIECardFrontNameSection nieCardFrontNameSection;
    private NIECardFrontBottomSection nieCardFrontBottomSection;
    private NIECardFrontGenderSection nieCardFrontGenderSection;
    private NIECardFrontIDNumberSection nieCardFrontIDNumberSection;
    private NIECardFrontMiddleSection nieCardFrontMiddleSection;
    /**
     * The four image sections follow, each null until set.
     */
    private NIECardPhotoImageSection nieCardPhotoImageSection;
    private NIECardSignatureImageSection nieCardSignatureImageSection;
    private NIECardMRZImageSection nieCardMRZImageSection;
    private NIECardFingerprintImageSection nieCardFingerprintImageSection;
    /**
     * The personal number and document number sections have distinct types and slots, so setting
     * one never fills the other.
     */
    private NIECardPersonalNumberSection nieCardPersonalNumberSection;
    private NIECardDocumentNumberSection nieCardDocumentNumberSection;
    /**
     * A second slot of the MRZ section type, reached only through the DNN-named accessors at the
     * end, so it never overwrites the first MRZ slot.
     */
    private NIECardMRZSection nieCardMRZDNNSection;

    /**
     * Returns only the first MRZ slot, not the DNN-named one; null if never set.
     */
    public NIECardMRZSection getNieCardMRZSection() {
        return nieCardMRZSection;
    }

    /**
     * Overwrites the first MRZ slot only; a null argument is stored as given and clears it.
     */
    public void setNieCardMRZSection(NIECardMRZSection nieCardMRZSection) {
        this.nieCardMRZSection = nieCardMRZSection;
    }

    public NIECardFrontNameSection getNieCardFrontNameSection() {
        return nieCardFrontNameSection;
    }

    public void setNieCardFrontNameSection(NIECardFrontNameSection nieCardFrontNameSection) {
        this.nieCardFrontNameSection = nieCardFrontNameSection;
    }

    public NIECardFrontBottomSection getNieCardFrontBottomSection() {
        return nieCardFrontBottomSection;
    }

    public void setNieCardFrontBottomSection(NIECardFrontBottomSection nieCardFrontBottomSection) {
        this.nieCardFrontBottomSection = nieCardFrontBottomSection;
    }

    public NIECardFrontGenderSection getNieCardFrontGenderSection() {
        return nieCardFrontGenderSection;
    }

    public void setNieCardFrontGenderSection(NIECardFrontGenderSection nieCardFrontGenderSection) {
        this.nieCardFrontGenderSection = nieCardFrontGenderSection;
    }

    /**
     * Returns the front ID number section, which is a different type and field from the personal
     * number and document number sections.
     */
    public NIECardFrontIDNumberSection getNieCardFrontIDNumberSection() {
        return nieCardFrontIDNumberSection;
    }

    public void setNieCardFrontIDNumberSection(NIECardFrontIDNumberSection nieCardFrontIDNumberSection) {
        this.nieCardFrontIDNumberSection = nieCardFrontIDNumberSection;
    }

    public NIECardFrontMiddleSection getNieCardFrontMiddleSection() {
        return nieCardFrontMiddleSection;
    }

    public void setNieCardFrontMiddleSection(NIECardFrontMiddleSection nieCardFrontMiddleSection) {
        this.nieCardFrontMiddleSection = nieCardFrontMiddleSection;
    }

    public NIECardPhotoImageSection getNieCardPhotoImageSection() {
        return nieCardPhotoImageSection;
    }

    public void setNieCardPhotoImageSection(NIECardPhotoImageSection nieCardPhotoImageSection) {
        this.nieCardPhotoImageSection = nieCardPhotoImageSection;
    }

    public NIECardSignatureImageSection getNieCardSignatureImageSection() {
        return nieCardSignatureImageSection;
    }

    public void setNieCardSignatureImageSection(NIECardSignatureImageSection nieCardSignatureImageSection) {
        this.nieCardSignatureImageSection = nieCardSignatureImageSection;
    }

    public NIECardMRZImageSection getNieCardMRZImageSection() {
        return nieCardMRZImageSection;
    }

    public void setNieCardMRZImageSection(NIECardMRZImageSection nieCardMRZImageSection) {
        this.nieCardMRZImageSection = nieCardMRZImageSection;
    }

    public NIECardFingerprintImageSection getNieCardFingerprintImageSection() {
        return nieCardFingerprintImageSection;
    }

    public void setNieCardFingerprintImageSection(NIECardFingerprintImageSection nieCardFingerprintImageSection) {
        this.nieCardFingerprintImageSection = nieCardFingerprintImageSection;
    }

    public NIECardPersonalNumberSection getNieCardPersonalNumberSection() {
        return nieCardPersonalNumberSection;
    }

    public void setNieCardPersonalNumberSection(NIECardPersonalNumberSection nieCardPersonalNumberSection) {
        this.nieCardPersonalNumberSection = nieCardPersonalNumberSection;
    }

    /**
     * Returns the document number section, which is separate from the front ID number and personal
     * number slots.
     */
    public NIECardDocumentNumberSection getNieCardDocumentNumberSection() {
        return nieCardDocumentNumberSection;
    }

    public void setNieCardDocumentNumberSection(NIECardDocumentNumberSection nieCardDocumentNumberSection) {
        this.nieCardDocumentNumberSection = nieCardDocumentNumberSection;
    }

    /**
     * Gives the second MRZ-typed slot; code that needs this section must call this getter, because
     * the first MRZ getter reads a different field.
     */
    public NIECardMRZSection getNieCardMRZDNNSection() {
        return nieCardMRZDNNSection;
    }

    /**
     * Stores into the DNN-named MRZ slot only, leaving the first MRZ slot unchanged even though
     * both have the same type.
     */
    public void setNieCardMRZDNNSection(NIECardMRZSection nieCardMRZDNNSection) {
        this.nieCardMRZDNNSection = nieCardMRZDNNSection;
    }
}

package com.renrolia.mobbscan.document.pan;

import com.renrolia.mobbscan.document.IDDocument;

/**
 * The Panamanian ID card, with the fields of its own besides those of every ID document.
 */
public class PANIDCard extends IDDocument {

    private String placeOfBirth;

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }
}

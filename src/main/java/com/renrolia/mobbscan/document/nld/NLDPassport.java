package com.renrolia.mobbscan.document.nld;

import com.renrolia.mobbscan.document.IDDocument;

/**
 * The Dutch passport, with the fields of its own besides those of every ID document.
 */
public class NLDPassport extends IDDocument {

    private String placeOfBirth;

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }
}

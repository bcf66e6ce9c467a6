/*
 * Keeps the version-4 card's sections in two ordered lists, front and back, both starting empty,
 * so getters return a non-null list until a setter stores null.
 */
package com.renrolia.mobbscan.service.esp.idcardv4;

import com.renrolia.mobbscan.document.IDDocumentSection;

import java.util.ArrayList;
import java.util.List;

public class ESPIDCardV4DocumentService {
    private List<IDDocumentSection> frontSections     = new ArrayList<>();
    private List<IDDocumentSection> backSections      = new ArrayList<>();

    public List<IDDocumentSection> getBackSections() {
        return backSections;
    }

    public void setBackSections(List<IDDocumentSection> backSections) {
        this.backSections = backSections;
    }

    public List<IDDocumentSection> getFrontSections() {
        return frontSections;
    }

    public void setFrontSections(List<IDDocumentSection> frontSections) {
        this.frontSections = frontSections;
    }
}

package com.renrolia.mobbscan.document.pdf417;

/**
 * Data read from a document's PDF417 code: the holder's name and the document number, and how
 * alike they are to the data read from the sides.
 */
public class IDDocumentPDF417 {

    private String name;
    private String documentNumber;
    private final Scores scores = new Scores();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public Scores getScores() {
        return scores;
    }
}

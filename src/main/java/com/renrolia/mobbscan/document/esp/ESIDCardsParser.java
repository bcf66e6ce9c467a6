package com.renrolia.mobbscan.document.esp;

import com.renrolia.mobbscan.document.IDDocumentCorrections;
import com.renrolia.mobbscan.document.IDDocumentParser;

/**
 * Parser of the Spanish identity cards, with the corrections of the Spanish places it reads.
 */
public abstract class ESIDCardsParser extends IDDocumentParser {

    private final IDDocumentCorrections idCardsCorrections;

    public ESIDCardsParser() {
        this(new IDDocumentCorrections());
    }

    public ESIDCardsParser(IDDocumentCorrections idDocumentCorrections) {
        this.idCardsCorrections = idDocumentCorrections;
    }

    public IDDocumentCorrections getIdCardsCorrections() {
        return idCardsCorrections;
    }
}

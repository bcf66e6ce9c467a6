package com.renrolia.mobbscan.corrector;

import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.util.List;

/**
 * The Mexican correction lists a Mexican document's parsers read, each by its correction type.
 */
public abstract class MEXIDDocumentCorrector {

    public abstract List<DocumentCorrections> getCurpCorrections(String typeCorrections);

    public abstract List<DocumentCorrections> getStateAbbreviationCorrection(String typeCorrections);

    public abstract List<DocumentCorrections> getZipcodeCorrection(String typeCorrections);

    public abstract List<DocumentCorrections> getStateCodeCorrection(String typeCorrections);

    public abstract boolean isDataLoaded();
}

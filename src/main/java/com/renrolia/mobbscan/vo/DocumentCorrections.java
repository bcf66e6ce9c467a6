package com.renrolia.mobbscan.vo;

/**
 * One row of a correction table: the value as read (or its code) and the value it stands for.
 */
public class DocumentCorrections {

    private final String originalValue;
    private final String replacementValue;

    public DocumentCorrections(String originalValue, String replacementValue) {
        this.originalValue = originalValue;
        this.replacementValue = replacementValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public String getReplacementValue() {
        return replacementValue;
    }
}

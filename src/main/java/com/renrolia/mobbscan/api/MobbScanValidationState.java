package com.renrolia.mobbscan.api;

/** State of a validation (of a document field, a document or a face). */
public enum MobbScanValidationState {

    /** The validation passed. */
    VALID,

    /** The validation failed. */
    NOT_VALID,

    /** The validation could not be made. */
    NOT_CHECKED;

    /**
     * Gets the state of a value, ignoring case.
     *
     * @param value name of a state
     * @return the state, or NOT_CHECKED when the value names none
     */
    public static MobbScanValidationState getMobbScanValidationState(String value) {
        for (MobbScanValidationState state : values()) {
            if (state.name().equalsIgnoreCase(value)) {
                return state;
            }
        }
        return NOT_CHECKED;
    }
}

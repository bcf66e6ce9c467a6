package com.galvador.lebaraselfident.network;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the validation service: code "OK" when the activation is valid, "ERROR" when not.
 */
public class Validate {

    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }

    /**
     * Body of the validation request: the activation (scan) id with the SIM's ICCID and PUK.
     */
    public static class LivenessValidate {

        @SerializedName("activationId")
        private String activationId;

        @SerializedName("iccid")
        private String iccid;

        @SerializedName("puk")
        private String puk;

        @SerializedName("language")
        private String language;

        public LivenessValidate(String activationId, String iccid, String puk, String language) {
            this.activationId = activationId;
            this.iccid = iccid;
            this.puk = puk;
            this.language = language;
        }
    }
}

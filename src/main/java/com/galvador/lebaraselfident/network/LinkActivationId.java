/*
 * Models a JSON object with activationId and processId keys for Gson, whose SerializedName
 * annotations tie each field to the key of the same name. The outer class has no members of its
 * own and only groups the nested class.
 */
package com.galvador.lebaraselfident.network;

import com.google.gson.annotations.SerializedName;

public class LinkActivationId {

    /**
     * Static, so it can be created on its own without an instance of LinkActivationId.
     */
    public static class DocumentInstructionsLinkActivationId {
        @SerializedName("activationId")
        private String activationId;

        @SerializedName("processId")
        private String processId;

        public DocumentInstructionsLinkActivationId(String activationId, String processId) {
            this.activationId = activationId;
            this.processId = processId;
        }

        public String getActivationId() {
            return activationId;
        }

        public void setActivationId(String activationId) {
            this.activationId = activationId;
        }

        public String getProcessId() {
            return processId;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }
    }
}

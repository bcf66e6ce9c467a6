package com.renrolia.mobbscan.document.pdf417;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * How alike a document's PDF417 data is to the data read from its sides, "0" to "100" per field.
 * It writes itself as a JSON object when put into a result's JSON.
 */
public class Scores implements JSONAware {

    private String name;
    private String documentNumber;

    public void setName(String name) {
        this.name = name;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toJSONString() {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("documentNumber", documentNumber);
        return json.toJSONString();
    }
}

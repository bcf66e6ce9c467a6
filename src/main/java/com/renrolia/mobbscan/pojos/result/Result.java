package com.renrolia.mobbscan.pojos.result;

/**
 * Answer of a service call: a code (OK or ERROR) and a description naming the outcome.
 */
public class Result {

    private String code;
    private String description;

    public Result() {
    }

    public Result(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

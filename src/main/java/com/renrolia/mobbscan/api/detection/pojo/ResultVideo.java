/*
 * Gson model for a video-session response holding a code, description, room name, remaining time,
 * liveness flag, credential and OTP code. Each field carries @Expose, which matters when Gson is
 * built to exclude unexposed fields. JSON keys come from the field annotations, or from the field
 * name where none is given.
 */
package com.renrolia.mobbscan.api.detection.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ResultVideo {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("roomName")
    @Expose
    private String roomName;
    @SerializedName("timeLeftInMinutes")
    @Expose
    private Object timeLeftInMinutes;
    @SerializedName("livenessEnabled")
    @Expose
    private Boolean livenessEnabled;
    @Expose
    @SerializedName("credential")
    private String credential;
    @Expose
    private String otpCode;

    public String getCode() {
        return code;
    }

    @SerializedName("otpCode")
    public String getCredential() {
        return credential;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getLivenessEnabled() {
        return livenessEnabled;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public Object getTimeLeftInMinutes() {
        return timeLeftInMinutes;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLivenessEnabled(Boolean livenessEnabled) {
        this.livenessEnabled = livenessEnabled;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setTimeLeftInMinutes(Object timeLeftInMinutes) {
        this.timeLeftInMinutes = timeLeftInMinutes;
    }

}

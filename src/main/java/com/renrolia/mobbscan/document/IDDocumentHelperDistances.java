package com.renrolia.mobbscan.document;

/**
 * Edit distances between the values a document helper holds and the reference values they were
 * corrected to: 0 is an exact match. A value not yet corrected has the distance 100.
 */
public class IDDocumentHelperDistances {

    private int nameDistance = 100;
    private int surnameDistance = 100;
    private int firstSurnameDistance = 100;
    private int secondSurnameDistance = 100;
    private int adSecondLevelDistance = 100;

    public int getNameDistance() {
        return nameDistance;
    }

    public void setNameDistance(int nameDistance) {
        this.nameDistance = nameDistance;
    }

    public int getSurnameDistance() {
        return surnameDistance;
    }

    public void setSurnameDistance(int surnameDistance) {
        this.surnameDistance = surnameDistance;
    }

    public int getFirstSurnameDistance() {
        return firstSurnameDistance;
    }

    public void setFirstSurnameDistance(int firstSurnameDistance) {
        this.firstSurnameDistance = firstSurnameDistance;
    }

    public int getSecondSurnameDistance() {
        return secondSurnameDistance;
    }

    public void setSecondSurnameDistance(int secondSurnameDistance) {
        this.secondSurnameDistance = secondSurnameDistance;
    }

    public int getAdSecondLevelDistance() {
        return adSecondLevelDistance;
    }

    public void setAdSecondLevelDistance(int adSecondLevelDistance) {
        this.adSecondLevelDistance = adSecondLevelDistance;
    }
}

package com.renrolia.mobbscan.tools;

/**
 * Result of looking a value up by edit distance: the value looked up, the reference value found
 * and their distance. Until a value is found the result is null and the distance the largest int,
 * so any candidate is closer.
 */
public class LevenshteinResult {

    private String input;

    private String result;

    private int distance = Integer.MAX_VALUE;

    public LevenshteinResult() {
    }

    public LevenshteinResult(int distance, String result) {
        this.distance = distance;
        this.result = result;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}

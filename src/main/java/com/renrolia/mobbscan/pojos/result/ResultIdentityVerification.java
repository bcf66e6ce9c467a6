package com.renrolia.mobbscan.pojos.result;

import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Outcome of a video identity verification: its scores and validation states by name (for
 * example "faceMatching"), and the URLs of the liveness video.
 */
public class ResultIdentityVerification extends Result {

    private static final Logger LOG = LoggerFactory.getLogger(ResultIdentityVerification.class);

    private Map<String, Object> scores;
    private Map<String, Object> validations;
    private String video;
    private String preprocessedVideo;

    /**
     * Reads code, description, "scores" and "validations" from the JSON file of the verification.
     * A missing or unreadable file leaves this result as it is.
     */
    @SuppressWarnings("unchecked")
    public void fillDataFromJSONFile(String path) {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            JSONObject json = (JSONObject) new JSONParser().parse(reader);
            setCode((String) json.get("code"));
            setDescription((String) json.get("description"));
            scores = (Map<String, Object>) json.get("scores");
            validations = (Map<String, Object>) json.get("validations");
        } catch (IOException | ParseException | ClassCastException e) {
            LOG.warn("Identity verification not read from " + path + ": " + e);
        }
    }

    public Map<String, Object> getScores() {
        return scores;
    }

    public Map<String, Object> getValidations() {
        return validations;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setPreprocessedVideo(String preprocessedVideo) {
        this.preprocessedVideo = preprocessedVideo;
    }
}

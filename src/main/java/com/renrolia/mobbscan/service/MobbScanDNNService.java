/*
 * Sends one classification request and turns the answer into a ResultClassificationDNN.
 * classifyDocumentDNN builds a JSON body from the request and posts it. It parses the answer,
 * using the error stream when the HTTP status is 400 or more, then copies code, description and
 * ranking. Any exception along the way becomes code ERROR. getClassificationThreshold reads only
 * system properties.
 */
package com.renrolia.mobbscan.service;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.pojos.ClassificationResult;
import com.renrolia.mobbscan.pojos.request.ClassificationRequestDNN;
import com.renrolia.mobbscan.pojos.result.ResultClassificationDNN;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP client of the DNN classification service. It posts the image of one side with the sides
 * and tags asked for, and reads back a ranking of document types, best first, keyed "0", "1"...
 * in that order. The score a licence's classification must reach is the setting
 * {@value #THRESHOLD_PROPERTY}.&lt;licenseId&gt;, else {@value #THRESHOLD_PROPERTY}, else 0.8.
 */
public class MobbScanDNNService {

    public static final String THRESHOLD_PROPERTY = "mobbscan.dnn.threshold";

    private static final Logger LOG = LoggerFactory.getLogger(MobbScanDNNService.class);

    /**
     * @return the service's answer; code ERROR when the service could not be asked or answered
     * with no JSON
     */
    @SuppressWarnings("unchecked")
    public ResultClassificationDNN classifyDocumentDNN(ClassificationRequestDNN request) {
        // Created before the try, so the catch can still fill it and return it.
        ResultClassificationDNN result = new ResultClassificationDNN();
        try {
            JSONObject body = new JSONObject();
            body.put("scanId", request.getScanId());
            body.put("licenseId", request.getLicenseId());
            body.put("documentType", String.valueOf(request.getDocumentType()));
            // Reads the whole file into memory before encoding it. A missing path or file throws
            // and ends in code ERROR.
            body.put("image", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(request.getImage().getPath()))));
            body.put("includeSide", request.getIncludeSide());
            body.put("includeTags", request.getIncludeTags());

            HttpURLConnection connection = (HttpURLConnection) new URL(request.getServiceURL()).openConnection();
            // The same value bounds both connecting and each read of the answer.
            connection.setConnectTimeout(request.getServiceTimeout());
            connection.setReadTimeout(request.getServiceTimeout());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            // An error status still has its JSON body parsed, so the service's own code and
            // description reach the result.
            try (InputStreamReader in = new InputStreamReader(connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)) {
                answer = (JSONObject) new JSONParser().parse(in);
            }
            result.setClassificationResultCode((String) answer.get("code"));
            result.setClassificationResultDescription((String) answer.get("description"));
            Map<String, ClassificationResult> ranking = new LinkedHashMap<>();
            // A missing or non-array ranking yields an empty map, not null.
            JSONArray entries = answer.get("ranking") instanceof JSONArray ? (JSONArray) answer.get("ranking") : new JSONArray();
            for (Object entry : entries) {
                JSONObject json = (JSONObject) entry;
                ClassificationResult classification = new ClassificationResult();
                classification.setDocumenType(MobbScanDocumentType.getMobbScanDocumentType((String) json.get("documentType")));
                classification.setDocumentSide(MobbScanDocumentSide.parseDocumentSide((String) json.get("side")));
                // A missing score throws here. The catch then replaces code and description with
                // ERROR, and the ranking is never set.
                classification.setClassificationScore(((Number) json.get("score")).doubleValue());
                // Each key is the entry's position as text: the first entry gets "0" and the third
                // "2". The LinkedHashMap keeps the service's order.
                ranking.put(String.valueOf(ranking.size()), classification);
            }
            result.setClassificationResultRanking(ranking);
        } catch (Exception e) {
            LOG.error("Classification service not reached at " + request.getServiceURL() + ": " + e);
            result.setClassificationResultCode("ERROR");
            // Becomes the exception's class and message, replacing any description the service
            // sent.
            result.setClassificationResultDescription(e.toString());
        }
        return result;
    }

    /**
     * @return the score, 0 to 1, that the licence's classifications must reach
     */
    public double getClassificationThreshold(String licenseId) {
        // Looks up the licence's own property first, then the global one, then 0.8. For example,
        // with only mobbscan.dnn.threshold=0.7 set, every licence gets 0.7. A value that is not a
        // number throws NumberFormatException to the caller.
        return Double.parseDouble(System.getProperty(THRESHOLD_PROPERTY + "." + licenseId,
                System.getProperty(THRESHOLD_PROPERTY, "0.8")));
    }
}

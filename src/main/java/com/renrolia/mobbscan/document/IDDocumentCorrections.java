package com.renrolia.mobbscan.document;

import com.renrolia.mobbscan.tools.LevenshteinResult;
import com.renrolia.mobbscan.tools.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Corrects the places read on ID documents to the closest known ones, by edit distance. The places
 * are the file places.txt beside this class: "country|region|city" a line, the region being the
 * Spanish province (empty for other countries).
 */
public class IDDocumentCorrections {

    private static final String SPAIN = "ESP";

    private final List<String[]> places = new ArrayList<>();

    public IDDocumentCorrections() {
        try (InputStream in = IDDocumentCorrections.class.getResourceAsStream("places.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    places.add(line.trim().split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the Spanish region (province) closest to the text, with its distance
     */
    public LevenshteinResult regionByDistance(String region) {
        List<String> regions = new ArrayList<>();
        for (String[] place : places) {
            if (place[0].equals(SPAIN)) {
                regions.add(place[1]);
            }
        }
        return closest(region, regions);
    }

    /**
     * @param region the Spanish region the city is in; when empty any Spanish city is looked at
     * @return the Spanish city closest to the text, with its distance
     */
    public LevenshteinResult cityByDistance(String city, String region) {
        List<String> cities = new ArrayList<>();
        for (String[] place : places) {
            if (place[0].equals(SPAIN) && (StringUtils.isEmpty(region) || place[1].equals(region))) {
                cities.add(place[2]);
            }
        }
        return closest(city, cities);
    }

    /**
     * @param country ISO 3166-1 alpha-3 code
     * @return the known cities of the country
     */
    public List<String> getCities(String country) {
        List<String> cities = new ArrayList<>();
        for (String[] place : places) {
            if (place[0].equals(country)) {
                cities.add(place[2]);
            }
        }
        return cities;
    }

    private static LevenshteinResult closest(String text, List<String> candidates) {
        LevenshteinResult best = new LevenshteinResult();
        best.setInput(text);
        for (String candidate : candidates) {
            int distance = StringUtils.getLevenshteinDistance(text.trim().toUpperCase(), candidate);
            if (distance < best.getDistance()) {
                best.setResult(candidate);
                best.setDistance(distance);
            }
        }
        return best;
    }
}

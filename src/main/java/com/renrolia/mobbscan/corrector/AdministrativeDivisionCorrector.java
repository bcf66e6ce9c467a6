package com.renrolia.mobbscan.corrector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows the administrative divisions of each country (first level: province, second: city or
 * regency, third: district, fourth: village) from the data file /corrector/administrative_divisions.txt
 * shipped with the engine, and checks and corrects read place names against them.
 */
public class AdministrativeDivisionCorrector {

    /**
     * One row per division: country and its four level names, empty where a level is not used.
     */
    private final List<String[]> divisions = new ArrayList<>();

    public AdministrativeDivisionCorrector() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AdministrativeDivisionCorrector.class.getResourceAsStream("/corrector/administrative_divisions.txt"),
                StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    divisions.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The division with these first three levels in the country, or null when there is none.
     */
    public String[] getAdministrativeDivisionByFirstSecondAndThirdLevel(String country, String firstLevel,
                                                                        String secondLevel, String thirdLevel) {
        for (String[] division : divisions) {
            if (isIn(division, country, firstLevel, secondLevel, thirdLevel)) {
                return division;
            }
        }
        return null;
    }

    /**
     * Every fourth level (village) under these first three levels of the country; empty when none.
     */
    public List<String> getAllFourthLevelByFirstLevelSecondLevelThirdLevel(String country, String firstLevel,
                                                                           String secondLevel, String thirdLevel) {
        List<String> fourthLevels = new ArrayList<>();
        for (String[] division : divisions) {
            if (isIn(division, country, firstLevel, secondLevel, thirdLevel) && !division[4].isEmpty()) {
                fourthLevels.add(division[4]);
            }
        }
        return fourthLevels;
    }

    private static boolean isIn(String[] division, String country, String firstLevel, String secondLevel,
                                String thirdLevel) {
        return division[0].equals(country) && division[1].equals(firstLevel) && division[2].equals(secondLevel)
                && division[3].equals(thirdLevel);
    }
}

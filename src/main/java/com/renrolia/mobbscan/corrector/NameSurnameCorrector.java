package com.renrolia.mobbscan.corrector;

import com.renrolia.mobbscan.document.IDDocumentHelper;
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
 * Corrects names and surnames read by OCR to the closest ones of its dictionaries, by edit
 * distance. The dictionaries are the file names.txt beside this class: one entry a line,
 * "N;country;gender;name" for a given name (gender M or F) and "S;country;;surname" for a surname.
 * The helper's values are looked up in the dictionary of its nationality, or in all when there is
 * none for it. A corrected value is set on the helper with its distance (100 when nothing was
 * close enough); when the helper has no nationality, the country of the dictionary the value came
 * from is set.
 */
public class NameSurnameCorrector {

    private static final int NOT_CORRECTED = 100;

    private final List<String[]> entries = new ArrayList<>();

    public NameSurnameCorrector() {
        try (InputStream in = NameSurnameCorrector.class.getResourceAsStream("names.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    entries.add(line.trim().split(";", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param gender M or F, or null for both
     * @return the closest given name of the two countries within maxDistance edits, or a result
     *         without value
     */
    public LevenshteinResult getNameByDistanceUsingDiffLibrary(String word, int maxDistance, String gender,
                                                               String country, String otherCountry) {
        return find("N", word, maxDistance, gender, country, otherCountry);
    }

    /**
     * @return the closest surname of the two countries within maxDistance edits, or a result
     *         without value
     */
    public LevenshteinResult getSurnameByDistanceUsingDiffLibrary(String word, int maxDistance, String country,
                                                                  String otherCountry) {
        return find("S", word, maxDistance, null, country, otherCountry);
    }

    /**
     * Corrects the first surname; it is kept as read when no surname is close enough.
     */
    public void firstNameCorrections(IDDocumentHelper helper, String surname, int maxDistance) {
        LevenshteinResult result = correct(helper, "S", surname, maxDistance, null);
        helper.setFirstSurname(value(result, surname));
        helper.getDistances().setFirstSurnameDistance(distance(result));
    }

    /**
     * Corrects the second surname; it is kept as read when no surname is close enough.
     */
    public void secondNameCorrections(IDDocumentHelper helper, String surname, int maxDistance) {
        LevenshteinResult result = correct(helper, "S", surname, maxDistance, null);
        helper.setSecondSurname(value(result, surname));
        helper.getDistances().setSecondSurnameDistance(distance(result));
    }

    /**
     * Sets the surname to the first and second surnames, its distance to the sum of theirs (at most
     * 100).
     */
    public void mergeSurnames(IDDocumentHelper helper) {
        String first = helper.getFirstSurname() == null ? "" : helper.getFirstSurname();
        int distance = helper.getDistances().getFirstSurnameDistance();
        if (!StringUtils.isEmpty(helper.getSecondSurname())) {
            first = (first + " " + helper.getSecondSurname()).trim();
            distance += helper.getDistances().getSecondSurnameDistance();
        }
        helper.setSurname(first);
        helper.getDistances().setSurnameDistance(Math.min(NOT_CORRECTED, distance));
    }

    /**
     * Corrects a given name as a whole; the helper's name is left as it was when no name is close
     * enough.
     */
    public void nameCorrection(IDDocumentHelper helper, String name, int maxDistance) {
        nameCorrection(helper, name, maxDistance, false, false);
    }

    /**
     * Corrects a given name.
     *
     * @param wordByWord when the whole name has no close name, each word is corrected on its own
     *                   (with 30% of its length as tolerance) and the words are set, corrected or as
     *                   read; the distance is their sum, or 100 when a word was not corrected
     * @param byGender   only names of the helper's gender are looked at
     */
    public void nameCorrection(IDDocumentHelper helper, String name, int maxDistance, boolean wordByWord,
                               boolean byGender) {
        String gender = byGender ? helper.getGender() : null;
        name = name.trim();
        LevenshteinResult result = correct(helper, "N", name, maxDistance, gender);
        if (result.getResult() != null) {
            helper.setName(result.getResult());
            helper.getDistances().setNameDistance(result.getDistance());
        } else if (wordByWord) {
            StringBuilder words = new StringBuilder();
            int distance = 0;
            for (String word : name.split(" +")) {
                LevenshteinResult wordResult = correct(helper, "N", word, (int) (word.length() * 0.3), gender);
                words.append(value(wordResult, word)).append(' ');
                distance = Math.min(NOT_CORRECTED, distance + distance(wordResult));
            }
            helper.setName(words.toString().trim());
            helper.getDistances().setNameDistance(distance);
        }
    }

    private LevenshteinResult correct(IDDocumentHelper helper, String kind, String word, int maxDistance,
                                      String gender) {
        String nationality = helper.getNationality();
        boolean known = false;
        for (String[] entry : entries) {
            known |= entry[1].equals(nationality);
        }
        LevenshteinResult result = find(kind, word, maxDistance, gender, known ? nationality : null, null);
        if (result.getResult() != null && StringUtils.isEmpty(nationality)) {
            helper.setNationality(result.getInput());
        }
        return result;
    }

    /**
     * Looks the word up in the entries of a kind; a null country means any. The result's input is
     * set to the country of the entry found.
     */
    private LevenshteinResult find(String kind, String word, int maxDistance, String gender, String country,
                                   String otherCountry) {
        LevenshteinResult best = new LevenshteinResult();
        if (StringUtils.isEmpty(word)) {
            return best;
        }
        for (String[] entry : entries) {
            boolean countryMatches = StringUtils.isEmpty(country) || entry[1].equals(country) || entry[1].equals(otherCountry);
            if (entry[0].equals(kind) && countryMatches && (StringUtils.isEmpty(gender) || entry[2].equals(gender))) {
                int distance = StringUtils.getLevenshteinDistance(word, entry[3]);
                if (distance <= maxDistance && distance < best.getDistance()) {
                    best = new LevenshteinResult(distance, entry[3]);
                    best.setInput(entry[1]);
                }
            }
        }
        return best;
    }

    private static String value(LevenshteinResult result, String read) {
        return result.getResult() != null ? result.getResult() : read.trim();
    }

    private static int distance(LevenshteinResult result) {
        return result.getResult() != null ? result.getDistance() : NOT_CORRECTED;
    }
}

package com.renrolia.mobbscan.ocr;

import com.renrolia.mobbscan.api.MobbScanImage;
import com.renrolia.mobbscan.api.MobbScanImageBuilder;
import com.renrolia.mobbscan.tools.OpenCVUtils;
import com.renrolia.mobbscan.tools.Rect;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the regions of an image with Tesseract, run as a program (setting ocr.tesseract, default
 * "tesseract"). Each region is cut out of the image and read with the character set its data type
 * names, and with the settings file of the OCR data when its folder holds one
 * (configs/&lt;data name&gt;). The result is one flat list: the code of each region followed by the
 * lines read in it.
 */
public class OCRService {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZÁÉÍÓÚÜÑÇ";

    private static final String DIGITS = "0123456789";

    /** Character sets by name; a space inside a set keeps the spaces between words. */
    private static final Map<String, String> CHARSETS = new HashMap<>();

    /** Name of the character set of each data type code; the generic type (4) takes the job's. */
    private static final String[] DATA_TYPES = {"address", "mrz", "laserMark", "personalNumber", null,
            "text", "dates", "drivingLicense", "text", "text", "nit"};

    static {
        CHARSETS.put("letters", LETTERS + LETTERS.toLowerCase() + " -'");
        CHARSETS.put("text", LETTERS + DIGITS + " .,-/");
        CHARSETS.put("address", LETTERS + DIGITS + " .,-/ºª()");
        CHARSETS.put("mrz", LETTERS.substring(0, 26) + DIGITS + "<");
        CHARSETS.put("laserMark", LETTERS.substring(0, 26) + DIGITS);
        CHARSETS.put("personalNumber", LETTERS.substring(0, 26) + DIGITS + "-");
        CHARSETS.put("dates", DIGITS + " ./-");
        CHARSETS.put("drivingLicense", LETTERS.substring(0, 26) + DIGITS + " -/");
        CHARSETS.put("nit", DIGITS + "-");
    }

    private final OpenCVUtils openCVUtils;

    private final String language;

    /**
     * @param language OCR data of the calls whose parameters name none (as OCRParameters names it);
     *                 null for the setting ocr.language ("eng")
     */
    public OCRService(OpenCVUtils openCVUtils, String language) {
        this.openCVUtils = openCVUtils;
        this.language = language != null ? language : System.getProperty("ocr.language", "eng");
    }

    /**
     * @return for each region in turn, its code and then its lines (none when nothing was read)
     * @throws IllegalStateException when Tesseract cannot be run or fails
     */
    public List<String> performOCR(MobbScanImage image, OCRParameters parameters, MobbScanImageBuilder builder) {
        List<String> result = new ArrayList<>();
        File folder = null;
        try {
            folder = Files.createTempDirectory("ocr").toFile();
            for (Map.Entry<String, int[]> field : parameters.getFields().entrySet()) {
                int[] region = field.getValue();
                MobbScanImage crop = builder.createMobbScanImage(parameters.getName() + "_" + field.getKey());
                crop.setPath(new File(folder, result.size() + ".png").getPath());
                openCVUtils.getCrop().cropImage(image, crop, new Rect(region[0], region[1], region[2], region[3]));
                String charset = region[4] < DATA_TYPES.length && DATA_TYPES[region[4]] != null
                        ? DATA_TYPES[region[4]] : parameters.getCharset();
                result.add(field.getKey());
                result.addAll(read(crop.getPath(), parameters, CHARSETS.get(charset), folder));
            }
        } catch (IOException e) {
            throw new IllegalStateException("OCR failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("OCR interrupted", e);
        } finally {
            if (folder != null) {
                for (File file : folder.listFiles()) {
                    file.delete();
                }
                folder.delete();
            }
        }
        return result;
    }

    /**
     * @return the non-blank lines Tesseract reads in the image file
     */
    private List<String> read(String path, OCRParameters parameters, String charset, File folder)
            throws IOException, InterruptedException {
        String language = parameters.getLanguage() != null ? parameters.getLanguage() : this.language;
        String dataFolder = System.getProperty("ocr.tessdata.path");
        File data = new File(language);
        if (data.getParent() != null) {
            dataFolder = data.getParent();
            language = data.getName();
        }
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("ocr.tesseract", "tesseract"),
                path, "stdout", "-l", language, "--psm", parameters.isMultiLine() ? "6" : "7"));
        if (dataFolder != null) {
            command.add(3, "--tessdata-dir");
            command.add(4, dataFolder);
            File dataConfig = new File(dataFolder, "configs/" + language);
            if (dataConfig.isFile()) {
                command.add(dataConfig.getPath());
            }
        }
        if (charset != null) {
            File config = new File(path + ".config");
            Files.write(config.toPath(), ("tessedit_char_whitelist " + charset + "\n").getBytes(StandardCharsets.UTF_8));
            command.add(config.getPath());
        }
        File errors = new File(folder, "errors.txt");
        Process process = new ProcessBuilder(command).redirectError(errors).start();
        String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("Tesseract failed: " + new String(Files.readAllBytes(errors.toPath()),
                    StandardCharsets.UTF_8));
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}

/*
 * Stand-in for the DNN classification service that the scan services call
 * (MobbScanDNNService). Instead of a trained network it holds sample images, one per document
 * type and side (files named <type>-<side>.png or .jpg in a folder), and ranks the samples that
 * the request allows (its sides, and its tags: a country code such as "MEX", a region EUR, LTM or
 * ASI, or "DrivingLicense") by how alike each is to the request's image: 1 minus the mean grey
 * difference of their 16x16 thumbnails, over 255. No sample allowed: NOT_VALID_DOCUMENT; an image
 * it cannot read: ERROR. One JDK HTTP server on 127.0.0.1, POST /classification with JSON
 * {scanId, licenseId, documentType, image (base64), includeSide [], includeTags []} ->
 * {code, description, ranking [{documentType, side, score}, best first]}.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public final class ClassificationServer {

    private static final List<String> EUR = Arrays.asList("ESP", "NIE", "EUR", "DEU", "PRT", "AUT", "BEL", "BGR", "CHE",
            "CYP", "CZE", "DNK", "EST", "FIN", "FRA", "GBR", "GRC", "HRV", "HUN", "IRL", "ISL", "ITA", "LTU", "LUX", "LVA",
            "MLT", "NLD", "NOR", "POL", "ROU", "SVK", "SVN", "SWE");
    private static final List<String> LTM = Arrays.asList("MEX", "SLV", "CHL", "COL", "CRI", "CUB", "GTM", "PER", "PAN");
    private static final List<String> ASI = Arrays.asList("IDN", "MYS", "ISR");

    private final HttpServer server;

    private ClassificationServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the service on 127.0.0.1 and a free port, with the samples of a folder.
     */
    public static ClassificationServer start(File samples) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/classification", exchange -> {
            JSONObject request = (JSONObject) JSONValue.parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
            StandInServer.reply(exchange, 200, classify(request, samples).toJSONString());
        });
        server.start();
        return new ClassificationServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/classification";
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject classify(JSONObject request, File samples) throws IOException {
        JSONObject answer = new JSONObject();
        int[] image = thumbnail(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode((String) request.get("image")))));
        List<String> sides = (List<String>) request.get("includeSide");
        List<String> tags = (List<String>) request.get("includeTags");
        List<JSONObject> ranking = new ArrayList<>();
        File[] files = samples.listFiles();
        for (File file : files == null || image == null ? new File[0] : files) {
            String[] name = file.getName().replaceFirst("\\.[a-z]+$", "").split("-");
            if (name.length == 2 && (sides == null || sides.isEmpty() || sides.contains(name[1])) && allowed(name[0], tags)) {
                int[] sample = thumbnail(ImageIO.read(file));
                double difference = 0;
                for (int i = 0; i < image.length; i++) {
                    difference += Math.abs(image[i] - sample[i]);
                }
                JSONObject entry = new JSONObject();
                entry.put("documentType", name[0]);
                entry.put("side", name[1]);
                entry.put("score", 1 - difference / image.length / 255);
                ranking.add(entry);
            }
        }
        ranking.sort((a, b) -> Double.compare((Double) b.get("score"), (Double) a.get("score")));
        answer.put("code", image == null ? "ERROR" : ranking.isEmpty() ? "NOT_VALID_DOCUMENT" : "SUCCESS");
        answer.put("description", image == null ? "image not readable" : ranking.size() + " document types ranked");
        JSONArray entries = new JSONArray();
        entries.addAll(ranking);
        answer.put("ranking", entries);
        return answer;
    }

    private static boolean allowed(String type, List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return true;
        }
        String country = type.length() < 3 ? type : type.substring(0, 3);
        for (String tag : tags) {
            if (type.startsWith(tag) || ("DrivingLicense".equals(tag) && type.contains(tag)) || ("EUR".equals(tag)
                    && EUR.contains(country)) || ("LTM".equals(tag) && LTM.contains(country)) || ("ASI".equals(tag) && ASI.contains(country))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mean grey of each of 16x16 cells of the image, or null for no image.
     */
    private static int[] thumbnail(BufferedImage image) {
        if (image == null) {
            return null;
        }
        long[] sum = new long[256];
        long[] count = new long[256];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int cell = (y * 16 / image.getHeight()) * 16 + x * 16 / image.getWidth();
                sum[cell] += (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                count[cell]++;
            }
        }
        int[] cells = new int[256];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = count[i] == 0 ? 0 : (int) (sum[i] / count[i]);
        }
        return cells;
    }
}

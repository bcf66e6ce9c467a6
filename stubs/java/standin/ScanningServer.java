/*
 * Stand-in for the scanning server's scan-process calls (id-check-api.example/mobbscan-agent):
 * it keeps the scan processes that it opens, stores the sides uploaded to them and gives their
 * images back. It reads nothing from the images: a process is complete when it has the sides its
 * operation mode asks for (front and back for SCAN_BOTH_SIDES, any one side for SCAN_ONLY_FRONT or
 * SCAN_ONLY_BACK, since a one-sided document may be sent as either side).
 *
 * Calls (POST, multipart or url-encoded form; answers JSON, {"code":"OK",...} or
 * {"code":"ERROR","errorCode":...,"errorDetails":...}):
 *   startScan.json     licenseId, documentType, operationMode -> scanId, documentType, operationMode
 *   scanDocument.json  licenseId, scanId, file parts "front" and/or "back" (JPEG)
 *                      -> scanId, documentType, scanStatus (PENDING_OTHER_SIDE or COMPLETED)
 *   getImages.json     licenseId, scanId[, imageType] -> scanId, images {"front": base64, ...}
 *   identityVerification.json  licenseId[, scanId], returnFaceImages, livenessMethod (0), file part
 *                      "video" -> scanId, faceMatchingValidation[, imageFaceNow: base64 JPEG]
 *   validation.json    licenseId, scanId, validationType (FACE), validationId, file parts (JPEG faces)
 *                      -> validation {validationId, scanId, type, state, score}
 * The agent's calls of an unattended video session, one video room per scan (GET or POST):
 *   startVideo/{licenseId}/{scanId}/{participant}.json -> roomName, credential (the participant's,
 *                      which names it in the room), livenessEnabled (the system property
 *                      standin.video.liveness, false by default: true asks for a head-movement
 *                      liveness video, false validates faces from images), otpCode (6 random
 *                      digits); the same room again while it is open
 *   saveVideoRecord/{licenseId}/{roomName}/{credential}/{scanId}[?startOTP=&endOTP=&startLivenessSecond=]
 *                      -> the room's recording is saved with the stage times (status 200, else an error)
 *   cancelVideo        (form) verificationId (scan id), side, delete, cancelReason, roomId, licenseId
 * A saved or cancelled room is closed: starting it again answers an ERROR that tells how it ended.
 *
 * Matching a face is not rebuilt either. A liveness video matches (VALID) when it is not empty and
 * its scan process exists; without a scan id there is nothing to match it with (NOT_CHECKED). Its
 * face image is the first JPEG frame found in the video (a motion-JPEG recording has them), none
 * otherwise. Face images validate (VALID) when each is a JPEG, else NOT_VALID; the score is the
 * share of them that are.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ScanningServer {

    private static final String BASE = "/mobbscan-agent/";

    private static final String[] SIDES = {"front", "back"};

    private static final Random RANDOM = new Random();

    private final Map<String, ScanProcess> processes = new ConcurrentHashMap<>();

    /** Video rooms by scan id. */
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();

    private static final class Room {
        final String name = "RM" + UUID.randomUUID().toString().replace("-", "");
        final String credential = "PA" + UUID.randomUUID().toString().replace("-", "");
        final String otpCode = String.format("%06d", RANDOM.nextInt(1_000_000));
        /** How the room ended (saved or cancelled), null while it is open. */
        volatile String ending;
    }

    private static final class ScanProcess {
        final String licenseId;
        final String documentType;
        final String operationMode;
        final Map<String, byte[]> images = Collections.synchronizedMap(new LinkedHashMap<>());

        ScanProcess(String licenseId, String documentType, String operationMode) {
            this.licenseId = licenseId;
            this.documentType = documentType;
            this.operationMode = operationMode;
        }

        boolean isCompleted() {
            return "SCAN_BOTH_SIDES".equals(operationMode)
                    ? images.containsKey("front") && images.containsKey("back") : !images.isEmpty();
        }
    }

    private interface Call {
        String answer(StandInServer.Form form) throws Failure;
    }

    /** A call whose parameters are the segments of its path (and its query). */
    private interface PathCall {
        String answer(String[] path, String query) throws Failure;
    }

    private interface Answer {
        String get() throws Failure, IOException;
    }

    private static final class Failure extends Exception {
        final int status;
        final String errorCode;

        Failure(int status, String errorCode, String details) {
            super(details);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private ScanningServer() {
    }

    static void register(StandInServer server) {
        ScanningServer scanning = new ScanningServer();
        route(server, "startScan.json", scanning::startScan);
        route(server, "scanDocument.json", scanning::scanDocument);
        route(server, "getImages.json", scanning::getImages);
        route(server, "identityVerification.json", scanning::identityVerification);
        route(server, "validation.json", scanning::validation);
        route(server, "startVideo", scanning::startVideo);
        route(server, "saveVideoRecord", scanning::saveVideoRecord);
        route(server, "cancelVideo", scanning::cancelVideo);
    }

    private static void route(StandInServer server, String path, Call call) {
        server.http().createContext(BASE + path, exchange -> respond(exchange, () -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Failure(405, "WRONG_PARAMETERS_ERROR", "POST only");
            }
            return call.answer(StandInServer.form(exchange));
        }));
    }

    private static void route(StandInServer server, String name, PathCall call) {
        String prefix = BASE + name + "/";
        server.http().createContext(prefix, exchange -> respond(exchange, () -> call.answer(
                exchange.getRequestURI().getPath().substring(prefix.length()).split("/"), exchange.getRequestURI().getQuery())));
    }

    private static void respond(HttpExchange exchange, Answer answer) throws IOException {
        try {
            StandInServer.reply(exchange, 200, answer.get());
        } catch (Failure failure) {
            StandInServer.reply(exchange, failure.status, "{\"code\":\"ERROR\",\"errorCode\":\""
                    + failure.errorCode + "\",\"errorDetails\":\"" + failure.getMessage() + "\"}");
        } catch (IOException | RuntimeException e) {
            StandInServer.reply(exchange, 500, "{\"code\":\"ERROR\",\"errorCode\":\"INTERNAL_SERVER_ERROR\"}");
        }
    }

    private String startScan(StandInServer.Form form) throws Failure {
        String licenseId = required(form, "licenseId");
        String documentType = required(form, "documentType");
        String operationMode = required(form, "operationMode");
        if (!operationMode.matches("SCAN_BOTH_SIDES|SCAN_ONLY_FRONT|SCAN_ONLY_BACK")) {
            throw new Failure(400, "WRONG_PARAMETERS_ERROR", "Unknown operationMode " + operationMode);
        }
        String scanId = UUID.randomUUID().toString();
        processes.put(scanId, new ScanProcess(licenseId, documentType, operationMode));
        return "{\"code\":\"OK\",\"scanId\":\"" + scanId + "\",\"documentType\":\"" + documentType
                + "\",\"operationMode\":\"" + operationMode + "\"}";
    }

    private String scanDocument(StandInServer.Form form) throws Failure {
        ScanProcess process = process(form);
        int received = 0;
        for (String side : SIDES) {
            byte[] image = form.files.get(side);
            if (image == null) {
                continue;
            }
            if (!isJpeg(image)) {
                throw new Failure(400, "WRONG_PARAMETERS_ERROR", "The " + side + " image is not a JPEG");
            }
            if (!"SCAN_BOTH_SIDES".equals(process.operationMode) && process.isCompleted()
                    && !process.images.containsKey(side)) {
                throw new Failure(400, "WRONG_PARAMETERS_ERROR", "The scan takes one side only");
            }
            process.images.put(side, image);
            received++;
        }
        if (received == 0) {
            throw new Failure(400, "WRONG_PARAMETERS_ERROR", "No front or back image");
        }
        return "{\"code\":\"OK\",\"scanId\":\"" + form.field("scanId") + "\",\"documentType\":\""
                + process.documentType + "\",\"scanStatus\":\""
                + (process.isCompleted() ? "COMPLETED" : "PENDING_OTHER_SIDE") + "\"}";
    }

    private String getImages(StandInServer.Form form) throws Failure {
        ScanProcess process = process(form);
        if (!process.isCompleted()) {
            throw new Failure(409, "ERROR_SCAN_PROCESS_IS_NOT_VALID", "The scan is not completed");
        }
        String imageType = form.field("imageType");
        StringBuilder images = new StringBuilder();
        synchronized (process.images) {
            for (Map.Entry<String, byte[]> image : process.images.entrySet()) {
                if (imageType == null || imageType.equals(image.getKey())) {
                    images.append(images.length() == 0 ? "" : ",").append('"').append(image.getKey())
                            .append("\":\"").append(Base64.getEncoder().encodeToString(image.getValue())).append('"');
                }
            }
        }
        return "{\"code\":\"OK\",\"scanId\":\"" + form.field("scanId") + "\",\"images\":{" + images + "}}";
    }

    private String identityVerification(StandInServer.Form form) throws Failure {
        String licenseId = required(form, "licenseId");
        if (!"0".equals(form.field("livenessMethod"))) {
            throw new Failure(400, "VIDEO_LIVENESS_INVALID_METHOD", "Unknown livenessMethod");
        }
        byte[] video = form.files.get("video");
        if (video == null || video.length == 0) {
            throw new Failure(400, "VIDEO_LIVENESS_INVALID_FORMAT", "No video");
        }
        String scanId = form.field("scanId");
        String faceMatching = "NOT_CHECKED";
        if (scanId != null) {
            ScanProcess process = processes.get(scanId);
            if (process == null || !process.licenseId.equals(licenseId)) {
                throw new Failure(404, "VIDEO_LIVENESS_WRONG_SCANID", "No scan process of this license");
            }
            faceMatching = "VALID";
        }
        byte[] frame = "true".equals(form.field("returnFaceImages")) ? firstJpeg(video) : null;
        return "{\"code\":\"OK\",\"scanId\":" + (scanId == null ? "null" : "\"" + scanId + "\"")
                + ",\"faceMatchingValidation\":\"" + faceMatching + "\""
                + (frame == null ? "" : ",\"imageFaceNow\":\"" + Base64.getEncoder().encodeToString(frame) + "\"") + "}";
    }

    private String validation(StandInServer.Form form) throws Failure {
        process(form);
        String type = form.field("validationType");
        if (!"FACE".equals(type)) {
            throw new Failure(400, "WRONG_PARAMETERS_ERROR", "Unknown validationType " + type);
        }
        String validationId = required(form, "validationId");
        if (form.files.isEmpty()) {
            throw new Failure(400, "WRONG_PARAMETERS_ERROR", "No face image");
        }
        int jpegs = 0;
        for (byte[] image : form.files.values()) {
            jpegs += isJpeg(image) ? 1 : 0;
        }
        return "{\"code\":\"OK\",\"description\":\"VALIDATE_SUCCESS\",\"validation\":{\"validationId\":\""
                + validationId + "\",\"scanId\":\"" + form.field("scanId") + "\",\"type\":\"FACE\",\"state\":\""
                + (jpegs == form.files.size() ? "VALID" : "NOT_VALID") + "\",\"score\":"
                + (double) jpegs / form.files.size() + "}}";
    }

    private static boolean isJpeg(byte[] image) {
        return image.length >= 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8;
    }

    /**
     * @return the first JPEG image (from its start to its end marker) inside the data, or null
     */
    private static byte[] firstJpeg(byte[] data) {
        for (int start = 0; start + 2 < data.length; start++) {
            if ((data[start] & 0xFF) == 0xFF && (data[start + 1] & 0xFF) == 0xD8 && (data[start + 2] & 0xFF) == 0xFF) {
                for (int end = start + 2; end + 1 < data.length; end++) {
                    if ((data[end] & 0xFF) == 0xFF && (data[end + 1] & 0xFF) == 0xD9) {
                        return java.util.Arrays.copyOfRange(data, start, end + 2);
                    }
                }
                return null;
            }
        }
        return null;
    }

    private String startVideo(String[] path, String query) throws Failure {
        if (path.length != 3 || !path[2].endsWith(".json")) {
            throw new Failure(404, "WRONG_PARAMETERS_ERROR", "Unknown call");
        }
        process(path[0], path[1]);
        Room room = rooms.computeIfAbsent(path[1], scanId -> new Room());
        if (room.ending != null) {
            throw new Failure(409, "STARTING_VIDEO_ERROR", room.ending);
        }
        return "{\"code\":\"OK\",\"roomName\":\"" + room.name + "\",\"credential\":\"" + room.credential
                + "\",\"livenessEnabled\":" + Boolean.getBoolean("standin.video.liveness")
                + ",\"otpCode\":\"" + room.otpCode + "\"}";
    }

    private String saveVideoRecord(String[] path, String query) throws Failure {
        if (path.length != 4) {
            throw new Failure(404, "WRONG_PARAMETERS_ERROR", "Unknown call");
        }
        Room room = openRoom(path[0], path[3], path[1]);
        if (!room.credential.equals(path[2])) {
            throw new Failure(403, "WRONG_PARAMETERS_ERROR", "Not a participant of the room");
        }
        room.ending = "The video is saved" + (query == null ? "" : " (" + query + ")");
        return "{\"code\":\"OK\"}";
    }

    private String cancelVideo(StandInServer.Form form) throws Failure {
        Room room = openRoom(form.field("licenseId"), form.field("verificationId"), form.field("roomId"));
        room.ending = "The video is cancelled (" + form.field("cancelReason") + ")"
                + ("true".equals(form.field("delete")) ? ", its recording deleted" : "");
        return "{\"code\":\"OK\"}";
    }

    /**
     * @return the open room of the scan, which must have this name
     */
    private Room openRoom(String licenseId, String scanId, String roomName) throws Failure {
        process(licenseId, scanId);
        Room room = rooms.get(scanId);
        if (room == null || !room.name.equals(roomName)) {
            throw new Failure(404, "WRONG_PARAMETERS_ERROR", "No such room of the scan");
        }
        if (room.ending != null) {
            throw new Failure(409, "WRONG_PARAMETERS_ERROR", room.ending);
        }
        return room;
    }

    private ScanProcess process(StandInServer.Form form) throws Failure {
        return process(required(form, "licenseId"), required(form, "scanId"));
    }

    private ScanProcess process(String licenseId, String scanId) throws Failure {
        ScanProcess process = scanId == null ? null : processes.get(scanId);
        if (process == null || !process.licenseId.equals(licenseId)) {
            throw new Failure(404, "ERROR_SCAN_PROCESS_IS_NOT_VALID", "No scan process of this license");
        }
        return process;
    }

    private static String required(StandInServer.Form form, String name) throws Failure {
        String value = form.field(name);
        if (value == null || !value.matches("[A-Za-z0-9_.-]+")) {
            throw new Failure(400, "WRONG_PARAMETERS_ERROR", "Missing or malformed " + name);
        }
        return value;
    }
}

/*
 * Stand-in for the partner services the app calls through its NetworkManager: the customer API
 * (POST /registration/link), the validation service (POST /validation) and the registration
 * service (PUT /registration/{id}/cancel). It links activation ids to process ids, validates an
 * activation against what was linked and records cancels.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PartnerServices {

    /** Process id of each linked activation id. */
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** Ids (activation or process) whose registration was cancelled. */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    private PartnerServices() {
    }

    static void register(HttpServer server) {
        PartnerServices services = new PartnerServices();
        server.createContext("/registration/", services::registration);
        server.createContext("/validation", services::validation);
    }

    /**
     * POST /registration/link {"activationId","processId"}; PUT /registration/{id}/cancel.
     */
    private void registration(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && "/registration/link".equals(path)) {
            JsonObject body = json(exchange);
            String activationId = text(body, "activationId");
            String processId = text(body, "processId");
            if (isBlank(activationId) || isBlank(processId)) {
                StandInServer.reply(exchange, 400, "{\"error\":\"activationId and processId are required\"}");
                return;
            }
            links.put(activationId, processId);
            JsonObject answer = new JsonObject();
            answer.addProperty("activationId", activationId);
            answer.addProperty("processId", processId);
            StandInServer.reply(exchange, 200, answer.toString());
        } else if ("PUT".equals(method) && path.matches("/registration/[^/]+/cancel")) {
            String id = path.substring("/registration/".length(), path.length() - "/cancel".length());
            if (!links.containsKey(id) && !links.containsValue(id)) {
                StandInServer.reply(exchange, 404, "{\"error\":\"unknown registration\"}");
                return;
            }
            cancelled.add(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("cancelled", true);
            StandInServer.reply(exchange, 200, answer.toString());
        } else {
            StandInServer.reply(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    /**
     * POST /validation {"activationId","iccid","puk","language"}: code OK when the activation id
     * is linked, not cancelled, and ICCID and PUK are given; ERROR otherwise.
     */
    private void validation(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        JsonObject body = json(exchange);
        String activationId = text(body, "activationId");
        String processId = activationId == null ? null : links.get(activationId);
        boolean valid = processId != null
                && !cancelled.contains(activationId) && !cancelled.contains(processId)
                && !isBlank(text(body, "iccid")) && !isBlank(text(body, "puk"));
        StandInServer.reply(exchange, 200, "{\"code\":\"" + (valid ? "OK" : "ERROR") + "\"}");
    }

    private static JsonObject json(HttpExchange exchange) throws IOException {
        try {
            JsonElement element = new JsonParser().parse(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException exception) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

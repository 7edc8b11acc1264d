/*
 * Stand-in for the attendance server (smartatt): approval templates per company, signs without
 * type (checked against their smartSign header and recorded), and the clock setting. Data lives
 * under the server data's "attendance" member: {"templates": {ticket: [{formType, appId, codeId,
 * title}]}, "signs": [], "clockSetting": {...}}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AttendEndpoints {

    /** The key the server shares with the app for the smartSign header. */
    private static final String SIGN_KEY = "smartatt-sign";

    static void register(StubServer server) {
        server.route("/gateway/smartatt-core/mobile/statistics/getCloudFlowTemplates", (call, data) -> {
            String ticket = call.query.get("ticket");
            if (ticket == null || ticket.isEmpty()) {
                throw new StubServer.Failure(401, "ticket required");
            }
            Set<String> types = new HashSet<>();
            call.json().getAsJsonArray("formTypes").forEach(type -> types.add(type.getAsString()));
            JsonArray held = area(data).getAsJsonObject("templates").getAsJsonArray(ticket);
            JsonArray answer = new JsonArray();
            if (held != null) {
                for (JsonElement template : held) {
                    if (types.contains(template.getAsJsonObject().get("formType").getAsString())) {
                        answer.add(template);
                    }
                }
            }
            return answer;
        });
        server.route("/smartatt-sign/sign/signNoType", (call, data) -> {
            if (!sign(call.form).equals(call.headers.get("smartsign"))) {
                throw new StubServer.Failure(403, "smartSign does not match the params");
            }
            JsonArray signs = area(data).getAsJsonArray("signs");
            JsonObject record = new JsonObject();
            call.form.forEach(record::addProperty);
            record.addProperty("id", "sign-" + (signs.size() + 1));
            record.addProperty("time", System.currentTimeMillis());
            signs.add(record);
            return record;
        });
        server.route("/gateway/smartatt-core/mobile/clock/getSetting",
                (call, data) -> area(data).get("clockSetting"));
    }

    private static JsonObject area(JsonObject data) {
        return data.getAsJsonObject("attendance");
    }

    /** Base64 HMAC-SHA256 of the params as key=value sorted by key, joined with '&'. */
    private static String sign(Map<String, String> params) {
        String text = new TreeMap<>(params).entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the group invite server and the person directory. Data: "invites" ({"user": the
 * signed-in user, "list": {requestId: {inviterId, inviteeList, status, operatorId}}}) and
 * "persons" ({id: {name, photoUrl}}, external contacts' ids end in "_ext").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class InviteEndpoints {

    static void register(StubServer server) {
        server.route("/im/group/invite/detail", (call, data) -> invite(call, data).deepCopy());
        // Status 1 agrees, 2 refuses; only a pending (0) invite can be answered, by the user.
        server.route("/im/group/invite/determine", (call, data) -> {
            JsonObject invite = invite(call, data);
            int status = Integer.parseInt(call.form.get("status"));
            if (status != 1 && status != 2) {
                throw new StubServer.Failure(400, "Unknown decision " + status);
            }
            if (invite.get("status").getAsInt() != 0) {
                throw new StubServer.Failure(409, "This invite has already been handled");
            }
            invite.addProperty("status", status);
            invite.add("operatorId", data.getAsJsonObject("invites").get("user"));
            return null;
        });
        // The persons among the comma-separated ids; unknown ids are left out.
        server.route("/person/list", (call, data) -> {
            JsonObject persons = data.getAsJsonObject("persons");
            JsonArray found = new JsonArray();
            for (String id : call.form.get("ids").split(",")) {
                if (persons.has(id)) {
                    JsonObject person = persons.getAsJsonObject(id).deepCopy();
                    person.addProperty("id", id);
                    found.add(person);
                }
            }
            return found;
        });
    }

    private static JsonObject invite(StubServer.Call call, JsonObject data) {
        JsonObject invite = data.getAsJsonObject("invites").getAsJsonObject("list")
                .getAsJsonObject(call.form.get("requestId"));
        if (invite == null) {
            throw new StubServer.Failure(404, "No such invite");
        }
        return invite;
    }
}

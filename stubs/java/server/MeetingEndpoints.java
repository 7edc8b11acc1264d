/*
 * Stand-in for the meeting server's title endpoint (part of the app's servers, see StubServer):
 * saves a meeting's title in the "meeting" member and answers with the title it now holds.
 */
package server;

import com.google.gson.JsonObject;

final class MeetingEndpoints {

    static void register(StubServer server) {
        server.route("/meeting/title/save", (call, data) -> {
            JsonObject meeting = data.getAsJsonObject("meeting");
            if (meeting == null || !meeting.get("id").getAsString().equals(call.form.get("meetingId"))) {
                throw new StubServer.Failure(404, "no such meeting");
            }
            String title = call.form.get("title");
            if (title == null || title.trim().isEmpty()) {
                throw new StubServer.Failure(400, "empty title");
            }
            meeting.addProperty("title", title);
            return meeting.get("title");
        });
    }
}

package stub;

import org.json.JSONObject;

/**
 * Paths of the stub server for one part of the app: the message the main page pops up at start,
 * which tells of the next match to kick off and links to it.
 */
final class AppMessageRoutes {
    private AppMessageRoutes() {
    }

    static void register(StubServer server) {
        server.on("GET", "/api/app/message", false, r -> {
            JSONObject next = null;
            for (JSONObject match : server.matches.values()) {
                if ("not_started".equals(match.optString("status")) && (next == null
                        || kickOff(match).compareTo(kickOff(next)) < 0)) {
                    next = match;
                }
            }
            if (next == null) {
                return StubServer.ok(new JSONObject());
            }
            JSONObject home = server.teams.get(next.getString("home"));
            JSONObject away = server.teams.get(next.getString("away"));
            return StubServer.ok(new JSONObject().put("image", home.getString("logo"))
                    .put("text", "Next up: " + home.getString("name") + " vs " + away.getString("name")
                            + " at " + next.getString("time"))
                    .put("link", "ofootball://match?id=" + next.getString("id")));
        });
    }

    private static String kickOff(JSONObject match) {
        return match.optString("date") + match.optString("time");
    }
}

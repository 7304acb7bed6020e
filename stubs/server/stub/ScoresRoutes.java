/*
 * Registers the scores paths on the server, and each answer is rebuilt from the in-memory leagues,
 * teams, matches and bets on every call. byDate groups all matches by their date key and sorts
 * each day by time; match and side shape one match, and standings and summary recount closed
 * matches each time. Favourites live in the signed-in user's map: the POST path removes the id
 * first and re-adds it unless the path ends in /delete. A follow therefore moves the id to the end
 * of the list, and a delete drops it.
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stub server for the scores tab: match days, the matches of a day, the day's AI
 * summary, search, league and team pages, and each user's favourites.
 */
final class ScoresRoutes {
    static final String[] OUTCOMES = {"Home win", "Draw", "Away win"};

    private ScoresRoutes() {
    }

    static void register(StubServer server) {
        server.on("GET", "/api/event_dates/soccer", false, r -> {
            JSONArray days = new JSONArray();
            for (String date : byDate(server).keySet()) {
                LocalDate day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
                days.put(new JSONObject().put("date1", date)
                        .put("date2", day.format(DateTimeFormatter.ofPattern("EEE dd/MM", Locale.ENGLISH))));
            }
            return StubServer.ok(days);
        });
        server.on("GET", "/api/event/soccer", false, r -> {
            Map<String, JSONObject> leagues = new TreeMap<>();
            for (JSONObject match : day(server, r.param("date", StubServer.today()))) {
                String id = match.getString("leagueId");
                if (!leagues.containsKey(id)) {
                    leagues.put(id, league(server, id).put("matches", new JSONArray()));
                }
                leagues.get(id).getJSONArray("matches").put(match(server, r.user, match, false));
            }
            return StubServer.ok(new JSONArray(leagues.values()));
        });
        server.on("GET", "/api/ai_daily_summary", false, r -> StubServer.ok(summary(server, r.param("date", StubServer.today()))));
        server.on("GET", "/api/search", false, r -> {
            String keyword = r.param("keyword", "").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject league : server.leagues.values()) {
                add(found, keyword, "league", league.getString("id"), league.getString("name"), league.getString("logo"));
            }
            for (JSONObject team : server.teams.values()) {
                add(found, keyword, "team", team.getString("id"), team.getString("name"), team.getString("logo"));
            }
            for (JSONObject match : server.matches.values()) {
                JSONObject home = server.teams.get(match.getString("home"));
                add(found, keyword, "event", match.getString("id"), title(server, match), home.getString("logo"));
            }
            return StubServer.ok(found);
        });
        server.on("GET", "/api/league/([^/]+)/matches", false, r -> {
            JSONObject league = server.leagues.get(r.groups.get(0));
            return league == null ? StubServer.fail(404, "No such league")
                    : StubServer.ok(league(server, r.groups.get(0)).put("matches", matches(server, r.user, "leagueId", league.getString("id"))));
        });
        server.on("GET", "/api/league/([^/]+)/standings", false, r -> {
            JSONObject league = server.leagues.get(r.groups.get(0));
            return league == null ? StubServer.fail(404, "No such league")
                    : StubServer.ok(league(server, r.groups.get(0)).put("standings", standings(server, league.getString("id"))));
        });
        server.on("GET", "/api/team/([^/]+)", false, r -> {
            JSONObject team = server.teams.get(r.groups.get(0));
            return team == null ? StubServer.fail(404, "No such team")
                    : StubServer.ok(new JSONObject().put("id", team.getString("id")).put("name", team.getString("name"))
                            .put("logo", team.getString("logo")).put("matches", matches(server, r.user, "team", team.getString("id"))));
        });
        server.on("GET", "/api/user/favorites/([^/]+)", true, r -> {
            JSONArray list = new JSONArray();
            for (String id : r.user.favorites.getOrDefault(r.groups.get(0), new ArrayList<>())) {
                list.put(new JSONObject().put("itemId", id).put("name", name(server, r.groups.get(0), id)));
            }
            return StubServer.ok(list);
        });
        server.on("GET", "/api/user/favorites/([^/]+)/([^/]+)", true, r -> {
            boolean followed = r.user.favorites.getOrDefault(r.groups.get(0), new ArrayList<>()).contains(r.groups.get(1));
            return StubServer.ok(new JSONObject().put("itemId", followed ? r.groups.get(1) : ""));
        });
        server.on("POST", "/api/user/favorites/([^/]+)/([^/]+?)(/delete)?", true, r -> {
            String type = r.groups.get(0);
            String id = r.groups.get(1);
            if (name(server, type, id) == null) {
                return StubServer.fail(404, "Nothing to follow");
            }
            List<String> ids = r.user.favorites.computeIfAbsent(type, k -> new ArrayList<>());
            ids.remove(id);
            if (r.groups.get(2) == null) {
                ids.add(id);
            }
            return StubServer.ok(null);
        });
    }

    /** The name of a followable item, or null when there is none of that type and id. */
    static String name(StubServer server, String type, String id) throws Exception {
        JSONObject item = "event".equals(type) ? server.matches.get(id)
                : "team".equals(type) ? server.teams.get(id) : "league".equals(type) ? server.leagues.get(id) : null;
        return item == null ? null : "event".equals(type) ? title(server, item) : item.getString("name");
    }

    static String title(StubServer server, JSONObject match) throws Exception {
        return server.teams.get(match.getString("home")).getString("name") + " vs "
                + server.teams.get(match.getString("away")).getString("name");
    }

    private static void add(JSONArray found, String keyword, String type, String id, String name, String logo) throws Exception {
        if (!keyword.isEmpty() && name.toLowerCase(Locale.ROOT).contains(keyword)) {
            found.put(new JSONObject().put("type", type).put("id", id).put("name", name).put("logo", logo));
        }
    }

    private static Map<String, List<JSONObject>> byDate(StubServer server) throws Exception {
        Map<String, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject match : server.matches.values()) {
            days.computeIfAbsent(match.getString("date"), k -> new ArrayList<>()).add(match);
        }
        for (List<JSONObject> list : days.values()) {
            list.sort(Comparator.comparing(m -> m.optString("time")));
        }
        return days;
    }

    private static List<JSONObject> day(StubServer server, String date) throws Exception {
        return byDate(server).getOrDefault(date, new ArrayList<>());
    }

    private static JSONObject league(StubServer server, String id) throws Exception {
        JSONObject league = server.leagues.get(id);
        return new JSONObject().put("id", id).put("name", league.getString("name")).put("logo", league.getString("logo"));
    }

    /** The matches whose key (leagueId, or "team" for either side) is the id, by date and time. */
    private static JSONArray matches(StubServer server, StubServer.User user, String key, String id) throws Exception {
        JSONArray list = new JSONArray();
        for (List<JSONObject> day : byDate(server).values()) {
            for (JSONObject m : day) {
                boolean of = "team".equals(key) ? id.equals(m.getString("home")) || id.equals(m.getString("away"))
                        : id.equals(m.getString(key));
                if (of) {
                    list.put(match(server, user, m, true));
                }
            }
        }
        return list;
    }

    /** A match in the shape model.MatchData reads; its betCount is the user's staked coins on it (0 signed out). */
    private static JSONObject match(StubServer server, StubServer.User user, JSONObject m, boolean withDate) throws Exception {
        String status = m.getString("status");
        int pick = m.getInt("aiPick");
        JSONObject tag = new JSONObject().put("text", "AI: " + OUTCOMES[pick]);
        if ("closed".equals(status)) {
            boolean hit = pick == outcome(m);
            tag.put("extra", hit ? "Hit" : "Miss").put("highlight", hit ? 1 : 0);
        }
        int betCount = 0;
        for (JSONObject bet : server.bets) {
            if (user != null && m.getString("id").equals(bet.optString("eventId")) && user.id.equals(bet.getString("userId"))) {
                betCount += bet.getInt("stake");
            }
        }
        String date = m.getString("date");
        return new JSONObject().put("id", m.getString("id")).put("marketKey", "h2h").put("status", status)
                .put("home", side(server, m, "home", 0)).put("away", side(server, m, "away", 2))
                .put("startTime", withDate ? date.substring(6) + "/" + date.substring(4, 6) + " " + m.getString("time") : m.getString("time"))
                .put("statusText", "closed".equals(status) ? "FT" : "Live")
                .put("tag", tag).put("canBet", "closed".equals(status) ? 0 : 1).put("betCount", betCount);
    }

    private static JSONObject side(StubServer server, JSONObject m, String side, int outcome) throws Exception {
        JSONObject team = server.teams.get(m.getString(side));
        double price = BetRoutes.odds(server, m, "h2h", outcome).getDouble("price");
        return new JSONObject().put("name", team.getString("name")).put("logo", team.getString("logo"))
                .put("score", m.getInt(side + "Score")).put("odds", price).put("oddsText", String.format(Locale.ROOT, "%.2f", price))
                .put("hint", m.getJSONArray("probabilities").getInt(outcome) + "%");
    }

    /** 0 home win, 1 draw, 2 away win, by the current score. */
    static int outcome(JSONObject m) throws Exception {
        return BetRoutes.winner(m, "h2h");
    }

    /** The league's table from its closed matches: rank, teamId, teamName, teamLogo, played, goalDiff, points. */
    static JSONArray standings(StubServer server, String leagueId) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject team : server.teams.values()) {
            if (!leagueId.equals(team.getString("leagueId"))) continue;
            int played = 0, diff = 0, points = 0;
            for (JSONObject m : server.matches.values()) {
                boolean home = team.getString("id").equals(m.getString("home"));
                if (!"closed".equals(m.getString("status")) || !home && !team.getString("id").equals(m.getString("away"))) continue;
                int goals = (m.getInt("homeScore") - m.getInt("awayScore")) * (home ? 1 : -1);
                played++;
                diff += goals;
                points += goals > 0 ? 3 : goals == 0 ? 1 : 0;
            }
            rows.add(new JSONObject().put("teamId", team.getString("id")).put("teamName", team.getString("name"))
                    .put("teamLogo", team.getString("logo")).put("played", played).put("goalDiff", diff).put("points", points));
        }
        rows.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("points")).thenComparingInt(o -> -o.optInt("goalDiff")));
        JSONArray table = new JSONArray();
        for (JSONObject row : rows) {
            table.put(row.put("rank", table.length() + 1));
        }
        return table;
    }

    /**
     * The AI summary of a day, from its matches and the AI's picks: an empty description when the
     * day has no matches; the hit rate of the picks of finished matches up to that day; the two
     * most confident picks still to be played (or of the day) as cards and questions.
     */
    private static JSONObject summary(StubServer server, String date) throws Exception {
        List<JSONObject> matches = day(server, date);
        JSONObject summary = new JSONObject().put("dialogDescription", "").put("chatLink", "");
        if (matches.isEmpty()) {
            return summary;
        }
        int finished = 0, live = 0;
        JSONObject best = matches.get(0);
        for (JSONObject m : matches) {
            finished += "closed".equals(m.getString("status")) ? 1 : 0;
            live += "live".equals(m.getString("status")) ? 1 : 0;
            if (confidence(m) > confidence(best)) best = m;
        }
        summary.put("dialogDescription", String.format(Locale.ROOT,
                "%d matches: %d finished, %d live, %d to come. The AI's surest pick: %s, %s (%d%%).",
                matches.size(), finished, live, matches.size() - finished - live, title(server, best),
                OUTCOMES[best.getInt("aiPick")].toLowerCase(Locale.ROOT), confidence(best)));
        summary.put("chatLink", "ofootball://chat?sendMessage=" + encode("What stands out on " + date + "?"));
        int called = 0, hits = 0;
        for (JSONObject m : server.matches.values()) {
            if ("closed".equals(m.getString("status")) && m.getString("date").compareTo(date) <= 0) {
                called++;
                hits += m.getInt("aiPick") == outcome(m) ? 1 : 0;
            }
        }
        if (called > 0) {
            summary.put("predictionRate", new JSONObject().put("title", "AI prediction hit rate")
                    .put("description", hits + " of " + called + " finished matches called right")
                    .put("rate", Math.round(100.0 * hits / called) + "%"));
        }
        List<JSONObject> picks = new ArrayList<>(matches);
        picks.sort(Comparator.comparing((JSONObject m) -> "closed".equals(m.optString("status"))).thenComparingInt(m -> -confidence(m)));
        JSONArray cards = new JSONArray();
        JSONArray questions = new JSONArray();
        for (JSONObject m : picks.subList(0, Math.min(2, picks.size()))) {
            String id = m.getString("id");
            cards.put(new JSONObject().put("title", title(server, m) + ": " + OUTCOMES[m.getInt("aiPick")])
                    .put("image", server.image("match" + id)).put("link", "ofootball://match?id=" + id));
            String question = "Who wins " + title(server, m) + "?";
            questions.put(new JSONObject().put("label", question).put("link", "ofootball://chat?relationType=event&relationId=" + id
                    + "&sendMessage=" + encode(question)));
        }
        return summary.put("contentList", cards).put("recommendQuestionList", questions);
    }

    private static String encode(String text) throws Exception {
        return java.net.URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private static int confidence(JSONObject m) {
        return m.optJSONArray("probabilities").optInt(m.optInt("aiPick"));
    }
}

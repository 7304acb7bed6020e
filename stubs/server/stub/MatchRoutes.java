/*
 * Registers GET handlers on the given StubServer that build every match-page reply from its
 * matches, the data.json lists and the recorded bets, recomputing odds, records and league rows on
 * each request rather than storing them.
 */
package stub;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the match page: the match, its summary (records and leading players), prediction and
 * odds, the bets placed on it (newest first), its news (each with its web page) and questions to
 * ask the AI about it, computed from data.json and server.bets. The markets, chances and prices are BetRoutes'.
 */
final class MatchRoutes {
    static final int NEWS_PAGE_SIZE = 2;

    private MatchRoutes() {
    }

    interface MatchRoute {
        Object handle(StubServer.Request request, JSONObject match) throws Exception;
    }

    /** GET /api/{path}/{matchId}; an unknown match answers 404. */
    private static void on(StubServer server, String path, MatchRoute route) {
        server.on("GET", "/api/" + path + "/([^/]+)", false, r -> {
            JSONObject match = server.matches.get(r.groups.get(0));
            return match == null ? StubServer.fail(404, "No such match") : route.handle(r, match);
        });
    }

    static void register(StubServer server) {
        on(server, "event/simple", (r, m) -> {
            JSONObject home = BetRoutes.team(server, m, "home");
            JSONObject away = BetRoutes.team(server, m, "away");
            long start = LocalDate.parse(m.getString("date"), DateTimeFormatter.BASIC_ISO_DATE)
                    .atTime(LocalTime.parse(m.getString("time"))).atZone(ZoneId.systemDefault()).toEpochSecond();
            return StubServer.ok(new JSONObject().put("homeTeamName", home.getString("name")).put("awayTeamName", away.getString("name"))
                    .put("homeTeamLogo", home.getString("logo")).put("awayTeamLogo", away.getString("logo"))
                    .put("startTimestamp", start).put("status", m.getString("status"))
                    .put("homeScore", m.getInt("homeScore")).put("awayScore", m.getInt("awayScore")));
        });
        on(server, "event/summary", (r, m) -> {
            JSONArray scores = new JSONArray();
            JSONArray players = new JSONArray();
            for (String side : new String[] {"home", "away"}) {
                JSONObject team = BetRoutes.team(server, m, side);
                scores.put(new JSONObject().put("teamLogo", team.getString("logo")).put("teamName", team.getString("name"))
                        .put("score", new JSONArray(record(server, team.getString("id")))));
                JSONObject best = null;
                for (Object o : StubServer.list(server.data.getJSONArray("players"))) {
                    JSONObject p = (JSONObject) o;
                    if (p.getString("team").equals(team.getString("id")) && (best == null || p.getInt("goals") > best.getInt("goals"))) {
                        best = p;
                    }
                }
                if (best != null) {
                    players.put(new JSONObject().put("teamLogo", team.getString("logo")).put("athleteName", best.getString("name"))
                            .put("athleteLogo", server.image("player" + best.getString("id")))
                            .put("stats", new JSONArray().put(stat("Goals", best.getInt("goals"))).put(stat("Assists", best.getInt("assists")))));
                }
            }
            return StubServer.ok(new JSONObject()
                    .put("scoring", new JSONObject().put("heads", new JSONArray(new String[] {"P", "W", "D", "L", "Goals"})).put("scores", scores))
                    .put("leadingPlayers", new JSONObject().put("items", players)));
        });
        on(server, "event/odds", (r, m) -> {
            // For each market, one row an outcome and one column a bookmaker.
            JSONArray markets = new JSONArray();
            JSONObject odds = new JSONObject();
            JSONArray books = server.data.getJSONArray("bookmakers");
            for (int market = 0; market < BetRoutes.MARKETS.length; market++) {
                String key = BetRoutes.MARKETS[market][0];
                markets.put(new JSONObject().put("key", key).put("title", BetRoutes.MARKETS[market][1]));
                JSONArray rows = new JSONArray();
                JSONArray outcomes = outcomes(server, m, market);
                for (int i = 0; i < outcomes.length(); i++) {
                    JSONObject outcome = outcomes.getJSONObject(i);
                    JSONArray cells = new JSONArray();
                    for (int b = 0; b < books.length(); b++) {
                        cells.put(new JSONObject(outcome.toString()).put("price", outcome.getJSONArray("prices").get(b))
                                .put("bookMarkerKey", books.getString(b)).put("bookMarkerLogo", server.image("book" + b)));
                    }
                    boolean team = key.equals("h2h") && i != 1;
                    rows.put(new JSONObject().put("teamName", outcome.getString("name")).put("odds", cells)
                            .put("teamLogo", team ? BetRoutes.team(server, m, i == 0 ? "home" : "away").getString("logo") : ""));
                }
                odds.put(key, new JSONObject().put("heads", books).put("teamBestOdds", rows));
            }
            return StubServer.ok(new JSONObject().put("markets", markets).put("odds", odds));
        });
        on(server, "event/prediction", (r, m) -> {
            int bets = 0;
            int total = 0;
            int mine = 0;
            for (JSONObject bet : server.bets) {
                if (m.getString("id").equals(bet.optString("eventId"))) {
                    bets++;
                    total += bet.optInt("stake");
                    mine += r.user != null && r.user.id.equals(bet.optString("userId")) ? bet.optInt("stake") : 0;
                }
            }
            boolean closed = "closed".equals(m.getString("status"));
            JSONArray predictions = new JSONArray();
            JSONArray heads = new JSONArray();
            for (int market = 0; market < BetRoutes.MARKETS.length; market++) {
                String[] keyAndTitle = BetRoutes.MARKETS[market];
                heads.put(keyAndTitle[1]);
                JSONArray outcomes = outcomes(server, m, market);
                String pick = outcomes.getJSONObject(BetRoutes.aiPick(m, keyAndTitle[0])).getString("name");
                boolean hit = closed && BetRoutes.winner(m, keyAndTitle[0]) == BetRoutes.aiPick(m, keyAndTitle[0]);
                predictions.put(new JSONObject().put("title", keyAndTitle[1]).put("marketKey", keyAndTitle[0]).put("name", pick)
                        .put("aiPrediction", "AI pick: " + pick).put("probabilities", outcomes)
                        .put("isPredictionHit", hit ? 1 : 0).put("predictionDisplayResult", !closed ? "" : hit ? "AI was right" : "AI missed"));
            }
            StringBuilder insights = new StringBuilder(String.format("**%s**: the AI picks **%s**.\n",
                    ScoresRoutes.title(server, m), predictions.getJSONObject(0).getString("name")));
            JSONArray bestOdds = new JSONArray();
            JSONArray teamRows = new JSONArray();
            for (int side = 0; side < 2; side++) {
                JSONObject team = BetRoutes.team(server, m, side == 0 ? "home" : "away");
                int[] record = record(server, team.getString("id"));
                insights.append(String.format("\n- %s this season: %d won, %d drawn, %d lost", team.getString("name"), record[1], record[2], record[3]));
                bestOdds.put(new JSONObject().put("teamLogo", team.getString("logo")).put("teamName", team.getString("name"))
                        .put("odds", new JSONArray().put(BetRoutes.odds(server, m, "h2h", side * 2)).put(BetRoutes.odds(server, m, "totals", side))));
                for (Object o : StubServer.list(ScoresRoutes.standings(server, m.getString("leagueId")))) {
                    JSONObject row = (JSONObject) o;
                    if (row.getString("teamId").equals(team.getString("id"))) {
                        teamRows.put(new JSONObject().put("rank", row.getInt("rank")).put("teamIcon", team.getString("logo"))
                                .put("teamAbbr", team.getString("name").substring(0, 3).toUpperCase())
                                .put("values", new JSONArray().put(row.getInt("played")).put(row.getInt("goalDiff")).put(row.getInt("points"))));
                    }
                }
            }
            return StubServer.ok(new JSONObject()
                    .put("totalWaggerDesc", bets == 0 ? "No bets yet" : bets + " bets, " + total + " coins")
                    .put("myWagger", mine).put("league", m.getString("leagueId"))
                    .put("canBet", "not_started".equals(m.getString("status")) ? 1 : 0).put("state", m.getString("status"))
                    .put("predictions", predictions).put("bestOddsTitle", "Best odds")
                    .put("bestOdds", new JSONObject().put("heads", heads).put("teamBestOdds", bestOdds))
                    .put("aiInsights", insights.toString())
                    .put("referenceTitle", server.leagues.get(m.getString("leagueId")).getString("name") + " table")
                    .put("teamTable", new JSONObject().put("heads", new JSONArray(new String[] {"#", "Team", "P", "GD", "Pts"})).put("rows", teamRows)));
        });
        on(server, "bets/event", (r, m) -> {
            JSONArray rows = new JSONArray();
            for (int i = server.bets.size() - 1; i >= 0; i--) {
                JSONObject bet = server.bets.get(i);
                if (m.getString("id").equals(bet.optString("eventId"))) {
                    StubServer.User user = server.users.get(bet.getString("userId"));
                    rows.put(new JSONObject().put("userIcon", user.avatar).put("userName", user.nickname)
                            .put("displayBetTeam", BetRoutes.betTeam(bet)).put("betAmount", bet.getInt("stake"))
                            .put("betTime", BetRoutes.format("MMM d, HH:mm", bet.getLong("time"))));
                }
            }
            return StubServer.ok(rows);
        });
        on(server, "news/event", (r, m) -> {
            // The news of the match's teams, then of the rest of its league.
            List<JSONObject> news = new ArrayList<>();
            for (int pass = 0; pass < 2; pass++) {
                for (Object o : StubServer.list(server.data.getJSONArray("news"))) {
                    String team = ((JSONObject) o).getString("team");
                    boolean ofMatch = team.equals(m.getString("home")) || team.equals(m.getString("away"));
                    if (pass == 0 ? ofMatch : !ofMatch && server.teams.get(team).getString("leagueId").equals(m.getString("leagueId"))) {
                        news.add((JSONObject) o);
                    }
                }
            }
            // A page starts after the item its rid names; without a rid the page number decides.
            int start = (r.intParam("page", 1) - 1) * NEWS_PAGE_SIZE;
            for (int i = 0; i < news.size(); i++) {
                start = news.get(i).getString("id").equals(r.param("rid", "")) ? i + 1 : start;
            }
            JSONArray page = new JSONArray();
            for (int i = start; i < Math.min(start + NEWS_PAGE_SIZE, news.size()); i++) {
                String id = news.get(i).getString("id");
                page.put(new JSONObject(news.get(i).toString()).put("image", server.image("news" + id)).put("url", server.base + "/news/" + id));
            }
            String rid = page.length() == 0 ? r.param("rid", "") : page.getJSONObject(page.length() - 1).getString("id");
            return StubServer.ok(new JSONObject().put("rid", rid).put("news", page));
        });
        server.on("GET", "/news/([^/]+)", false, r -> {
            for (Object o : StubServer.list(server.data.getJSONArray("news"))) {
                JSONObject item = (JSONObject) o;
                if (item.getString("id").equals(r.groups.get(0))) {
                    return StubServer.html(item.getString("title"), item.getString("text") + " (" + item.getString("source") + ")");
                }
            }
            return StubServer.fail(404, "No such news");
        });
        server.on("GET", "/api/assistant/recommend_questions", false, r -> {
            JSONObject m = "event".equals(r.param("relation_type", "")) ? server.matches.get(r.param("relation_id", "")) : null;
            if (m == null) {
                return StubServer.fail(404, "No such match");
            }
            String title = ScoresRoutes.title(server, m);
            return StubServer.ok(new JSONObject().put("title", "Ask the AI").put("recommend_prompts", new JSONArray()
                    .put("Who will win " + title + "?").put("How has " + BetRoutes.team(server, m, "home").getString("name") + " played this season?")
                    .put("Which bet do you like for " + title + "?")));
        });
    }

    /**
     * The outcomes of BetRoutes' market (index in MARKETS) of the match: its best odds (name, price,
     * bookMarkerLogo, marketKey, point, isWin) with label, percent, isAIPredict and prices (one a
     * bookmaker).
     */
    static JSONArray outcomes(StubServer server, JSONObject m, int market) throws Exception {
        String key = BetRoutes.MARKETS[market][0];
        int[] chances = BetRoutes.chances(m, key);
        JSONArray out = new JSONArray();
        for (int i = 0; i < chances.length; i++) {
            JSONArray prices = new JSONArray();
            for (int b = 0; b < server.data.getJSONArray("bookmakers").length(); b++) {
                prices.put(BetRoutes.price(chances[i], b, i));
            }
            JSONObject outcome = BetRoutes.odds(server, m, key, i);
            out.put(outcome.put("label", outcome.getString("name")).put("percent", chances[i])
                    .put("isAIPredict", i == BetRoutes.aiPick(m, key)).put("prices", prices));
        }
        return out;
    }

    /** Played, won, drawn, lost and goals for of the team in the closed matches. */
    static int[] record(StubServer server, String teamId) throws Exception {
        int[] record = new int[5];
        for (JSONObject m : server.matches.values()) {
            int side = teamId.equals(m.getString("home")) ? 0 : teamId.equals(m.getString("away")) ? 2 : -1;
            if (side >= 0 && "closed".equals(m.getString("status"))) {
                int outcome = BetRoutes.winner(m, "h2h");
                record[0]++;
                record[outcome == 1 ? 2 : outcome == side ? 1 : 3]++;
                record[4] += m.getInt(side == 0 ? "homeScore" : "awayScore");
            }
        }
        return record;
    }

    private static JSONObject stat(String name, int value) throws Exception {
        return new JSONObject().put("name", name).put("value", String.valueOf(value));
    }
}

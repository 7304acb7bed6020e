/*
 * Keeps every user's assistant chats in a list local to register, which its three routes share. A
 * chat is found by its id or by relation type and id; when the id is empty and the relation has a
 * name, a new chat is created. Posting a question appends the user message and then the reply. For
 * a match, describe gives only the parts the question's keywords ask for, or all of them.
 * Otherwise the reply lists the team's record and matches, the league's matches, or a date's
 * matches. The first LINKS word in the question sets a link action; failing that, a relation chat
 * gets a follow or open action.
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the AI assistant's chats: each user has one chat per relation (a match "event", a team,
 * a league, or none) that keeps its messages. The assistant's reply is a stand-in for the AI model,
 * which is not here: a plain answer built from the question and the server's data about the chat's
 * match, team or league, with an action button where one fits.
 */
final class ChatRoutes {
    /** Words of a question, and the link that answers them. */
    private static final String[][] LINKS = {
            {"check", "ofootball://checkin", "Check in for coins"},
            {"today", "ofootball://main", "See today's matches"},
            {"member", "ofootball://upgrade", "Become a member"}};

    private ChatRoutes() {
    }

    static void register(StubServer server) {
        List<JSONObject> chats = new ArrayList<>();
        server.on("GET", "/api/assistant/chat_info", true, r -> {
            JSONObject chat = chat(server, chats, r.user, "", r.param("relation_type", ""), r.param("relation_id", ""));
            return chat == null ? StubServer.fail(404, "No such chat")
                    : StubServer.ok(new JSONObject().put("chatId", chat.getString("id")).put("chatName", chat.getString("title")));
        });
        server.on("GET", "/api/assistant/messages", true, r -> messages(
                chat(server, chats, r.user, r.param("chat_id", ""), r.param("relation_type", ""), r.param("relation_id", ""))));
        server.on("POST", "/api/assistant/messages", true, r -> {
            JSONObject body = r.json();
            String question = body.optString("content").trim();
            JSONObject chat = chat(server, chats, r.user, body.optString("chatId"), body.optString("relationType"), body.optString("relationId"));
            if (chat == null || question.isEmpty()) {
                return StubServer.fail(400, chat == null ? "No such chat" : "Ask a question");
            }
            chat.getJSONArray("messages").put(new JSONObject().put("role", "user").put("content", question))
                    .put(reply(server, r.user, chat, question));
            return messages(chat);
        });
    }

    /** The user's chat with the id, else the user's chat of the relation (made when new); null for an unknown relation. */
    static JSONObject chat(StubServer server, List<JSONObject> chats, StubServer.User user, String id, String type, String relationId) throws Exception {
        for (JSONObject chat : chats) {
            boolean ofRelation = id.isEmpty() && chat.getString("relationType").equals(type) && chat.getString("relationId").equals(relationId);
            if (chat.getString("userId").equals(user.id) && (chat.getString("id").equals(id) || ofRelation)) {
                return chat;
            }
        }
        String title = type.isEmpty() && relationId.isEmpty() ? "AI Assistant" : ScoresRoutes.name(server, type, relationId);
        if (!id.isEmpty() || title == null) {
            return null;
        }
        JSONObject chat = new JSONObject().put("id", String.valueOf(chats.size() + 1)).put("userId", user.id)
                .put("relationType", type).put("relationId", relationId).put("title", title).put("messages", new JSONArray());
        chats.add(chat);
        return chat;
    }

    static JSONObject messages(JSONObject chat) throws Exception {
        return chat == null ? StubServer.fail(404, "No such chat")
                : StubServer.ok(new JSONObject().put("chatId", chat.getString("id")).put("messages", chat.getJSONArray("messages")));
    }

    /** The stand-in answer to the question in the chat. */
    static JSONObject reply(StubServer server, StubServer.User user, JSONObject chat, String question) throws Exception {
        String q = question.toLowerCase(Locale.ROOT);
        String type = chat.getString("relationType");
        String id = chat.getString("relationId");
        StringBuilder text = new StringBuilder("_Stand-in answer: no AI model is connected here; this answer is built from the app's match data._\n\n");
        if ("event".equals(type)) {
            describe(server, server.matches.get(id), q, text);
        } else {
            // A team or league: its own; a chat without relation: the team or league the question
            // names, else the matches of the day it names (yyyyMMdd) or of today.
            String team = "team".equals(type) ? id : "";
            String league = "league".equals(type) ? id : "";
            if (type.isEmpty()) {
                for (JSONObject t : server.teams.values()) {
                    team = q.contains(t.getString("name").toLowerCase(Locale.ROOT)) ? t.getString("id") : team;
                }
                for (JSONObject l : server.leagues.values()) {
                    league = team.isEmpty() && q.contains(l.getString("name").toLowerCase(Locale.ROOT)) ? l.getString("id") : league;
                }
            }
            Matcher day = Pattern.compile("\\d{8}").matcher(q);
            String date = day.find() ? day.group() : StubServer.today();
            List<JSONObject> matches = new ArrayList<>();
            for (JSONObject m : server.matches.values()) {
                boolean of = !team.isEmpty() ? team.equals(m.getString("home")) || team.equals(m.getString("away"))
                        : !league.isEmpty() ? league.equals(m.getString("leagueId")) : date.equals(m.getString("date"));
                if (of) {
                    matches.add(m);
                }
            }
            if (!team.isEmpty()) {
                int[] record = MatchRoutes.record(server, team);
                text.append(String.format("**%s**: played %d, won %d, drawn %d, lost %d.\n\n", server.teams.get(team).getString("name"),
                        record[0], record[1], record[2], record[3]));
            } else {
                text.append(String.format("**%s**:\n\n", league.isEmpty() ? "Matches of " + date(date) : server.leagues.get(league).getString("name")));
            }
            for (JSONObject m : matches) {
                int pick = BetRoutes.aiPick(m, "h2h");
                text.append(String.format("- %s %s %s: %s\n", date(m.getString("date")), m.getString("time"), ScoresRoutes.title(server, m),
                        "not_started".equals(m.getString("status"))
                                ? "AI pick " + BetRoutes.outcomes(server, m, "h2h")[pick] + " (" + BetRoutes.chances(m, "h2h")[pick] + "%)"
                                : m.getInt("homeScore") + "-" + m.getInt("awayScore") + ("live".equals(m.getString("status")) ? " live" : "")));
            }
        }
        JSONObject reply = new JSONObject().put("role", "assistant").put("content", text.toString().trim());
        for (String[] link : LINKS) {
            if (q.contains(link[0])) {
                return reply.put("actionType", "link").put("actionUrl", link[1]).put("actionText", link[2]);
            }
        }
        if (!type.isEmpty()) {
            boolean followed = user.favorites.getOrDefault(type, List.of()).contains(id);
            reply.put("actionType", followed ? "relation" : "follow").put("actionText", (followed ? "Open " : "Follow ") + chat.getString("title"));
        }
        return reply;
    }

    /** The match's teams, time, prediction and best odds; only the parts the question asks of, or all. */
    static void describe(StubServer server, JSONObject m, String q, StringBuilder text) throws Exception {
        boolean time = q.matches("(?s).*(when|time|start|kick|date|score).*");
        boolean prediction = q.matches("(?s).*(win|predict|pick|chance|who|result).*");
        boolean odds = q.matches("(?s).*(odd|bet|price).*");
        boolean all = !time && !prediction && !odds;
        String[] names = BetRoutes.outcomes(server, m, "h2h");
        int[] chances = BetRoutes.chances(m, "h2h");
        text.append(String.format("**%s** (%s)\n\n", ScoresRoutes.title(server, m), server.leagues.get(m.getString("leagueId")).getString("name")));
        if (time || all) {
            String status = m.getString("status");
            text.append(String.format("- Kick-off: %s %s%s\n", date(m.getString("date")), m.getString("time"), "not_started".equals(status) ? ""
                    : ("live".equals(status) ? ", live " : ", finished ") + m.getInt("homeScore") + "-" + m.getInt("awayScore")));
        }
        if (prediction || all) {
            text.append(String.format("- AI prediction: **%s** (%s %d%%, Draw %d%%, %s %d%%)\n", names[BetRoutes.aiPick(m, "h2h")],
                    names[0], chances[0], chances[1], names[2], chances[2]));
        }
        if (odds || all) {
            StringBuilder best = new StringBuilder("- Best odds:");
            for (int i = 0; i < names.length; i++) {
                JSONObject outcome = BetRoutes.odds(server, m, "h2h", i);
                best.append(i == 0 ? " " : ", ").append(names[i]).append(' ').append(outcome.get("price"))
                        .append(" (").append(outcome.getString("bookMarkerKey")).append(')');
            }
            text.append(best).append('\n');
        }
    }

    static String date(String yyyyMMdd) throws Exception {
        return LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.ofPattern("dd/MM"));
    }
}

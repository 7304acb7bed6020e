/*
 * Serves the betting and wallet routes from the server's in-memory data. Every route goes through
 * on, so each request first runs settle, which marks accepted bets on closed matches won or lost
 * by the score and credits the winner with stake times price, rounded. Odds come from the match's
 * probability percentages: price divides a margin of 0.88, 0.91 or 0.94 by the chance, and odds
 * keeps the highest price over the bookmakers. For example, a 40% chance at bookmaker 0 for
 * outcome 0 gives 0.88 × 10000 / 40 = 220, which becomes 2.2. Placing a bet checks the outcome,
 * the match status, the stake and then the balance, in that order, before billing the user.
 */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bets and the wallet: the odds of a match's markets (from its probabilities, best price over the
 * bookmakers), placing a bet against the balance while the match is open, settling bets by the score once the data shows
 * the match closed, hot bets built from the bets on each match, a user's bets, stats and bills
 * by month, and the share reward of a bet (once per bet).
 */
final class BetRoutes {
    static final int PAGE_SIZE = 10;
    static final int BILL_PAGE_SIZE = 20;
    static final int SHARE_POINTS = 20;
    static final double TOTAL_LINE = 2.5;
    /** Market keys and names; the totals market carries TOTAL_LINE as its point. */
    static final String[][] MARKETS = {{"h2h", "Match Winner"}, {"totals", "Total Goals"}};

    private BetRoutes() {
    }

    static void register(StubServer server) {
        on(server, "GET", "/api/bet/([^/]+)", false, r -> {
            JSONObject match = server.matches.get(r.groups.get(0));
            if (match == null) {
                return StubServer.fail(404, "No such match");
            }
            JSONArray heads = new JSONArray();
            JSONArray ai = new JSONArray();
            for (String[] market : MARKETS) {
                heads.put(new JSONObject().put("code", market[0]).put("displayName", market[1])
                        .put("hasPoint", market[0].equals("totals") ? 1 : 0));
                ai.put(odds(server, match, market[0], aiPick(match, market[0])));
            }
            // One entry per side: home (home win, over), draw, away (away win, under).
            JSONArray sides = new JSONArray();
            for (int side = 0; side < 3; side++) {
                JSONObject team = side == 1 ? null : team(server, match, side == 0 ? "home" : "away");
                JSONArray odds = new JSONArray().put(odds(server, match, "h2h", side));
                if (side != 1) {
                    odds.put(odds(server, match, "totals", side / 2));
                }
                sides.put(new JSONObject().put("teamId", team == null ? "" : team.getString("id"))
                        .put("teamName", team == null ? "Draw" : team.getString("name"))
                        .put("teamLogo", team == null ? "" : team.getString("logo")).put("odds", odds));
            }
            return StubServer.ok(new JSONObject().put("heads", heads).put("predictionOdds", ai).put("teamBestOdds", sides));
        });
        on(server, "POST", "/api/bet_system", true, r -> {
            JSONObject body = r.json();
            JSONObject match = server.matches.get(body.optString("eventId"));
            String market = body.optString("betType");
            int outcome = match == null ? -1 : Arrays.asList(outcomes(server, match, market)).indexOf(body.optString("oddsOutcomeName"));
            int stake = body.optInt("betAmount");
            if (outcome < 0) {
                return StubServer.fail(400, "This bet is not offered");
            }
            if ("closed".equals(match.getString("status"))) {
                return StubServer.fail(400, "This match has ended: bets are closed");
            }
            if (stake <= 0) {
                return StubServer.fail(400, "Enter a stake above 0");
            }
            if (stake > r.user.balance) {
                return StubServer.fail(400, "Not enough coins: your balance is " + r.user.balance);
            }
            JSONObject bet = new JSONObject().put("orderId", String.valueOf(100001 + server.bets.size()))
                    .put("userId", r.user.id).put("eventId", match.getString("id")).put("marketKey", market)
                    .put("outcome", outcome).put("outcomeName", outcomes(server, match, market)[outcome])
                    .put("price", odds(server, match, market, outcome).getDouble("price")).put("stake", stake)
                    .put("strategy", body.optInt("isFollowAI")).put("status", "accepted").put("result", "")
                    .put("payout", 0).put("time", System.currentTimeMillis()).put("shared", false);
            server.bets.add(bet);
            r.user.bill(-stake, "Bet on " + eventName(server, match));
            r.user.done.put("bet", StubServer.today());
            MineRoutes.payTasks(r.user);
            settle(server);
            return StubServer.ok(new JSONObject().put("orderId", bet.getString("orderId")).put("betAmount", stake)
                    .put("balance", r.user.balance));
        });
        on(server, "GET", "/api/bets/hot", false, r -> {
            Map<String, List<JSONObject>> byMatch = new LinkedHashMap<>();
            for (JSONObject bet : server.bets) {
                if (!"closed".equals(server.matches.get(bet.getString("eventId")).getString("status"))) {
                    byMatch.computeIfAbsent(bet.optString("eventId"), k -> new ArrayList<>()).add(0, bet);
                }
            }
            List<String> ids = new ArrayList<>(byMatch.keySet());
            ids.sort((a, b) -> byMatch.get(b).size() - byMatch.get(a).size());
            JSONArray rows = new JSONArray();
            for (String id : slice(ids, r.intParam("page", 1), PAGE_SIZE)) {
                JSONObject match = server.matches.get(id);
                List<JSONObject> bets = byMatch.get(id);
                int coins = 0;
                int followAi = 0;
                JSONArray subBets = new JSONArray();
                for (JSONObject bet : bets) {
                    coins += bet.getInt("stake");
                    followAi += bet.getInt("strategy");
                    StubServer.User user = server.users.get(bet.getString("userId"));
                    if (subBets.length() < 9) {
                        subBets.put(new JSONObject().put("iconUrl", user.avatar).put("title", user.nickname)
                                .put("subtitle", bet.getString("outcomeName") + " @ " + bet.getDouble("price"))
                                .put("secondary", "+" + bet.getInt("stake")).put("status", "Accepted"));
                    }
                }
                rows.put(new JSONObject().put("betId", id).put("title", eventName(server, match))
                        .put("leftImageUrl", team(server, match, "home").getString("logo"))
                        .put("rightImageUrl", team(server, match, "away").getString("logo"))
                        .put("subtitle", startDate(match)).put("firstTag", server.leagues.get(match.getString("leagueId")).getString("name"))
                        .put("secondTag", "live".equals(match.getString("status")) ? "Live" : "")
                        .put("firstValue", bets.size() + " bets").put("secondValue", coins + " coins")
                        .put("thirdValue", followAi * 100 / bets.size() + "% follow AI").put("subBets", subBets));
            }
            return StubServer.ok(rows);
        });
        on(server, "GET", "/api/bets/my", true, r -> StubServer.ok(myBets(server, r, null)));
        on(server, "GET", "/api/bets/my/event/([^/]+)", true, r -> StubServer.ok(myBets(server, r, r.groups.get(0))));
        on(server, "GET", "/api/bet_stats/my", true, r -> {
            int wins = 0;
            int losses = 0;
            int points = 0;
            for (JSONObject bet : server.bets) {
                if (bet.getString("userId").equals(r.user.id) && bet.getString("status").equals("settled")) {
                    boolean win = bet.getString("result").equals("win");
                    wins += win ? 1 : 0;
                    losses += win ? 0 : 1;
                    points += bet.getInt("payout");
                }
            }
            return StubServer.ok(new JSONObject().put("winNum", wins).put("lossNum", losses).put("winPoint", String.valueOf(points))
                    .put("winRate", (wins + losses == 0 ? 0 : wins * 100 / (wins + losses)) + "%"));
        });
        on(server, "GET", "/api/wallet_bills/group_by_month/my", true, r -> {
            List<JSONObject> bills = new ArrayList<>(r.user.bills);
            Collections.reverse(bills);
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            for (JSONObject bill : slice(bills, r.intParam("page", 1), BILL_PAGE_SIZE)) {
                String month = format("MMMM yyyy", bill.getLong("time"));
                if (group == null || !group.getString("month").equals(month)) {
                    group = new JSONObject().put("month", month).put("bills", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("bills").put(new JSONObject().put("amount", bill.getInt("amount"))
                        .put("isBetWin", bill.optInt("isBetWin")).put("description", bill.getString("title"))
                        .put("displayTime", format("MMM d, HH:mm", bill.getLong("time"))));
            }
            return StubServer.ok(groups);
        });
        on(server, "GET", "/api/user/wallet", true, r -> StubServer.ok(new JSONObject().put("balance", r.user.balance)));
        on(server, "GET", "/api/bet/info/([^/]+)", true, r -> {
            JSONObject bet = userBet(server, r.user, r.groups.get(0));
            return bet == null ? StubServer.fail(404, "No such bet") : StubServer.ok(betJson(server, bet));
        });
        on(server, "GET", "/api/bet/share/info", false, r -> StubServer.ok(new JSONObject().put("title", "Share & Earn Coins")
                .put("point", SHARE_POINTS).put("description", "Share your bet and earn " + SHARE_POINTS + " coins")));
        on(server, "POST", "/api/bet/share", true, r -> {
            JSONObject bet = userBet(server, r.user, r.json().optString("betId"));
            if (bet == null) {
                return StubServer.fail(404, "No such bet");
            }
            int reward = bet.getBoolean("shared") ? 0 : SHARE_POINTS;
            if (reward > 0) {
                bet.put("shared", true);
                r.user.bill(reward, "Shared a bet");
                r.user.done.put("share", StubServer.today());
                MineRoutes.payTasks(r.user);
            }
            return StubServer.ok(new JSONObject().put("rewardPointNum", reward));
        });
    }

    /** Registers a route that first settles what the data now allows. */
    private static void on(StubServer server, String method, String path, boolean needsUser, StubServer.Route route) {
        server.on(method, path, needsUser, r -> {
            settle(server);
            return route.handle(r);
        });
    }

    /** Settles the accepted bets on closed matches by the score: a win pays stake x price. */
    static void settle(StubServer server) throws Exception {
        for (JSONObject bet : server.bets) {
            JSONObject match = server.matches.get(bet.getString("eventId"));
            if (bet.getString("status").equals("accepted") && match.getString("status").equals("closed")) {
                boolean win = winner(match, bet.getString("marketKey")) == bet.getInt("outcome");
                bet.put("status", "settled").put("result", win ? "win" : "lose");
                if (win) {
                    bet.put("payout", (int) Math.round(bet.getInt("stake") * bet.getDouble("price")));
                    server.users.get(bet.getString("userId")).bill(bet.getInt("payout"), "Won: " + eventName(server, match))
                            .put("isBetWin", 1);
                }
            }
        }
    }

    /** The signed-in user's bets, newest first, of one match (or all) and the status asked for, one page. */
    static JSONArray myBets(StubServer server, StubServer.Request r, String eventId) throws Exception {
        String status = r.param("status", "");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject bet : server.bets) {
            if (bet.getString("userId").equals(r.user.id) && (eventId == null || eventId.equals(bet.getString("eventId")))
                    && (status.isEmpty() || status.equals(bet.getString("status")))) {
                mine.add(0, bet);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject bet : slice(mine, r.intParam("page", 1), PAGE_SIZE)) {
            rows.put(betJson(server, bet));
        }
        return rows;
    }

    static JSONObject userBet(StubServer server, StubServer.User user, String orderId) throws Exception {
        for (JSONObject bet : server.bets) {
            if (bet.getString("orderId").equals(orderId) && bet.getString("userId").equals(user.id)) {
                return bet;
            }
        }
        return null;
    }

    /** A bet as the bet list rows and the bet details read it. */
    static JSONObject betJson(StubServer server, JSONObject bet) throws Exception {
        JSONObject match = server.matches.get(bet.getString("eventId"));
        JSONObject home = team(server, match, "home");
        JSONObject away = team(server, match, "away");
        boolean settled = bet.getString("status").equals("settled");
        int toWin = (int) Math.round(bet.getInt("stake") * bet.getDouble("price"));
        String market = bet.getString("marketKey");
        return new JSONObject().put("orderId", bet.getString("orderId")).put("eventId", match.getInt("id"))
                .put("eventName", eventName(server, match)).put("eventStartDate", startDate(match))
                .put("displayBetType", MARKETS[market.equals("h2h") ? 0 : 1][1]).put("displayBetTeam", betTeam(bet))
                .put("myBet", bet.getInt("stake")).put("oddsPrice", bet.getDouble("price"))
                .put("returnAmount", String.valueOf(toWin)).put("winnings", settled ? bet.getInt("payout") : toWin)
                .put("betStatus", bet.getString("status")).put("betResult", bet.getString("result"))
                .put("displayBetResult", settled ? (bet.getString("result").equals("win") ? "Won" : "Lost") : "Accepted")
                .put("acceptTime", format("MMM d yyyy, HH:mm", bet.getLong("time")))
                .put("teamA", home.getString("name")).put("teamB", away.getString("name"))
                .put("logoA", home.getString("logo")).put("logoB", away.getString("logo"))
                .put("oddsA", odds(server, match, "h2h", 0).getDouble("price"))
                .put("oddsB", odds(server, match, "h2h", 2).getDouble("price"));
    }

    /** The best odds of one outcome over the bookmakers. */
    static JSONObject odds(StubServer server, JSONObject match, String market, int outcome) throws Exception {
        JSONArray books = server.data.getJSONArray("bookmakers");
        int chance = chances(match, market)[outcome];
        int best = 0;
        for (int book = 1; book < books.length(); book++) {
            best = price(chance, book, outcome) > price(chance, best, outcome) ? book : best;
        }
        boolean total = market.equals("totals");
        return new JSONObject().put("bookMarkerKey", books.getString(best)).put("bookMarkerLogo", server.image("book" + best))
                .put("marketKey", market).put("name", outcomes(server, match, market)[outcome])
                .put("price", price(chance, best, outcome)).put("point", total ? TOTAL_LINE : 0)
                .put("displayPoint", total ? String.valueOf(TOTAL_LINE) : "")
                .put("isWin", match.getString("status").equals("closed") && winner(match, market) == outcome ? 1 : 0);
    }

    /** A bookmaker's price: the fair price less a margin that differs by bookmaker and outcome. */
    static double price(int chance, int book, int outcome) {
        return Math.round((0.88 + 0.03 * ((book + outcome) % 3)) * 10000.0 / chance) / 100.0;
    }

    /** The outcomes of a market (none for an unknown market). */
    static String[] outcomes(StubServer server, JSONObject match, String market) throws Exception {
        if (market.equals("h2h")) {
            return new String[] {team(server, match, "home").getString("name"), "Draw", team(server, match, "away").getString("name")};
        }
        return market.equals("totals") ? new String[] {"Over", "Under"} : new String[0];
    }

    /** Chances in percent: the match's probabilities; for totals, the likelier a draw the fewer goals. */
    static int[] chances(JSONObject match, String market) throws Exception {
        JSONArray p = match.getJSONArray("probabilities");
        int over = 80 - p.getInt(1);
        return market.equals("h2h") ? new int[] {p.getInt(0), p.getInt(1), p.getInt(2)} : new int[] {over, 100 - over};
    }

    static int aiPick(JSONObject match, String market) throws Exception {
        return market.equals("h2h") ? match.getInt("aiPick") : chances(match, market)[0] >= 50 ? 0 : 1;
    }

    /** The outcome the score gives. */
    static int winner(JSONObject match, String market) throws Exception {
        int home = match.getInt("homeScore");
        int away = match.getInt("awayScore");
        if (market.equals("totals")) {
            return home + away > TOTAL_LINE ? 0 : 1;
        }
        return home > away ? 0 : home == away ? 1 : 2;
    }

    static String betTeam(JSONObject bet) throws Exception {
        return bet.getString("outcomeName") + (bet.getString("marketKey").equals("totals") ? " " + TOTAL_LINE : "");
    }

    static JSONObject team(StubServer server, JSONObject match, String side) throws Exception {
        return server.teams.get(match.getString(side));
    }

    static String eventName(StubServer server, JSONObject match) throws Exception {
        return team(server, match, "home").getString("name") + " vs " + team(server, match, "away").getString("name");
    }

    static String startDate(JSONObject match) throws Exception {
        String date = match.getString("date");
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) + " " + match.getString("time");
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min(list.size(), Math.max(0, page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }
}

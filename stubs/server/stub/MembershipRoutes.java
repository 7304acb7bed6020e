/*
 * Builds the product list once from the fixed PRODUCTS text at registration and keeps each user's
 * last purchase in a map held only in memory, so purchases are lost when the server stops.
 * Statistics go only to members; other callers get a 405 failure that carries sign-in or upgrade
 * data.
 */
package stub;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stub server for membership: the products on sale (plans, prices, privileges), the
 * purchase the app hands in after Google Play's billing flow, and the AI prediction statistics
 * only members see. The stub cannot ask Play about a purchase (nor which base plan it was for):
 * it records the product and token it is sent, and that makes the user a member of the product.
 */
final class MembershipRoutes {
    /** Products on sale: monthly is the price of a month, annual of a year. */
    private static final String PRODUCTS = """
            [{"productId": "football_pro", "productName": "Pro", "monthly": 5, "annual": 48, "privileges": [
              {"title": "AI predictions", "description": "The AI pick of every match"},
              {"title": "AI trends", "description": "How the AI picks did, day by day"}]},
             {"productId": "football_ultra", "productName": "Ultra", "monthly": 10, "annual": 96, "privileges": [
              {"title": "AI predictions", "description": "The AI pick of every match"},
              {"title": "AI trends", "description": "How the AI picks did, day by day"},
              {"title": "Unlimited AI chat", "description": "Ask the AI as much as you like"}]}]""";

    private MembershipRoutes() {
    }

    static void register(StubServer server) throws Exception {
        JSONArray products = new JSONArray();
        for (Object o : StubServer.list(new JSONArray(PRODUCTS))) {
            JSONObject p = (JSONObject) o;
            String plan = p.getString("productName").toLowerCase(Locale.ROOT);
            double monthly = p.getDouble("monthly");
            double annual = p.getDouble("annual");
            for (Object privilege : StubServer.list(p.getJSONArray("privileges"))) {
                JSONObject item = (JSONObject) privilege;
                item.put("image", server.image("privilege" + item.getString("title").hashCode()));
            }
            products.put(p.put("monthlySubscriptionBaseplanId", plan + "-monthly-subs")
                    .put("annualSubscriptionBaseplanId", plan + "-annual-subs")
                    .put("monthlySubscriptionMonthlyPrice", monthly).put("monthlySubscriptionYearlyPrice", monthly * 12)
                    .put("annualSubscriptionMonthlyPrice", annual / 12).put("annualSubscriptionYearlyPrice", annual)
                    .put("off", Math.round(100 - annual * 100 / (monthly * 12)) + "%")
                    .put("privilegeTitle", p.getString("productName") + " privileges"));
        }
        Map<String, JSONObject> subscriptions = new HashMap<>();

        server.on("GET", "/api/user/membership/subscription_info", false, r -> StubServer.ok(new JSONObject()
                .put("currentSubscriptionInfo", r.user == null ? null : subscriptions.get(r.user.id))
                .put("productList", products)));
        server.on("POST", "/api/user/membership/purchase", true, r -> {
            JSONObject body = r.json();
            JSONObject product = null;
            for (Object o : StubServer.list(products)) {
                if (((JSONObject) o).getString("productId").equals(body.optString("productId"))) {
                    product = (JSONObject) o;
                }
            }
            if (product == null || body.optString("purchaseToken").isEmpty()) {
                return StubServer.fail(400, "Unknown purchase");
            }
            JSONObject sub = new JSONObject().put("productId", product.getString("productId")).put("basePlanId", "")
                    .put("purchaseToken", body.getString("purchaseToken")).put("orderId", body.optString("orderId"));
            subscriptions.put(r.user.id, sub);
            r.user.member = true;
            r.user.plan = product.getString("productName");
            return StubServer.ok(sub);
        });
        server.on("GET", "/api/prediction_statistics", false, r -> {
            if (r.user == null || !r.user.member) {
                JSONObject top = products.getJSONObject(products.length() - 1);
                return StubServer.fail(405, "For members").put("data", new JSONObject().put("title", "AI Trends")
                        .put("description", "See how the AI's picks did, day by day")
                        .put("buttonText", r.user == null ? "Sign in" : "Upgrade")
                        .put("morePrivileges", top.getJSONArray("privileges")));
            }
            return StubServer.ok(new JSONObject().put("days_week", charts(server, 7)).put("days_month", charts(server, 30))
                    .put("days_3_months", charts(server, 90)));
        });
    }

    /** Hits and misses of the AI picks per day of settled matches in the last days, and the hit rate. */
    static JSONArray charts(StubServer server, int days) throws Exception {
        Map<String, int[]> byDay = new TreeMap<>();
        for (JSONObject m : server.matches.values()) {
            if ("closed".equals(m.optString("status")) && m.getInt("dayOffset") > -days && m.getInt("dayOffset") <= 0) {
                int diff = m.getInt("homeScore") - m.getInt("awayScore");
                int outcome = diff > 0 ? 0 : diff == 0 ? 1 : 2;
                byDay.computeIfAbsent(m.getString("date"), k -> new int[2])[m.getInt("aiPick") == outcome ? 0 : 1]++;
            }
        }
        JSONArray labels = new JSONArray();
        JSONArray hits = new JSONArray();
        JSONArray misses = new JSONArray();
        JSONArray rates = new JSONArray();
        int max = 0;
        for (Map.Entry<String, int[]> day : byDay.entrySet()) {
            int[] n = day.getValue();
            labels.put(day.getKey().substring(4, 6) + "-" + day.getKey().substring(6));
            hits.put(n[0]);
            misses.put(n[1]);
            rates.put(n[0] * 100.0 / (n[0] + n[1]));
            max = Math.max(max, Math.max(n[0], n[1]));
        }
        int step = Math.max(1, (max + 4) / 5);
        return new JSONArray()
                .put(new JSONObject().put("type", "bar").put("title", "Hits and misses").put("xAxis", labels)
                        .put("series", new JSONArray().put(series("Hits", hits)).put(series("Misses", misses)))
                        .put("yAxisTicks", new JSONArray().put(tick(0)).put(tick(step))))
                .put(new JSONObject().put("type", "line").put("title", "Hit rate").put("xAxis", labels)
                        .put("series", new JSONArray().put(series("Hit rate", rates)))
                        .put("yAxisTicks", new JSONArray().put(tick(0)).put(tick(25))));
    }

    private static JSONObject series(String name, JSONArray data) throws Exception {
        return new JSONObject().put("name", name).put("data", data);
    }

    private static JSONObject tick(int value) throws Exception {
        return new JSONObject().put("value", value);
    }
}

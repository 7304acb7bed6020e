/*
 * Answers the account-page requests from each StubServer.User's done map, which records task
 * codes, dated check-in keys and "paid:" markers, so task states and check-in points are derived
 * from that map rather than stored apart.
 */
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the stub server for the account page: the app config, the tasks (done from what the
 * user did, each paid once when done), the daily check-in, the inviter code and the reminders.
 */
final class MineRoutes {
    /** Points of the days of a seven-day streak; a longer streak starts the week again. */
    static final int[] CHECK_IN_POINTS = {10, 20, 30, 40, 50, 60, 100};
    /** Members earn this many times the points of a check-in. */
    static final int MEMBER_MULTIPLE = 10;
    /** code, title, description, amount, link; the code names what the user did (user.done). */
    private static final String[][] TASKS = {
            {"checkin", "Daily check-in", "Check in today", "20", "ofootball://checkin"},
            {"bet", "Place a bet", "Bet on any match", "50", "ofootball://main"},
            {"share", "Share a bet", "Share one of your bets", "30", "ofootball://my_bets"},
            {"inviter", "Add your inviter", "Enter the code of the friend who invited you", "100", "ofootball://add_inviter"},
    };

    private MineRoutes() {
    }

    static void register(StubServer server) {
        server.on("GET", "/api/config", false, r -> StubServer.ok(new JSONObject()
                .put("gift_mall", new JSONObject().put("title", "Gift mall: spend your points")
                        .put("link", server.base + "/web/gift_mall"))
                .put("google_play_subscription_url",
                        "https://play.google.com/store/account/subscriptions?package=com.bridevan.football")));
        server.on("GET", "/api/tasks", false, r -> {
            JSONArray tasks = new JSONArray();
            for (String[] task : TASKS) {
                boolean done = r.user != null && r.user.done.containsKey(doneKey(task[0]));
                tasks.put(new JSONObject().put("code", task[0]).put("title", task[1]).put("description", task[2])
                        .put("amount", Integer.parseInt(task[3])).put("buttonLink", task[4])
                        .put("isDone", done ? 1 : 0).put("buttonLabel", done ? "Done" : "Go"));
            }
            return StubServer.ok(tasks);
        });
        server.on("GET", "/api/check_in/record", false, r -> StubServer.ok(record(r.user)));
        server.on("POST", "/api/check_in", true, r -> {
            if (r.user.done.containsKey(doneKey("checkin"))) {
                return StubServer.fail(400, "You have already checked in today");
            }
            int streak = streak(r.user, LocalDate.now().minusDays(1)) + 1;
            int points = CHECK_IN_POINTS[(streak - 1) % CHECK_IN_POINTS.length] * multiple(r.user);
            r.user.done.put(doneKey("checkin"), points);
            r.user.bill(points, "Check-in day " + streak);
            payTasks(r.user);
            return StubServer.ok(new JSONObject().put("pointNum", points));
        });
        server.on("POST", "/api/user/inviter", true, r -> {
            String code = r.json().optString("inviteCode").trim();
            if (r.user.done.containsKey("inviter")) {
                return StubServer.fail(400, "You have already added an inviter");
            }
            if (!server.users.containsKey(code) || code.equals(r.user.id)) {
                return StubServer.fail(400, "Invalid invitation code");
            }
            r.user.done.put("inviter", code);
            payTasks(r.user);
            return StubServer.ok(new JSONObject());
        });
        server.on("GET", "/api/user/reminders", true, r -> {
            String status = "past".equals(r.param("type", "upcoming")) ? "closed" : "not_started";
            JSONArray list = new JSONArray();
            for (String id : r.user.favorites.getOrDefault("event", Collections.emptyList())) {
                JSONObject match = server.matches.get(id);
                if (match != null && status.equals(match.getString("status"))) {
                    list.put(new JSONObject().put("itemId", id).put("name", ScoresRoutes.title(server, match)));
                }
            }
            return StubServer.ok(list);
        });
    }

    /** The user.done key of a task: the check-in's is of today. */
    private static String doneKey(String code) {
        return "checkin".equals(code) ? "checkin:" + StubServer.today() : code;
    }

    /** Pays each done task not paid yet, once, with a bill: called where a task is done. */
    static void payTasks(StubServer.User user) throws Exception {
        for (String[] task : TASKS) {
            String key = doneKey(task[0]);
            if (user.done.containsKey(key) && user.done.putIfAbsent("paid:" + key, true) == null) {
                user.bill(Integer.parseInt(task[3]), task[1]);
            }
        }
    }

    private static int multiple(StubServer.User user) {
        return user.member ? MEMBER_MULTIPLE : 1;
    }

    /** Days checked in one after another, back from the day given. */
    private static int streak(StubServer.User user, LocalDate day) {
        int days = 0;
        while (user.done.containsKey("checkin:" + day.minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE))) {
            days++;
        }
        return days;
    }

    /** The seven-day grid: points of each day, days of the streak shown in this week, today's state. */
    private static JSONObject record(StubServer.User user) throws Exception {
        boolean today = user != null && user.done.containsKey(doneKey("checkin"));
        int streak = user == null ? 0 : streak(user, today ? LocalDate.now() : LocalDate.now().minusDays(1));
        int week = CHECK_IN_POINTS.length;
        return new JSONObject().put("pointNums", new JSONArray(CHECK_IN_POINTS))
                .put("consecutiveDaysNum", today ? (streak - 1) % week + 1 : streak % week)
                .put("isTodayCheckIn", today ? 1 : 0).put("pointMultiple", user == null ? 1 : multiple(user));
    }
}

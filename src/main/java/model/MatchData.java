/*
 * Parses one score-list match: its status, two team sides, odds, pre-match hints, tag and bet
 * fields. parse reads the "home", "away" and "tag" objects only when they are present. Without one
 * of them, that group keeps its earlier values, which are the initial ones on a new instance. Odds
 * that are not a number come out as 0, which the list treats as no odds for that side.
 */
package model;

import org.json.JSONObject;

/**
 * One match row of the score list. Read from an entry of a league's "matches" array.
 */
public class MatchData {
    /**
     * Values of a match's "state" (prediction views) and "status" (score list).
     */
    public static final String STATUS_NOT_STARTED = "not_started";
    public static final String STATUS_FINISHED = "closed";
    public static final String STATUS_LIVE = "live";

    /**
     * Falls back to "" when the key is missing.
     */
    public String id = "";
    public String marketKey = "";
    /** Never null: the list compares it with equals. */
    public String status = STATUS_NOT_STARTED;

    public String homeName = "";
    public String awayName = "";
    public String homeLogo = "";
    public String awayLogo = "";
    /**
     * Defaults to 0 when the side or its score is missing.
     */
    public int homeScore;
    public int awayScore;

    /** 0 means there are no odds for that side. */
    public double homeOddsValue;
    public double awayOddsValue;
    public String homeOddsText = "";
    public String awayOddsText = "";
    /** Shown instead of the scores before kick-off. */
    public String homeHint = "";
    public String awayHint = "";

    public String preMatchStatusText = "";
    /**
     * The text read from "statusText" while a match runs or after it ends.
     */
    public String matchStatusText = "";

    public String tagText = "";
    public String extraText = "";
    /**
     * True when the tag's "highlight" is a non-zero number.
     */
    public boolean extraHighlighted;

    /**
     * Set from "canBet": any non-zero value enables betting.
     */
    public boolean betEnabled;
    public int betCount;

    public void parse(JSONObject obj) {
        // A null object changes nothing.
        if (obj == null) {
            return;
        }
        id = obj.optString("id", "");
        marketKey = obj.optString("marketKey", "");
        // A missing "status" falls back to not_started, which keeps the field non-null.
        status = obj.optString("status", STATUS_NOT_STARTED);

        JSONObject home = obj.optJSONObject("home");
        JSONObject away = obj.optJSONObject("away");
        // A missing side is skipped and its fields are not reset.
        if (home != null) {
            homeName = home.optString("name", "");
            homeLogo = home.optString("logo", "");
            homeScore = home.optInt("score", 0);
            homeOddsValue = home.optDouble("odds", 0);
            homeOddsText = home.optString("oddsText", "");
            homeHint = home.optString("hint", "");
        }
        if (away != null) {
            awayName = away.optString("name", "");
            awayLogo = away.optString("logo", "");
            awayScore = away.optInt("score", 0);
            awayOddsValue = away.optDouble("odds", 0);
            awayOddsText = away.optString("oddsText", "");
            awayHint = away.optString("hint", "");
        }
        // Turns NaN into 0 so the "0 means no odds" rule covers it.
        if (Double.isNaN(homeOddsValue)) homeOddsValue = 0;
        if (Double.isNaN(awayOddsValue)) awayOddsValue = 0;

        // The pre-match text comes from "startTime".
        preMatchStatusText = obj.optString("startTime", "");
        matchStatusText = obj.optString("statusText", "");

        JSONObject tag = obj.optJSONObject("tag");
        // Without a "tag" object, the tag fields keep their earlier values.
        if (tag != null) {
            tagText = tag.optString("text", "");
            extraText = tag.optString("extra", "");
            extraHighlighted = tag.optInt("highlight", 0) != 0;
        }

        betEnabled = obj.optInt("canBet", 0) != 0;
        betCount = obj.optInt("betCount", 0);
    }
}

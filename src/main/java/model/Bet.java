/*
 * Maps one bet entry from JSON into flat fields for the bet lists. parse reads every field on each
 * call, and a missing key resets that field to its default. A reused Bet therefore never keeps
 * values from an earlier entry. A null object leaves all fields as they were.
 */
package model;

import org.json.JSONObject;

/**
 * One of the user's bets, as listed by BetListSheet and WalletBetsActivity.
 *
 * The keys shared with the bet info response of BetDetailActivity (orderId, eventName,
 * eventStartDate, displayBetType, myBet, winnings, betStatus, betResult, displayBetResult) are read
 * under those names; the list's other keys are the field names.
 */
public class Bet {
    /** The order id BetDetailActivity opens. */
    public String id = "";
    /**
     * Read from "detailCount", defaulting to 0.
     */
    public int detailCount = 0;
    public String title = "";
    public String subtitle = "";
    /**
     * The amount staked, read as an int from "myBet".
     */
    public int stake = 0;
    /**
     * Kept as the server's text, not parsed into a number.
     */
    public String returnAmount = "";
    /** The winnings ("To Win" while accepted, the payout once settled). */
    public int amount = 0;
    /** "accepted" until settled. */
    public String status = "";
    public String date = "";
    /** 1 shows team B in the home slots. */
    public int flipped = 0;
    public String teamA = "";
    public String teamB = "";
    /**
     * Default 0.0 when the key is missing.
     */
    public double oddsA = 0.0;
    public double oddsB = 0.0;
    public String logoA = "";
    public String logoB = "";
    public String resultText = "";
    /** win, win_half, lose, lose_half, or another value for a neutral result. */
    public String outcome = "";

    /**
     * Leaves all fields at their defaults, ready for a later parse.
     */
    public Bet() {
    }

    public Bet(JSONObject json) {
        parse(json);
    }

    public void parse(JSONObject json) {
        // Null input returns early, so fields keep their current values.
        if (json == null) {
            return;
        }
        // Each lookup falls back to its default, so a partial response still yields a complete
        // object with empty strings and zeros.
        id = json.optString("orderId", "");
        detailCount = json.optInt("detailCount", 0);
        title = json.optString("eventName", "");
        subtitle = json.optString("displayBetType", "");
        stake = json.optInt("myBet", 0);
        returnAmount = json.optString("returnAmount", "");
        amount = json.optInt("winnings", 0);
        status = json.optString("betStatus", "");
        date = json.optString("eventStartDate", "");
        flipped = json.optInt("flipped", 0);
        teamA = json.optString("teamA", "");
        teamB = json.optString("teamB", "");
        oddsA = json.optDouble("oddsA", 0.0);
        oddsB = json.optDouble("oddsB", 0.0);
        logoA = json.optString("logoA", "");
        logoB = json.optString("logoB", "");
        resultText = json.optString("displayBetResult", "");
        outcome = json.optString("betResult", "");
    }
}

/*
 * Parses one hot-bets row: its event id, images, tags, three display values and the rotating
 * sub-bet list. parse refills every field and rebuilds subBets from "subBets", skipping entries
 * that are not objects. It then pads the list so a list of more than one page always fills whole
 * pages of three.
 */
package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One hot-bets row: an event with its two team images, tags, three values and the rotating list
 * of recent bets on it. The response keys are the field names (betId also as eventId).
 */
public class BetInfo {
    /** The event id the row opens. */
    public String betId = "";
    /**
     * Each string falls back to "" when its key is missing.
     */
    public String leftImageUrl = "";
    public String rightImageUrl = "";
    public String title = "";
    public String subtitle = "";
    public String firstTag = "";
    public String secondTag = "";
    public String firstValue = "";
    public String secondValue = "";
    public String thirdValue = "";
    /**
     * Padded with empty items to whole pages of three when longer than one page, so the rotating
     * list's pages stay aligned.
     */
    public final ArrayList<BetItem> subBets = new ArrayList<>();

    public BetInfo() {
    }

    /**
     * Parses at once; a null object leaves the defaults.
     */
    public BetInfo(JSONObject json) {
        parse(json);
    }

    public void parse(JSONObject json) {
        // Null input leaves the current values, including the sub-bet list.
        if (json == null) {
            return;
        }
        // "betId" wins when present; otherwise "eventId" is used, and "" when neither is there.
        betId = json.optString("betId", json.optString("eventId", ""));
        leftImageUrl = json.optString("leftImageUrl", "");
        rightImageUrl = json.optString("rightImageUrl", "");
        title = json.optString("title", "");
        subtitle = json.optString("subtitle", "");
        firstTag = json.optString("firstTag", "");
        secondTag = json.optString("secondTag", "");
        firstValue = json.optString("firstValue", "");
        secondValue = json.optString("secondValue", "");
        thirdValue = json.optString("thirdValue", "");
        // Cleared first so a repeated parse does not append to the old list.
        subBets.clear();
        JSONArray array = json.optJSONArray("subBets");
        // A missing or non-array "subBets" counts as length 0 and leaves the list empty.
        int length = array != null ? array.length() : 0;
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                subBets.add(new BetItem(item));
            }
        }
        // A list of three or fewer stays as is; four becomes six and seven becomes nine by adding
        // empty items.
        if (subBets.size() > 3) {
            while (subBets.size() % 3 != 0) {
                subBets.add(new BetItem());
            }
        }
    }

    /**
     * One row of the rotating list. An empty item only holds a row.
     */
    public static class BetItem {
        /**
         * True only for a padding row, which has no data.
         */
        public boolean empty;
        public String iconUrl = "";
        public String title = "";
        public String subtitle = "";
        public String secondary = "";
        public String status = "";

        /** An empty item. */
        public BetItem() {
            // Only the padding in parse uses this constructor, and its string fields stay "".
            empty = true;
        }

        /**
         * The JSON object must be non-null; parse passes only non-null entries.
         */
        public BetItem(JSONObject json) {
            empty = false;
            iconUrl = json.optString("iconUrl", "");
            title = json.optString("title", "");
            subtitle = json.optString("subtitle", "");
            secondary = json.optString("secondary", "");
            status = json.optString("status", "");
        }
    }
}

/*
 * Parses a league's id, name, logo and its matches for one day. parse refills the match list from
 * "matches", giving each object entry its own MatchData.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A league with the matches it has on one day.
 */
public class LeagueData {
    public String id = "";
    public String name = "";
    public String logo = "";
    public final ArrayList<MatchData> matches = new ArrayList<>();

    public void parse(JSONObject obj) {
        // A null object leaves the id, name, logo and matches unchanged.
        if (obj == null) {
            return;
        }
        id = obj.optString("id", "");
        name = obj.optString("name", "");
        logo = obj.optString("logo", "");
        // Cleared so a repeated parse replaces the matches instead of adding to them.
        matches.clear();
        JSONArray arr = obj.optJSONArray("matches");
        // A missing "matches" array gives count 0 and leaves an empty list.
        int count = arr != null ? arr.length() : 0;
        for (int i = 0; i < count; i++) {
            JSONObject item = arr.optJSONObject(i);
            // Non-object entries are skipped, so the list can be shorter than the array.
            if (item == null) continue;
            MatchData match = new MatchData();
            match.parse(item);
            matches.add(match);
        }
    }
}

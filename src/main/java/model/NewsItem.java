/*
 * Parses one news article of an event from JSON: its id, title, source, image and the url it
 * opens.
 */
package model;

import org.json.JSONObject;

/**
 * One news article about a match, read from an entry of the event's "news" array.
 */
public class NewsItem {
    public String id = "";
    public String title = "";
    public String source = "";
    public String image = "";
    public String url = "";

    public void parse(JSONObject obj) {
        // A null object leaves every field unchanged.
        if (obj == null) {
            return;
        }
        // Each missing key resets its field to "".
        id = obj.optString("id", "");
        title = obj.optString("title", "");
        source = obj.optString("source", "");
        image = obj.optString("image", "");
        url = obj.optString("url", "");
    }
}

/*
 * Holds the AI summary of one day, which ScoreListFragment fills in place: dialog and prediction
 * texts, a chat link, content cards and suggested questions.
 */
package model;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The AI summary of one day. ScoreListFragment fills the fields in place from the response.
 */
public class SummaryData {
    public String dialogDescription = "";
    public String chatLink = "";
    public String predictionTitle = "";
    public String predictionDescription = "";
    public String predictionRate = "";
    /**
     * Final, so a refresh must clear and refill this list rather than replace it.
     */
    public final ArrayList<ContentItem> contentList = new ArrayList<>();
    /** Entries with "label" and "link"; null when the response has none. */
    public JSONArray recommendQuestionList;
}

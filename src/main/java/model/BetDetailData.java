/*
 * Holds the slip of one event in three lists, which QuickBetActivity fills: market heads, one
 * predicted outcome per market, and the best odds per team.
 */
package model;

import java.util.ArrayList;

/**
 * What the bet slip of one event shows: its markets, the AI's predicted outcomes and the best
 * odds per team. Filled by QuickBetActivity.
 */
public class BetDetailData {
    /**
     * The event's markets; a BetOdds belongs to the head whose code equals its marketKey.
     */
    public final ArrayList<BetHead> heads = new ArrayList<>();
    /** The AI's predicted outcome, one per market. */
    public final ArrayList<BetOdds> predictionOdds = new ArrayList<>();
    public final ArrayList<TeamBestOdds> teamBestOdds = new ArrayList<>();
}

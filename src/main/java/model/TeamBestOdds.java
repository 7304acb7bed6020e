/*
 * Holds one team's best odds, keyed by market key, with the team's id, logo and name.
 */
package model;

import java.util.HashMap;

/**
 * The best odds for one team (or outcome side) of an event, one entry per market key.
 */
public class TeamBestOdds {
    public String teamId = "";
    public String teamLogo = "";
    public String teamName = "";
    /**
     * One entry per market key; a second put for the same key replaces the first.
     */
    public final HashMap<String, BetOdds> oddsByMarket = new HashMap<>();
}

/*
 * Describes one market by its key, the label shown for it and whether its outcomes carry a
 * handicap or total point.
 */
package model;

/**
 * One bet market of an event (for example the match winner), as listed in the bet detail "heads".
 */
public class BetHead {
    /** The market key; odds of this market carry it as their marketKey. */
    public String code = "";
    public String displayName = "";
    /** 1 when the market's outcomes carry a point (handicap or total line). */
    public int hasPoint = 0;
}

/*
 * Describes one outcome price at one bookmaker, along with its points and market key. formatPrice
 * turns the numeric price into its display text, using the odds format the session has chosen.
 */
package model;

import java.util.Locale;

import config.AppConstants;

/**
 * One priced outcome of a market at one bookmaker.
 */
public class BetOdds {
    public String bookMarkerKey = "";
    public String bookMarkerLogo = "";
    public String displayPoint = "";
    public String displayPoint2 = "";
    /**
     * Matches the code of the BetHead this outcome belongs to.
     */
    public String marketKey = "";
    /** The outcome name the bet is placed on. */
    public String name = "";
    /**
     * Defaults to 0.
     */
    public int isWin = 0;
    public double price = 0.0;
    public double point = 0.0;
    /** The price as shown, set by formatPrice. */
    public String displayPrice = "";

    /**
     * Sets displayPrice from price in the odds format of the session: no decimals for the integer
     * format (1.85 shows "2"), two decimals otherwise ("1.85").
     */
    public void formatPrice() {
        boolean integerStyle = AppConstants.integerOddsFormat.equals(AppConstants.oddsFormat);
        // Uses the default locale, so the decimal separator may be a comma ("1,85"); displayPrice
        // stays "" until this method is called.
        displayPrice = String.format(Locale.getDefault(), integerStyle ? "%.0f" : "%.2f", price);
    }
}

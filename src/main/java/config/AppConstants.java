/*
 * Mutable static values shared across the process, with defaults that apply until start-up or the
 * session overwrites them.
 */
package config;

/**
 * Values set at start by the Application and by the session.
 */
public final class AppConstants {
    public static String token = "";
    public static String language = "en";
    public static int screenWidth = 1080;
    public static String integerOddsFormat = "integer";
    public static String oddsFormat = "decimal";
    /** The app's cache folder, ending with a separator. */
    public static String CACHE_PATH = "";

    private AppConstants() {
    }
}

/*
 * Static flags and values with no synchronization; screens raise the *Changed flags after a
 * change, such as a logout or a follow, for other screens to notice.
 */
package core;

/**
 * Process-wide flags that screens set and read to decide what to reload.
 */
public final class AppConfig {
    public static boolean isLoggedIn = false;
    /** Today as yyyyMMdd. */
    public static int todayDate = 0;
    public static boolean userInfoChanged = false;
    public static boolean favoritesChanged = false;
    public static boolean betChanged = false;
    public static boolean hasOpenedLink = false;
    public static boolean purchaseCompleted = false;
    public static String termsUrl = "https://app-server.example/terms";
    public static String privacyUrl = "https://app-server.example/privacy";

    private AppConfig() {
    }
}

package main;

/**
 * Implemented by the activity that hosts the main pages, so a fragment can switch back to the
 * main page.
 */
public interface MainActivityHost {
    void openMainPage();

    /** Shows the account tab, reloaded, where the check-in is. */
    void openCheckIn();
}

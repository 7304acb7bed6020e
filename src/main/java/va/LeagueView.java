/*
 * Called on the main thread; showLoading comes as a load starts and hideLoading once its result is
 * shown.
 */
package va;

/**
 * What the league pages ask of the screen hosting them: the league's name and logo once loaded,
 * and a loading indicator while a page loads.
 */
public interface LeagueView {
    void showLeagueInfo(String name, String logo);

    void showLoading();

    void hideLoading();
}

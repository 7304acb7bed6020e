/*
 * Starts MainActivity against a port with no listener and checks the tabs and pages. It first
 * checks the start state and waits for the retry view that a failed load brings up. It then
 * switches tabs and calls openMainPage, idling the main looper so each fragment switch is applied
 * before its visibility is asserted.
 */
package com.bridevan.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bridevan.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.link.SignedHttpClient;
import stub.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheScoresTabAndOffersRetryWhenNoDaysLoad() throws Exception {
        // Nothing listens on this port: the days cannot load.
        SignedHttpClient.apiBase = "http://127.0.0.1:9";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.tabs.getTabCount());
        assertTrue(activity.pages[0].isVisible());
        assertTrue(activity.pages[1].isHidden());

        View retry = activity.findViewById(R.id.U2);
        // The failure comes from a background request, so the test waits for the view rather than
        // asserting at once.
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        activity.tabs.getTabAt(1).select();
        // Lets the posted tab switch run before the page's visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.pages[1].isVisible());
        activity.openMainPage();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.pages[0].isVisible());
        assertTrue(activity.pages[1].isHidden());
    }
}

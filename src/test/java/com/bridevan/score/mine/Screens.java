/*
 * Helpers shared by the mine tests. They start MainActivity on its account tab, find views by
 * their exact shown text, poll conditions while moving Robolectric's main-looper clock, and read
 * the latest toast and the latest started activity. Tab lookups go through pages[1]. Waiting goes
 * through TestSupport.waitFor in 50 ms looper steps, so posted callbacks and layout run between
 * checks.
 */
package com.bridevan.score.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.TestSupport;

/** The account tab as the app shows it, and what the mine tests look up on screens. */
final class Screens {
    private Screens() {
    }

    /** Starts the app and opens its account tab. */
    static MainActivity openMine() {
        return startMine().get();
    }

    static ActivityController<MainActivity> startMine() {
        // setup() takes the activity through create, start, resume and visible. Selecting tab 1
        // and then idling runs the switch, so pages[1] has a view before callers use requireView.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Pulls the account tab's list down, as a swipe does, and returns its refresh layout. */
    static SwipeRefreshLayout pull(MainActivity activity) {
        SwipeRefreshLayout layout = activity.pages[1].requireView().findViewById(R.id.F3);
        // Calls the layout's private mListener directly, which is where a swipe ends, without
        // sending touch events. This depends on that field name inside the swiperefreshlayout
        // library.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        return layout;
    }

    /** The shown view whose text is the given one, or null. */
    static View find(View root, String text) {
        // The match is exact and depth-first, in child order, and returns the first hit.
        // String.valueOf turns a null text into "null" rather than throwing.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text to show, then returns its view. */
    static View waitText(Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // The lambda's result is not kept, so find runs again after the wait. The assertion
        // message names the text that never showed.
        assertTrue("no " + text, waitFor(() -> find(root, text) != null));
        return find(root, text);
    }

    /** TestSupport.waitFor, with the main looper's clock moving on, so views lay out again. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return TestSupport.waitFor(() -> {
            // Without moving the clock, delayed posts and new layout passes would never run
            // between polls, and the condition could not become true.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The button of the shown task row titled so. */
    static View taskButton(Activity activity, String title) {
        // Climbs two parents from the title text to the task row and finds its u button there. If
        // the title is not shown, find returns null and this throws.
        return ((View) find(activity.getWindow().getDecorView(), title).getParent().getParent()).findViewById(R.id.u);
    }

    /** The text of the last toast, plain or the app's own (YSBaseActivity.showToast). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown. A toast with a custom view is read from that
        // view's k5 text; a plain toast is read through ShadowToast.
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : String.valueOf(((TextView) toast.getView().findViewById(R.id.k5)).getText());
    }

    /** The class the activity started next. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call returns the
        // following start, or null when there is none.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}

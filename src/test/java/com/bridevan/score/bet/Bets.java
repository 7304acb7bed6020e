/*
 * Helpers for the bet tests, driving screens and the stub server the way a device would. place and
 * placeBeforeTheEnd post bets straight to the server. open, tap and scrollToEnd hold the server's
 * lock while they act and then run a short stretch of main-thread time. frameBeforeTheMessage lays
 * a list out at the moment between a worker finishing and its result arriving, while row, text,
 * pullToRefresh and toast read back what the screen shows.
 */
package com.bridevan.score.bet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.link.SignedHttpClient;
import stub.StubServer;

/** What the bet tests share: placing a bet, opening and tapping as a device does, rows, the last toast. */
final class Bets {
    private Bets() {
    }

    /** Posts a bet as QuickBetActivity does; returns the server's reply. */
    static JSONObject place(StubServer server, String eventId, String market, String outcome, int stake) throws Exception {
        // eventId is parsed as an int, so a non-numeric id throws NumberFormatException.
        JSONObject body = new JSONObject().put("eventId", Integer.parseInt(eventId)).put("betType", market)
                .put("oddsOutcomeName", outcome).put("betAmount", stake).put("isFollowAI", 0);
        // The reply is parsed as JSON, so a reply that is not JSON throws.
        return new JSONObject(SignedHttpClient.getInstance().post(server.base + "/api/bet_system", null, body.toString()));
    }

    /** Places the bet on the closed match as a real bet goes: before the match, which then ends as the data says. */
    static JSONObject placeBeforeTheEnd(StubServer server, String eventId, String market, String outcome, int stake) throws Exception {
        JSONObject match = server.matches.get(eventId);
        // The stub's match object is changed in place: it must be not_started while the bet is
        // placed and closed afterwards.
        match.put("status", "not_started");
        JSONObject reply = place(server, eventId, market, outcome, stake);
        match.put("status", "closed");
        return reply;
    }

    /**
     * Starts the screen with the extras (name, value, ...) as a device does: its first frame is
     * laid out before the server's reply can arrive (the screens fill their lists on a worker
     * thread and tell the list afterwards).
     */
    static <T extends Activity> T open(StubServer server, Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as name and value pairs; an odd count makes the last name read past the
        // array's end and throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The lock on server is held until one 16 ms frame has passed on the main looper.
        synchronized (server) {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // 16 ms is about one frame of main-thread time.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return activity;
        }
    }

    /** Taps the view as a user does: the next frame is laid out before the server's reply. */
    static void tap(StubServer server, View view) {
        synchronized (server) {
            view.performClick();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Lays the list out as a frame does that falls after the screen's worker is done and before
     * its message reaches the main thread; then lets the message in. Returns the first row shown.
     */
    static int frameBeforeTheMessage(BooleanSupplier loading, RecyclerView list) throws Exception {
        // Polls every 50 ms, up to 200 times or about 10 seconds, and goes on even if loading
        // never ends.
        for (int i = 0; i < 200 && loading.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // This first 600 px layout happens before the result is delivered; after the 100 ms idle
        // lets it in, the list is laid out again and its first visible position read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Scrolls the list to its end and lets it settle there, as a fling to the bottom does. */
    static void scrollToEnd(StubServer server, RecyclerView list) {
        synchronized (server) {
            // Jumps to the last item, then scrolls 100 px more and idles a second so the scroll
            // settles at the end.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            list.smoothScrollBy(0, 100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The row at the position, the list laid out tall enough to hold it. */
    static View row(RecyclerView list, int position) {
        // 8000 px tall so the row at the position is laid out; if it still is not, the holder
        // lookup gives null and this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the refresh gesture ends in: the spinner shows and the layout's listener is told. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        // setRefreshing(true) alone does not tell the listener, so the private listener field is
        // read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; a toast with its own view gives the first TextView's text
        // found in it.
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Depth-first: the first TextView found wins, even if its text is empty, and null comes
        // back when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}

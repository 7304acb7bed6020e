/*
 * Helpers for tests that run the app against a StubServer. startServer must run before any app
 * code in a test, because it clears singletons and static flags left by earlier tests in the same
 * JVM and points SignedHttpClient at the new server. signIn then goes through the server's login
 * endpoint and the session manager. waitFor and queued poll for background work in two ways: one
 * lets the main looper run, the other keeps it still so that queued messages stay pending.
 */
package stub;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import app.link.SignedHttpClient;
import config.AppConstants;
import core.AppConfig;

/**
 * What the tests share: a stub server on a free port that the app's api-base setting points at,
 * a fresh process state, a signed-in user, and waiting for background work.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts a new stub server, points the app at it and forgets the previous test's state. */
    public static StubServer startServer() throws Exception {
        // Setting each class's static "instance" field to null makes the next getInstance build a
        // new object. Class.forName throws if a named class or its field is missing.
        for (String name : new String[] {"com.bridevan.score.mine.UserSessionManager", "util.AppConfigManager"}) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps the file roots of the first test that shared a file; each test has its own.
        Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        // These static flags outlive a test within the JVM, so each one is reset to false.
        AppConfig.isLoggedIn = false;
        AppConfig.userInfoChanged = false;
        AppConfig.favoritesChanged = false;
        AppConfig.betChanged = false;
        AppConfig.purchaseCompleted = false;
        AppConstants.token = "";
        StubServer server = StubServer.start(0);
        // Every later request from the app goes to this server's base address.
        SignedHttpClient.apiBase = server.base;
        return server;
    }

    /** Signs in on the server as the identity and logs the app in with its token, as LoginActivity does. */
    public static StubServer.User signIn(StubServer server, String identity) throws Exception {
        String reply = SignedHttpClient.getInstance().post(server.base + "/api/user/login", null,
                new JSONObject().put("provider", "test").put("identity", identity).toString());
        // This expects a reply of the form {"data":{"token":...}}; any other shape throws a
        // JSONException.
        String token = new JSONObject(reply).getJSONObject("data").getString("token");
        com.bridevan.score.mine.UserSessionManager.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).login(token);
        // This is the user that the server mapped to the token.
        return server.tokens.get(token);
    }

    /** The HTML a web view gets at the URL, or null when the answer is not a web page. */
    public static String webPage(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The body is read in full even when the answer is not HTML and null is returned.
            return connection.getContentType().startsWith("text/html") ? body : null;
        }
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, are run. A condition that already holds
        // returns at once, and the idle after each sleep runs the work that background threads
        // posted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    /** Waits, the main looper standing still, until a worker has queued the handler a message of the kind. */
    public static boolean queued(Handler handler, int what) throws InterruptedException {
        // Unlike waitFor, this never idles the looper, so the awaited message is still queued when
        // the method returns true.
        for (int i = 0; i < 200 && !handler.hasMessages(what); i++) {
            Thread.sleep(50);
        }
        return handler.hasMessages(what);
    }

    /**
     * The row count a list has been told of, as its RecyclerView keeps it: the adapter's count at
     * the start, then each notice. A list whose rows change without a notice no longer holds it.
     */
    public static final class Told extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        private int count;

        public Told(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        public boolean holds() {
            // For example, with 7 rows at the start and an insert notice of 1, count becomes 8.
            // The method is true only if the adapter now also reports 8.
            return count == adapter.getItemCount();
        }

        @Override
        public void onChanged() {
            // A full change notice resets the count to the adapter's current size. Range-changed
            // and moved notices are left to the base class, since they keep the count.
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int start, int rows) {
            count += rows;
        }

        @Override
        public void onItemRangeRemoved(int start, int rows) {
            count -= rows;
        }
    }
}

/*
 * Robolectric tests of the AI chat screen against the stub server. They cover match chats with
 * their card and follow button, answers built from match data, a chat opened from a deep link that
 * hands a result back to MainActivity, a question sent while the history reloads, and the upgrade
 * offer in a chat with no relation. Chats are opened with string extras given in pairs, and
 * message rows are read through a helper that lays out the list first. One test puts a delaying
 * proxy between the client and the stub by changing SignedHttpClient.apiBase, so history answers
 * arrive after the question is sent.
 */
package com.bridevan.score.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.ai.AIChatAdapter;
import com.bridevan.score.ai.AIChatView;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.event.ChatRefreshEvent;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.purchase.UpgradeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import app.link.DeepLinkOpener;
import app.link.SignedHttpClient;
import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class AIChatViewActivityTest extends ServerTest {
    /**
     * Extras are given as key, value pairs; an odd count would fail on extras[i + 1].
     */
    private static AIChatViewActivity open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AIChatViewActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(AIChatViewActivity.class, intent).setup().get();
    }

    /** The shown view of the chat's message at the position, laid out first. */
    private static AIChatAdapter.MessageHolder holder(AIChatView view, int position) {
        // The list is laid out at 1000 by 100000 pixels so every message has a bound holder;
        // without a layout, findViewHolderForAdapterPosition can return null.
        view.messageList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        view.messageList.layout(0, 0, 1000, 100000);
        return (AIChatAdapter.MessageHolder) view.messageList.findViewHolderForAdapterPosition(position);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void aMatchChatShowsTheMatchCardAndFollowsTheMatch() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "fan");
        // The event relation with id 1005 gives the match card and the title; the wait covers both
        // the match load and the follow state.
        AIChatViewActivity activity = open("relationType", "event", "relationId", "1005");
        assertTrue(TestSupport.waitFor(() -> text(activity.homeNameView).equals("Chelsea")
                && text(activity.titleText).equals("Chelsea vs Liverpool") && text(activity.followButton).equals(activity.getString(R.string.follow))));
        assertEquals("Liverpool", text(activity.awayNameView));
        assertEquals(View.GONE, activity.upgradeLayout.getVisibility());

        // Following stores the match id under the event key in the user's favorites on the server.
        activity.followButton.performClick();
        assertTrue(TestSupport.waitFor(() -> text(activity.followButton).equals(activity.getString(R.string.followed))));
        assertEquals(List.of("1005"), user.favorites.get("event"));

        // A tap on the match card opens the match page with the match's id.
        activity.eventLayout.performClick();
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("1005", match.getStringExtra("id"));
    }

    @Test
    public void questionsAreAnsweredFromTheMatchDataAndTheOpeningOneIsSentOnce() throws Exception {
        TestSupport.signIn(server, "fan");
        // The sendMessage extra is asked as the chat opens, so two messages show: the question and
        // its answer.
        AIChatViewActivity activity = open("relationType", "event", "relationId", "1008", "sendMessage", "What are the odds?");
        AIChatView chat = activity.chatView;
        assertTrue(TestSupport.waitFor(() -> chat.adapter.getItemCount() == 2));
        String reply = text(holder(chat, 1).messageText);
        assertTrue(reply, reply.startsWith("Stand-in answer"));
        // The odds question gets the match name and the best odds, but no prediction.
        assertTrue(reply, reply.contains("Everton vs Arsenal (Premier League)") && !reply.contains("AI prediction")
                && reply.matches("(?s).*Best odds: Everton [.0-9]+ \\(\\w+\\), Draw [.0-9]+ \\(\\w+\\), Arsenal [.0-9]+ \\(\\w+\\).*"));

        chat.inputText.setText("Who will win?");
        chat.sendButton.performClick();
        assertTrue(TestSupport.waitFor(() -> chat.adapter.getItemCount() == 4));
        reply = text(holder(chat, 3).messageText);
        // The win question gets a prediction and no odds, plus an action button to follow the
        // match.
        assertTrue(reply, reply.contains("AI prediction: Arsenal (Everton 22") && !reply.contains("Best odds"));
        assertEquals("Follow Everton vs Arsenal", text(holder(chat, 3).actionButton));

        // A refresh of this chat reloads its messages without asking the opening question again.
        activity.loadingView.setVisibility(View.VISIBLE);
        chat.adapter.setMessages(null);
        // If the opening question were asked again, the count would be six, not four.
        EventBus.getDefault().post(new ChatRefreshEvent("", "event", "1008"));
        assertTrue(TestSupport.waitFor(() -> activity.loadingView.getVisibility() == View.GONE));
        assertEquals(4, chat.adapter.getItemCount());
    }

    @Test
    public void aMainLinkInTheDailySummarysChatShowsTodayOnTheMainPage() throws Exception {
        TestSupport.signIn(server, "fan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 days = main.findViewById(R.id.b6);
        // The main page's day pager has five days. The test moves to the last day and to the
        // second tab, so the result must move both back.
        assertTrue(TestSupport.waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 5));
        days.setCurrentItem(4, false);
        main.tabs.getTabAt(1).select();
        // The summary's chat has no relation and no id: it takes the one of the server's reply.
        DeepLinkOpener.open(main, "ofootball://chat?sendMessage=What%20else%20is%20on%20today%3F");
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        AIChatViewActivity activity = Robolectric.buildActivity(AIChatViewActivity.class, opened.intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> activity.chatView.adapter.getItemCount() == 2));
        // The chat takes its id from the server's reply.
        assertFalse(activity.chatId.isEmpty());

        TextView link = holder(activity.chatView, 1).actionButton;
        assertEquals("See today's matches", text(link));
        // The link finishes the chat with RESULT_OK, JUMP_TO_MAIN_PAGE set to 1, and the chat id.
        link.performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("JUMP_TO_MAIN_PAGE", 0));
        assertEquals(activity.chatId, result.getStringExtra("id"));

        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // Idling the main looper lets MainActivity act on the result: the first page shows and the
        // day pager goes to item 2 of five.
        ShadowLooper.idleMainLooper();
        assertTrue(main.pages[0].isVisible() && main.pages[1].isHidden());
        assertEquals(2, days.getCurrentItem());

        // A check-in link's result selects the account tab.
        DeepLinkOpener.open(main, "ofootball://chat?relationType=team&relationId=11");
        opened = shadowOf(main).getNextStartedActivityForResult();
        // A result with JUMP_TO_MAIN_PAGE set to 2 selects tab 1, the second page.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("JUMP_TO_MAIN_PAGE", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.tabs.getSelectedTabPosition());
        assertTrue(main.pages[1].isVisible());
    }

    @Test
    public void aQuestionAskedWhileTheHistoryReloadsKeepsItsAnswer() throws Exception {
        TestSupport.signIn(server, "fan");
        AIChatViewActivity activity = open("relationType", "team", "relationId", "11");
        AIChatView chat = activity.chatView;
        assertTrue(TestSupport.waitFor(() -> activity.loadingView.getVisibility() == View.GONE));
        // From here on, the proxy holds back each history GET for half a second.
        HttpServer slow = slowHistory();
        // Following reloads the chat this way; the question goes while the history is on its way.
        EventBus.getDefault().post(new ChatRefreshEvent("", "team", "11"));
        ShadowLooper.idleMainLooper();
        chat.inputText.setText("How is Arsenal doing?");
        // The question is sent after the refresh starts and before its history returns.
        chat.sendButton.performClick();
        assertTrue(TestSupport.waitFor(() -> chat.adapter.getItemCount() == 2));
        // Sleeping 700 ms, longer than the proxy's 500 ms delay, lets the late history arrive
        // before the looper runs again.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        slow.stop(0);
        // The late history leaves both messages in place, with the question still first.
        assertEquals(2, chat.adapter.getItemCount());
        assertEquals("How is Arsenal doing?", text(holder(chat, 0).messageText));
    }

    /** Puts a server in front of the stub that hands back each GET's answer (a chat history) half a second late. */
    private HttpServer slowHistory() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for apiBase.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The request's path and query are passed on to the stub with the same method.
            HttpURLConnection stub = (HttpURLConnection) new URL(server.base + exchange.getRequestURI()).openConnection();
            stub.setRequestMethod(exchange.getRequestMethod());
            // Only these four headers are copied, so the signing headers reach the stub unchanged.
            for (String header : new String[] {"X-Token", "X-Timestamp", "X-Sign", "Content-Type"}) {
                if (exchange.getRequestHeaders().containsKey(header)) {
                    stub.setRequestProperty(header, exchange.getRequestHeaders().getFirst(header));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                stub.setDoOutput(true);
                stub.getOutputStream().write(body);
            }
            // The whole reply is read before the delay, so the stub's work is done and only the
            // answer comes late.
            byte[] reply = stub.getInputStream().readAllBytes();
            try {
                // Only GETs, which are the history reads, are delayed; posts such as the question
                // pass at once.
                Thread.sleep("GET".equals(exchange.getRequestMethod()) ? 500 : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Every answer goes back with status 200 and the stub's body, with its length given up
            // front.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // A cached thread pool lets a delayed GET and a post be served at the same time.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        // From now on the app's requests go through the proxy, which is returned so the test can
        // stop it.
        SignedHttpClient.apiBase = "http://127.0.0.1:" + slow.getAddress().getPort();
        return slow;
    }

    @Test
    public void aChatWithoutRelationOffersTheUpgradeToANonMember() throws Exception {
        TestSupport.signIn(server, "fan");
        // A chat opened with only a title has no relation.
        AIChatViewActivity activity = open("title", "AI Assistant");
        // For the fan, who is not a member, the upgrade bar shows its text without its icon, and
        // no match card shows.
        assertTrue(TestSupport.waitFor(() -> activity.upgradeLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, activity.upgradeText.getVisibility());
        assertEquals(View.GONE, activity.upgradeIcon.getVisibility());
        assertEquals(View.GONE, activity.eventLayout.getVisibility());

        // Tapping the bar opens the upgrade screen for a result.
        activity.upgradeLayout.performClick();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

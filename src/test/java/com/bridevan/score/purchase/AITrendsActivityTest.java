/*
 * Tests AITrendsActivity against the stub server. A non-member sees a four-row offer list whose
 * button leads to sign-in, or to UpgradeActivity once signed in. A member, after the upgrade
 * result comes back, sees a segmented list of charts. TestSupport.Told wraps the page's adapter so
 * the test can assert rows were added together with their notification. The last test feeds JSON
 * straight into the chart views to check their y-axis bounds.
 */
package com.bridevan.score.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bridevan.football.R;
import com.bridevan.score.ai.AITrendsActivity;
import com.bridevan.score.ai.AITrendsBarChartView;
import com.bridevan.score.ai.AITrendsLineChartView;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.purchase.UpgradeActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import core.AppConfig;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class AITrendsActivityTest extends ServerTest {
    /**
     * Loaded means the loading view is gone and at least one row has been laid out; both are
     * polled together.
     */
    private static boolean loaded(AITrendsActivity page) throws Exception {
        return TestSupport.waitFor(() -> page.binding.loadingView.getVisibility() == View.GONE && page.binding.recyclerView.getChildCount() > 0);
    }

    /**
     * The offer button sits in the first laid-out row of the list.
     */
    private static Button offerButton(AITrendsActivity page) {
        return page.binding.recyclerView.getChildAt(0).findViewById(R.id.L5);
    }

    @Test
    public void showsTheOfferToANonMemberAndItsButtonSignsInOrUpgrades() throws Exception {
        ActivityController<AITrendsActivity> controller;
        TestSupport.Told told;
        // The page is built and its adapter wrapped while holding the server's monitor, so the
        // wrap happens before the offer data arrives.
        synchronized (server) {
            controller = Robolectric.buildActivity(AITrendsActivity.class).setup();
            told = new TestSupport.Told(controller.get().adapter);
        }
        AITrendsActivity page = controller.get();
        // The offer's rows go in on the main thread, where the list is told of them.
        assertTrue(TestSupport.queued(page.uiHandler, page.messageLoaded));
        assertTrue(told.holds());
        assertTrue(loaded(page));
        assertTrue(told.holds());
        assertEquals(View.GONE, page.binding.segmentedView.getVisibility());
        // Four offer rows, the last titled "Unlimited AI chat". The segmented tabs stay hidden for
        // non-members.
        assertEquals(4, page.items.size());
        assertEquals("Unlimited AI chat", page.items.get(3).title);
        assertEquals("Sign in", offerButton(page).getText().toString());
        offerButton(page).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn(server, "ann");
        // Signing in on the server and then pausing and resuming makes the page reload with the
        // member check, turning the button into "Upgrade".
        controller.pause().resume();
        // The list empties while it reloads.
        assertTrue(TestSupport.waitFor(() -> page.binding.recyclerView.getChildCount() > 0
                && "Upgrade".contentEquals(offerButton(page).getText())));
        offerButton(page).performClick();
        // The upgrade is started for a result, which the next test delivers back to the page.
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void chartsTheAiPicksToAMemberAfterTheUpgradeReturns() throws Exception {
        TestSupport.signIn(server, "ann");
        AITrendsActivity page = Robolectric.buildActivity(AITrendsActivity.class).setup().get();
        assertTrue(loaded(page));
        offerButton(page).performClick();
        Intent upgrade = shadowOf(page).getNextStartedActivityForResult().intent;
        // The purchase is handed in on a separate UpgradeActivity, which raises
        // AppConfig.purchaseCompleted. The stored upgrade intent then carries RESULT_OK to this
        // page as if that activity had returned.
        UpgradeActivityTest.handIn(UpgradeActivityTest.open(), "football_pro");
        assertTrue(TestSupport.waitFor(() -> AppConfig.purchaseCompleted));

        // Told wraps the adapter before the result is delivered, so every change from the reload
        // is checked against notifications.
        TestSupport.Told told = new TestSupport.Told(page.adapter);
        shadowOf(page).receiveResult(upgrade, Activity.RESULT_OK, null);
        assertTrue(TestSupport.waitFor(() -> page.binding.segmentedView.getVisibility() == View.VISIBLE
                && page.binding.recyclerView.getChildAt(0) instanceof AITrendsBarChartView));
        // A member gets three segments and two items, a bar chart first and a line chart second.
        assertEquals(3, page.binding.segmentedView.getChildCount());
        assertEquals(2, page.items.size());
        // The first tab's charts went in where the list was told of them.
        assertTrue(told.holds());
        AITrendsBarChartView bars = (AITrendsBarChartView) page.binding.recyclerView.getChildAt(0);
        // Three days had settled matches: two days ago, yesterday and today.
        assertEquals(3, bars.chart.getData().getEntryCount());
        assertEquals(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("MM-dd")),
                bars.chart.getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals(page.viewTypeLine, page.items.get(1).type);
    }

    @Test
    public void theAxesLeaveRoomAboveTheDataInWholeTickSteps() throws Exception {
        AITrendsBarChartView bars = new AITrendsBarChartView(RuntimeEnvironment.getApplication());
        // The two ticks give a step of 10. The top lands at 40, the smallest whole step above the
        // largest value 30.
        bars.setData(new JSONObject("{series: [{data: [23, 7.2]}, {data: [5, 30]}], yAxisTicks: [{value: 0}, {value: 10}]}"));
        assertEquals(-50f, bars.chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(40f, bars.chart.getAxisLeft().getAxisMaximum(), 0f);

        AITrendsLineChartView line = new AITrendsLineChartView(RuntimeEnvironment.getApplication());
        line.setData(new JSONObject("{series: [{data: [12, 45]}], yAxisTicks: [{value: 0}, {value: 20}]}"));
        // The step is 20 and the largest value 45, so the top is 60, the next multiple of 20 above
        // it, while the bottom stays 0.
        assertEquals(0f, line.chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(60f, line.chart.getAxisLeft().getAxisMaximum(), 0f);
        line.setData(new JSONObject("{series: [{data: [12, 45.5]}], yAxisTicks: [{value: 0}, {value: 1}]}"));
        // With a step of 1, the top is 46, the next whole step above 45.5.
        assertEquals(46f, line.chart.getAxisLeft().getAxisMaximum(), 0f);
    }
}

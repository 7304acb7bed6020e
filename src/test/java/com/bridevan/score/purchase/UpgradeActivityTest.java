/*
 * Tests UpgradeActivity and SubscriptionTitleView against the stub server with no Play billing
 * connection. open() waits until the plans have loaded, and handIn() skips billing by calling the
 * page's private purchases listener with a purchase built in the test. The tests check the plans
 * and privileges shown, the toast when buying without Play, and that an unknown product is
 * refused. They also check that a known product makes the user a member on the server and finishes
 * the page with RESULT_OK and AppConfig.purchaseCompleted raised, and that the button refuses
 * plans ranked at or below the current one.
 */
package com.bridevan.score.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bridevan.football.R;
import com.bridevan.score.mine.purchase.SubscriptionTitleView;
import com.bridevan.score.mine.purchase.UpgradeActivity;
import com.bridevan.score.web.YSWebviewActivity;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.link.SignedHttpClient;
import core.AppConfig;
import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest extends ServerTest {
    /**
     * Static and package-visible so AITrendsActivityTest can open the page and hand in a purchase
     * too.
     */
    static UpgradeActivity open() throws Exception {
        UpgradeActivity page = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.upgrade_recycler_view);
        // The content shows once the page has loaded the products and connected billing.
        View content = page.findViewById(R.id.upgrade_content_view);
        // Both the content view and at least one laid-out row are polled, because products and
        // billing arrive asynchronously.
        assertTrue(TestSupport.waitFor(() -> content.getVisibility() == View.VISIBLE && list.getChildCount() > 0));
        return page;
    }

    /** Hands the page a Play purchase of the product through its purchases listener, as Play would. */
    static void handIn(UpgradeActivity page, String productId) throws Exception {
        // The Purchase is built from its JSON form with an empty signature. The token is derived
        // from the product id, so each product handed in carries its own token.
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.1").put("packageName", page.getPackageName())
                .put("productId", productId).put("purchaseTime", 1L).put("purchaseToken", "token-" + productId).toString(), "");
        // Reaches the private listener by reflection, so this breaks if the field in
        // UpgradeActivity is renamed.
        Field field = UpgradeActivity.class.getDeclaredField("purchasesListener");
        field.setAccessible(true);
        ((PurchasesUpdatedListener) field.get(page)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
    }

    @Test
    public void showsPlansAndPrivilegesAndRefusesToBuyWithoutPlay() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        UpgradeActivity page = open();
        RecyclerView list = page.findViewById(R.id.upgrade_recycler_view);
        // The first row is the plans header, holding both plan views and the privilege title.
        SubscriptionTitleView plans = (SubscriptionTitleView) list.getChildAt(0);
        assertEquals("football_pro", plans.firstPlanView.getProductId());
        assertEquals("$4", plans.firstPlanView.priceView.getText().toString());
        assertEquals("20% OFF", plans.secondPlanView.discountView.getText().toString());
        assertEquals("Pro privileges", plans.privilegeTitleView.getText().toString());
        // Pro lists two privilege rows under the header, three rows in all. Selecting the second
        // plan raises this to four.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("AI predictions", ((TextView) list.getChildAt(1).findViewById(R.id.privilege_title)).getText().toString());

        plans.secondPlanView.performClick();
        assertEquals("Ultra privileges", plans.privilegeTitleView.getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());

        // Without a billing connection, buying shows the failure toast, keeps the page open and
        // leaves the user a non-member.
        plans.actionButton.performClick();
        assertEquals("Failed to connect to Google Play, please try again later.", page.toastTextView.getText().toString());
        assertFalse(page.isFinishing());
        assertFalse(user.member);

        // The second link opens YSWebviewActivity with AppConfig.privacyUrl as its "url" extra.
        page.findViewById(R.id.upgrade_second_link).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(YSWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConfig.privacyUrl, next.getStringExtra("url"));
    }

    @Test
    public void aPurchaseHandedInMakesTheUserAMember() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        UpgradeActivity page = open();
        View loading = page.findViewById(R.id.upgrade_loading_view);

        handIn(page, "no_such_product");
        // toastTextView may stay null until the page's first toast, so it is polled before being
        // read.
        assertTrue(TestSupport.waitFor(() -> page.toastTextView != null));
        assertEquals("Unknown purchase", page.toastTextView.getText().toString());
        // The refused purchase hides the loading view again and leaves the user a non-member.
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(user.member);

        handIn(page, "football_ultra");
        // Finishing happens after the server confirms the purchase, so it is polled.
        assertTrue(TestSupport.waitFor(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(AppConfig.purchaseCompleted);
        // Reads the state back through the app's SignedHttpClient from the server's user info
        // endpoint, so membership and plan are checked as the app itself would receive them.
        JSONObject info = new JSONObject(SignedHttpClient.getInstance().get(server.base + "/api/user/info", null)).getJSONObject("data");
        assertTrue(info.getBoolean("isVip"));
        assertEquals("Ultra", info.getString("plan"));
    }

    @Test
    public void theButtonRefusesPlansRankedAtOrBelowTheCurrentOne() throws Exception {
        // The view is built on its own, with no activity, so setPlans alone sets the button's
        // state.
        SubscriptionTitleView plans = new SubscriptionTitleView(RuntimeEnvironment.getApplication());
        JSONArray products = new JSONArray("[{productId: pro, annualSubscriptionBaseplanId: pro-annual-subs, monthlySubscriptionBaseplanId: pro-monthly-subs},"
                + "{productId: ultra, annualSubscriptionBaseplanId: ultra-annual-subs, monthlySubscriptionBaseplanId: ultra-monthly-subs}]");
        // With the current plan given as pro-annual-subs, the button is disabled and reads
        // "Subscribed". Switching to Pro monthly still leaves it disabled, because that plan ranks
        // at or below the current one.
        plans.setPlans(products, "pro-annual-subs");
        assertFalse(plans.actionButton.isEnabled());
        assertEquals("Subscribed", plans.actionButton.getText().toString());
        plans.firstPlanView.planRadio.performClick();
        assertEquals("pro-monthly-subs", plans.firstPlanView.getPlanId());
        assertFalse(plans.actionButton.isEnabled());

        plans.secondPlanView.performClick();
        plans.secondPlanView.planRadio.performClick();
        assertEquals("ultra-monthly-subs", plans.secondPlanView.getPlanId());
        // An Ultra plan ranks above a Pro subscription, so the button is enabled as "Subscribe
        // Now".
        assertTrue(plans.actionButton.isEnabled());
        assertEquals("Subscribe Now", plans.actionButton.getText().toString());

        plans.setPlans(products, "ultra-annual-subs");
        assertFalse(plans.actionButton.isEnabled());
        // With no current plan, an empty id, the button is enabled.
        plans.setPlans(products, "");
        assertTrue(plans.actionButton.isEnabled());
    }
}

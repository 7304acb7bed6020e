/*
 * Shows a subscription upgrade screen and runs the Play Billing purchase flow for it.
 * loadSubscriptionInfo fetches the user's current subscription and the product list on a
 * background thread. It then fills privilegeItems with a title row plus the first product's
 * privileges, and opens a BillingClient that loads ProductDetails for every product id. Tab and
 * purchase events from the title row rebuild the list or call startBillingFlow. A finished
 * purchase is verified on the server, then acknowledged with the billing client. Background work
 * reaches the views only through the main-looper handler, which also closes the screen with
 * RESULT_OK once the acknowledgement returns.
 */
package com.bridevan.score.mine.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.link.SignedHttpClient;

import cn.framework.common.imageloader.YSNetImageView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.web.YSWebviewActivity;

import databinding.UpgradeBinding;

import core.AppConfig;
import util.AppExecutors;
import util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeActivity extends YSBaseActivity {
    private UpgradeBinding binding;
    private BillingClient billingClient;
    /**
     * View type codes stored in ListItem.viewType; the adapter compares against TYPE_TITLE only,
     * so any other value renders as a privilege row.
     */
    private final int TYPE_TITLE = 1;
    private final int TYPE_PRIVILEGE = 2;
    private ProductAdapter adapter;
    /**
     * Adapter data: when products exist, row 0 is the single title row, followed by the privileges
     * of the product selected in the title view.
     */
    private final ArrayList<ListItem> privilegeItems = new ArrayList<>();
    /**
     * Non-empty product ids taken from productList, in list order; startBillingConnection's setup
     * callback queries details for exactly these ids.
     */
    private final ArrayList productIds = new ArrayList();
    /**
     * ProductDetails returned by the last query, replaced as a whole on each query;
     * startBillingFlow searches it by product id.
     */
    private final List productDetails = new ArrayList();
    /**
     * Empty until subscription info reports a current subscription; a non-empty
     * currentPurchaseToken makes startBillingFlow build a replacement purchase instead of a new
     * one.
     */
    private String currentProductId = "";
    private String currentBasePlanId = "";
    private String currentPurchaseToken = "";
    /**
     * Server product array; a tab index from the title view is used directly as an index into it.
     */
    private JSONArray productList;

    private void initViews() {
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        this.adapter = new ProductAdapter();
        this.binding.recyclerView.setAdapter(this.adapter);
        // Underline both link texts
        SpannableString termsLinkText = new SpannableString(this.binding.termsLink.getText());
        termsLinkText.setSpan(new UnderlineSpan(), 0, termsLinkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.binding.termsLink.setText(termsLinkText);

        SpannableString privacyLinkText = new SpannableString(this.binding.privacyLink.getText());
        privacyLinkText.setSpan(new UnderlineSpan(), 0, privacyLinkText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.binding.privacyLink.setText(privacyLinkText);

        this.binding.termsLink.setOnClickListener(v -> {
            Intent intent = new Intent(this, YSWebviewActivity.class);
            intent.putExtra("url", AppConfig.termsUrl);
            startActivity(intent);
        });

        this.binding.privacyLink.setOnClickListener(v -> {
            Intent intent = new Intent(this, YSWebviewActivity.class);
            intent.putExtra("url", AppConfig.privacyUrl);
            startActivity(intent);
        });

        // Runs after the adapter is attached, so the handler's refresh messages always find a
        // non-null adapter.
        loadSubscriptionInfo();
    }

    /**
     * One row of the list; only viewType is read for title rows, while privilege rows use the
     * three strings.
     */
    public static class ListItem {
        public int viewType;
        public String title = "";
        public String imageUrl = "";
        public String description = "";

        public ListItem(int type) {
            this.viewType = type;
        }
    }

    /**
     * Both holders read the activity's privilegeItems, productList and currentBasePlanId directly,
     * so any change to them needs a notifyDataSetChanged through the handler.
     */
    public class ProductAdapter extends RecyclerView.Adapter {

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public final SubscriptionTitleView titleView;

            public TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder builds title holders only around a
                // SubscriptionTitleView.
                this.titleView = (SubscriptionTitleView) itemView;
            }

            public void bind() {
                // Passes the whole product array and the current base plan on every bind, so the
                // title view redraws from activity state.
                this.titleView.setPlans(productList, currentBasePlanId);
            }
        }

        public class PrivilegeViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public final TextView descriptionText;
            public final YSNetImageView imageView;

            public PrivilegeViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleText = itemView.findViewById(R.id.privilege_title);
                this.descriptionText = itemView.findViewById(R.id.privilege_description);
                this.imageView = itemView.findViewById(R.id.privilege_image);
            }

            public void bind(int position) {
                // Positions index privilegeItems directly, including the title row, so privilege
                // rows start at position 1 when a header exists.
                ListItem item = privilegeItems.get(position);
                this.titleText.setText(item.title);
                this.descriptionText.setText(item.description);
                this.imageView.loadImage(item.imageUrl);
            }
        }

        @Override
        public int getItemCount() {
            return privilegeItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return privilegeItems.get(position).viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every other view type inflates item_privilege.
            if (viewType == TYPE_TITLE) {
                // Each new title view gets titleListener, which routes its tab and purchase events
                // back into this activity.
                SubscriptionTitleView titleView = new SubscriptionTitleView(getApplicationContext());
                titleView.setSubscriptionTitleViewListener(titleListener);
                return new TitleViewHolder(titleView);
            }
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_privilege, parent, false);
            return new PrivilegeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_TITLE) {
                ((TitleViewHolder) holder).bind();
            } else {
                ((PrivilegeViewHolder) holder).bind(position);
            }
        }
    }

    /**
     * Rebuilds the privilege rows for one product. For example, with two products and index 1, the
     * header at row 0 is kept and product 1's privileges follow it. An index at or past the
     * product count changes nothing. If the list is empty, privileges are appended with no title
     * row in front.
     */
    private void buildPrivilegeItems(int index) {
        try {
            int count = this.productList != null ? this.productList.length() : 0;
            if (index < count) {
                // Keep only header row (index 0), remove old product privileges
                if (!this.privilegeItems.isEmpty()) {
                    // Whatever row sits at position 0 is saved, the rest are dropped, and that row
                    // is put back as the only entry.
                    ListItem header = this.privilegeItems.remove(0);
                    this.privilegeItems.clear();
                    this.privilegeItems.add(header);
                }
                // Add new product's privileges
                JSONObject product = this.productList.optJSONObject(index);
                // A non-object entry makes product null; the resulting exception is logged below
                // and leaves only the header row.
                JSONArray privileges = product.optJSONArray("privileges");
                int privilegeCount = privileges != null ? privileges.length() : 0;
                for (int i = 0; i < privilegeCount; i++) {
                    JSONObject p = privileges.optJSONObject(i);
                    ListItem item = new ListItem(TYPE_PRIVILEGE);
                    // Missing keys fall back to empty strings, so bind always receives non-null
                    // text and URLs.
                    item.title = p.optString("title", "");
                    item.imageUrl = p.optString("image", "");
                    item.description = p.optString("description", "");
                    this.privilegeItems.add(item);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private final SubscriptionTitleView.SubscriptionTitleViewListener titleListener = new SubscriptionTitleView.SubscriptionTitleViewListener() {
        @Override
        public void onTabSelected(int index) {
            // The tab index is treated as a productList index.
            buildPrivilegeItems(index);
            // Goes through the handler so the refresh runs on the main thread.
            handler.sendEmptyMessage(MSG_NOTIFY_CHANGED);
        }

        @Override
        public void onPurchase(String productId, String basePlanId) {
            startBillingFlow(productId, basePlanId);
        }
    };

    /**
     * Finds the ProductDetails whose id matches productId, then the offer token of the
     * subscription offer whose base plan matches basePlanId. For example, product "p1" with offers
     * for base plans "m" and "y" and basePlanId "y" yields the "y" offer's token. The flow is
     * launched with that single product, and the purchase result arrives later in
     * purchasesListener.
     */
    private void startBillingFlow(String productId, String basePlanId) {
        ProductDetails productDetail = null;
        String offerToken = null;
        int size = this.productDetails.size();
        for (int i = 0; i < size; i++) {
            ProductDetails detail = (ProductDetails) this.productDetails.get(i);
            if (detail.getProductId().equals(productId)) {
                productDetail = detail;
                List offers = detail.getSubscriptionOfferDetails();
                int offerSize = offers != null ? offers.size() : 0;
                for (int j = 0; j < offerSize; j++) {
                    ProductDetails.SubscriptionOfferDetails offer = (ProductDetails.SubscriptionOfferDetails) offers.get(j);
                    // There is no break here, so if several offers share the base plan id, the
                    // last one's token is used.
                    if (offer.getBasePlanId().equals(basePlanId)) {
                        offerToken = offer.getOfferToken();
                    }
                }
                break;
            }
        }
        // Covers details not loaded yet and a base plan with no offer; reconnecting re-runs the
        // product query, so a later tap can succeed.
        if (productDetail == null || TextUtils.isEmpty(offerToken)) {
            showToast("Failed to connect to Google Play, please try again later.");
            startBillingConnection();
            return;
        }

        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetail)
                .setOfferToken(offerToken)
                .build();
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams));
        // An existing subscription is replaced by the new purchase
        if (!TextUtils.isEmpty(this.currentPurchaseToken)) {
            boolean isSameProduct = this.currentProductId.equals(productId);
            // A plan change within the same subscription (the chosen product equals
            // currentProductId) is charged the full price; a move to a different product is
            // prorated by time.
            flowBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(this.currentPurchaseToken)
                    .setSubscriptionReplacementMode(isSameProduct
                            ? BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                            : BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                    .build());
        }
        // Opens the Play purchase screen; the outcome is delivered to purchasesListener, which was
        // set on this client.
        this.billingClient.launchBillingFlow(this, flowBuilder.build());
    }

    /**
     * Receives purchase updates from the billing client and turns the first purchase into a JSON
     * body for server verification. Any other response code, or a null or empty list, sends
     * nothing.
     */
    private final PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {
        // Only the first purchase in the list is sent for verification.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            try {
                Purchase purchase = purchases.get(0);
                JSONObject result = new JSONObject();
                result.put("orderId", purchase.getOrderId());
                result.put("packageName", purchase.getPackageName());
                if (!purchase.getProducts().isEmpty()) {
                    // Only the first product of the purchase is recorded; the key is left out when
                    // the purchase lists none.
                    result.put("productId", purchase.getProducts().get(0));
                }
                result.put("purchaseTime", purchase.getPurchaseTime());
                result.put("purchaseToken", purchase.getPurchaseToken());
                // Verification also shows the loading view and, once it succeeds, acknowledges the
                // purchase.
                verifyPurchaseOnServer(result);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };

    /**
     * Builds one subscription ("subs") product entry per id and asks the billing client for their
     * details in a single query.
     */
    private void queryProductDetails(ArrayList productIdList) {
        List products = new ArrayList();
        for (Object productId : productIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId((String) productId).setProductType("subs").build());
        }
        this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (billingResult, productDetailsList) -> {
            UpgradeActivity.this.productDetails.clear();
            // The callback replaces the cached details with whatever list the query returned.
            UpgradeActivity.this.productDetails.addAll(productDetailsList);
            handler.sendEmptyMessage(MSG_PRODUCTS_LOADED);
        });
    }

    /**
     * Builds a new BillingClient on each call and stores it in billingClient, so later
     * launchBillingFlow and acknowledgePurchase calls use the newest client. Pending purchases are
     * enabled, and purchase updates go to purchasesListener.
     */
    public final void startBillingConnection() {
        this.billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(this.purchasesListener)
                .enablePendingPurchases()
                .build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Queries details for every id collected by loadSubscriptionInfo once setup
                // finishes.
                UpgradeActivity.this.queryProductDetails(productIds);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private final int MSG_SHOW_LIST = 1;
    private final int MSG_NOTIFY_CHANGED = 2;
    private final int MSG_PRODUCTS_LOADED = 3;
    private final int MSG_ERROR = 4;
    private final int MSG_PURCHASE_RESULT = 5;
    /**
     * Bound to the main looper, so network and billing callbacks on other threads hand all view
     * and adapter updates to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LIST:
                    // Sent from loadSubscriptionInfo's finally block, so the content appears even
                    // when the fetch or parsing failed.
                    binding.loadingView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    binding.contentView.setVisibility(View.VISIBLE);
                    break;
                case MSG_NOTIFY_CHANGED:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_ERROR:
                    binding.loadingView.setVisibility(View.GONE);
                    if (msg.obj != null) {
                        UpgradeActivity.this.showToast((String) msg.obj);
                    }
                    break;
                case MSG_PURCHASE_RESULT:
                    binding.loadingView.setVisibility(View.GONE);
                    // arg1 0 marks success; the flag in AppConfig is set before the activity
                    // returns RESULT_OK and finishes.
                    if (msg.arg1 == 0) {
                        AppConfig.purchaseCompleted = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        UpgradeActivity.this.showToast("Verification failed");
                    }
                    break;
            }
        }
    };

    /**
     * Shows the loading view, then posts the purchase JSON on the network executor. A response
     * code of 0 leads to acknowledgePurchase. Any other outcome posts MSG_ERROR with the server's
     * message, for example a reply {"code":3,"message":"Invalid"} shows "Invalid".
     */
    public final void verifyPurchaseOnServer(JSONObject result) {
        binding.loadingView.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkIO.execute(() -> {
            int code = -1;
            // Defaults used when the request throws, the response is empty, or the fields are
            // missing: code -1 and message "Error".
            String message = "Error";
            try {
                String response = SignedHttpClient.getInstance().post("https://api.membership.example/api/user/membership/purchase", null, result.toString());
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    code = json.optInt("code", -1);
                    message = json.optString("message", "Error");
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // In finally, so an exception still ends in either an acknowledgement or an error
                // message, and the loading view is hidden in both cases.
                if (code == 0) {
                    // Acknowledges using the token that was sent to the server, read back from the
                    // same JSON body.
                    acknowledgePurchase(result.optString("purchaseToken", ""));
                } else {
                    Message msg = new Message();
                    msg.what = MSG_ERROR;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Acknowledges the purchase with the current billingClient. Its callback posts
     * MSG_PURCHASE_RESULT with arg1 0, which the handler treats as success and uses to close the
     * screen.
     */
    public final void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Message msg = new Message();
                msg.what = MSG_PURCHASE_RESULT;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        };
        AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        this.billingClient.acknowledgePurchase(ackParams, listener);
    }

    /**
     * This runs on a background thread and writes privilegeItems, productList and the current*
     * fields there. The list may lay out with them before the handler message, so that message
     * refreshes the whole list.
     */
    public final void loadSubscriptionInfo() {
        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                String result = SignedHttpClient.getInstance().get("https://api.membership.example/api/user/membership/subscription_info", null);
                if (!TextUtils.isEmpty(result)) {
                    // Clears the rows only once a non-empty response arrives, so an empty reply or
                    // a failed request leaves the previous rows in place.
                    privilegeItems.clear();
                    JSONObject response = new JSONObject(result);
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        JSONObject sub = data.optJSONObject("currentSubscriptionInfo");
                        // Without currentSubscriptionInfo the current* fields keep their earlier
                        // values, which are empty on first load.
                        if (sub != null) {
                            currentProductId = sub.optString("productId", "");
                            currentBasePlanId = sub.optString("basePlanId", "");
                            currentPurchaseToken = sub.optString("purchaseToken", "");
                        }
                        productList = data.optJSONArray("productList");
                        int count = productList != null ? productList.length() : 0;
                        // With no products there is no title row, no privilege rows and no billing
                        // connection, so the screen shows an empty list.
                        if (count > 0) {
                            privilegeItems.add(new ListItem(TYPE_TITLE));
                            buildPrivilegeItems(0); // Build privileges of the first product
                            productIds.clear();
                            for (int i = 0; i < count; i++) {
                                JSONObject product = productList.optJSONObject(i);
                                String productId = product.optString("productId", "");
                                if (!TextUtils.isEmpty(productId)) {
                                    productIds.add(productId);
                                }
                            }
                            // Runs after productIds is filled, because the setup callback queries
                            // exactly that list.
                            startBillingConnection();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // Always posted, so the loading view is hidden whether the load succeeded or not.
                handler.sendEmptyMessage(MSG_SHOW_LIST);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initViews, which reads its views and starts the load.
        this.binding = UpgradeBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.binding.backgroundView.setBackgroundColor(getColor(R.color.upgrade_background));
        this.binding.panelView.setBackgroundColor(getColor(R.color.upgrade_panel));
        initViews();
    }

    @Override
    public void onDestroy() {
        // Drops pending messages so no handler case touches views or the adapter after
        // destruction.
        this.handler.removeCallbacksAndMessages(null);
        // billingClient stays null when no products were loaded, because startBillingConnection
        // was never called.
        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }
        super.onDestroy();
    }
}

/*
 * Runs a one-screen betting flow on top of a bottom sheet. onCreate reads the event and bet
 * options from the intent, shows a BetSlipSheet and fetches the event's bet details on a network
 * thread. Each background task reports back through one main-thread handler by message code: 4
 * hands the parsed details to the sheet, 2 reports an accepted bet and closes with a result, and 3
 * shows the failure text. The sheet's listener starts placeBet, or finishes the activity when the
 * sheet closes.
 */
package com.bridevan.score.bet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.link.SignedHttpClient;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;

import util.DensityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import util.AppExecutors;
import util.Logger;

import model.BetDetailData;
import model.BetHead;
import model.BetOdds;
import model.TeamBestOdds;

import ui.Toaster;

public class QuickBetActivity extends YSBaseActivity {

    /**
     * Event id from the intent, used in the detail URL and parsed as an integer when a bet is
     * placed; empty when the extra is absent.
     */
    public String eventId = "";
    public BetSlipSheet betSheet;
    public BetSlipSheet.BetSlipListener sheetListener = new BetSlipSheet.BetSlipListener() {
        @Override
        public void onPlaceBet(String marketKey, String outcomeName, double point, double price, int amount, int strategy) {
            placeBet(marketKey, outcomeName, point, price, amount, strategy);
        }

        @Override
        public void onClose() {
            // Closing the sheet ends the whole activity.
            finish();
        }
    };

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 2 means the bet was accepted; arg1 carries the reward point count and arg2
                // the amount bet.
                case 2:
                    // When the server granted reward points the points toast is shown; otherwise
                    // the plain confirmation appears.
                    if (msg.arg1 > 0) {
                        Toaster.show(QuickBetActivity.this, msg.arg1, "Success");
                    } else {
                        showCustomToast("Submitted successfully! \nWaiting for match outcome.");
                    }
                    Intent intent = new Intent();
                    // The caller receives the amount staked as "betAmount" together with
                    // RESULT_OK.
                    intent.putExtra("betAmount", msg.arg2);
                    setResult(RESULT_OK, intent);
                    betSheet.dismiss();
                    finish();
                    break;
                // Code 3 means the bet failed; obj carries the server message, or "Error" when
                // none was read.
                case 3:
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                    }
                    break;
                // Code 4 carries the bet details, which are empty when the load failed.
                case 4:
                    betSheet.setBetDetail((BetDetailData) msg.obj);
                    break;
            }
        }
    };

    private void setupBetSheet() {
        eventId = getIntent().getStringExtra("id");
        if (eventId == null) {
            eventId = "";
        }
        // Missing extras fall back to defaults so the sheet always gets non-null strings; gameType
        // defaults to "AI".
        String gameType = getIntent().getStringExtra("gameType");
        if (gameType == null) {
            gameType = "AI";
        }
        String marketKey = getIntent().getStringExtra("marketKey");
        if (marketKey == null) {
            marketKey = "";
        }
        String name = getIntent().getStringExtra("name");
        if (name == null) {
            name = "";
        }
        betSheet = new BetSlipSheet();
        betSheet.setListener(sheetListener);
        betSheet.setBetOptions(gameType, marketKey, name);
        betSheet.show(getSupportFragmentManager(), betSheet.getTag());
        // The details load after the sheet is shown and reach it later through message code 4.
        loadBetDetail();
    }

    /**
     * Posts the chosen outcome, odds and stake as JSON on a network thread; the screen changes
     * only when the resulting message 2 or 3 arrives.
     */
    public final void placeBet(String marketKey, String outcomeName, double point, double price, int amount, int strategy) {
        AppExecutors.getInstance().networkIO.execute(() -> {
            // These defaults describe a failure; only a response with code 0 changes success to 1.
            int rewardPoints = 0;
            int success = 0;
            String message = "Error";
            try {
                JSONObject body = new JSONObject();
                // An empty or non-numeric eventId throws here, which lands in the catch and
                // reports failure with the default "Error" text.
                body.put("eventId", Integer.parseInt(eventId));
                body.put("betType", marketKey);
                body.put("oddsOutcomeName", outcomeName);
                body.put("oddsOutcomePoint", point);
                body.put("oddsOutcomePrice", price);
                body.put("betAmount", amount);
                body.put("isFollowAI", strategy);
                String response = SignedHttpClient.getInstance().post("https://api.betapp.example/api/bet_system", null, body.toString());
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    // A missing code reads as -1 and so counts as failure, like any other non-zero
                    // code.
                    success = json.optInt("code", -1) == 0 ? 1 : 0;
                    message = json.optString("message", "Error");
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        rewardPoints = data.optInt("rewardPointNum", 0);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // Runs on every outcome, so the screen always hears back: success with reward and
                // amount, or failure with the last message read.
                if (success != 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = rewardPoints;
                    msg.arg2 = amount;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fetches the event's heads, prediction odds and per-team best odds into one BetDetailData for
     * the sheet.
     */
    public final void loadBetDetail() {
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                // Created before the request so the sheet always gets an object, empty when
                // nothing could be read or holding whatever was parsed before an exception.
                BetDetailData betDetailData = new BetDetailData();
                try {
                    String response = SignedHttpClient.getInstance().get("https://api.betapp.example/api/bet/" + QuickBetActivity.this.eventId, null);
                    if (!TextUtils.isEmpty(response)) {
                        // The payload sits under "data"; a reply without it leaves the details
                        // empty.
                        JSONObject data = new JSONObject(response).optJSONObject("data");
                        if (data != null) {
                            int len;
                            int i;
                            // Heads are read only when the key exists; predictionOdds and
                            // teamBestOdds are skipped when absent or not arrays.
                            if (data.has("heads")) {
                                JSONArray heads = data.optJSONArray("heads");
                                if (heads != null) {
                                    len = heads.length();
                                    for (i = 0; i < len; i++) {
                                        JSONObject item = heads.optJSONObject(i);
                                        BetHead head = new BetHead();
                                        head.code = item.optString("code", "");
                                        head.displayName = item.optString("displayName", "");
                                        head.hasPoint = item.optInt("hasPoint", 0);
                                        betDetailData.heads.add(head);
                                    }
                                }
                            }
                            JSONArray predictions = data.optJSONArray("predictionOdds");
                            if (predictions != null) {
                                len = predictions.length();
                                for (i = 0; i < len; i++) {
                                    JSONObject item = predictions.optJSONObject(i);
                                    BetOdds odds = new BetOdds();
                                    odds.bookMarkerKey = item.optString("bookMarkerKey", "");
                                    odds.bookMarkerLogo = item.optString("bookMarkerLogo", "");
                                    odds.displayPoint = item.optString("displayPoint", "");
                                    odds.displayPoint2 = item.optString("displayPoint2", "");
                                    odds.marketKey = item.optString("marketKey", "");
                                    odds.name = item.optString("name", "");
                                    odds.isWin = item.optInt("isWin", 0);
                                    odds.price = item.optDouble("price", 0.0);
                                    odds.formatPrice();
                                    odds.point = item.optDouble("point", 0.0);
                                    betDetailData.predictionOdds.add(odds);
                                }
                            }
                            JSONArray teamBests = data.optJSONArray("teamBestOdds");
                            if (teamBests != null) {
                                len = teamBests.length();
                                for (i = 0; i < len; i++) {
                                    JSONObject item = teamBests.optJSONObject(i);
                                    TeamBestOdds teamOdds = new TeamBestOdds();
                                    teamOdds.teamId = item.optString("teamId", "");
                                    teamOdds.teamLogo = item.optString("teamLogo", "");
                                    teamOdds.teamName = item.optString("teamName", "");
                                    JSONArray odds = item.optJSONArray("odds");
                                    if (odds != null) {
                                        for (int j = 0; j < odds.length(); j++) {
                                            JSONObject oddItem = odds.optJSONObject(j);
                                            BetOdds marketOdds = new BetOdds();
                                            marketOdds.bookMarkerKey = oddItem.optString("bookMarkerKey", "");
                                            marketOdds.bookMarkerLogo = oddItem.optString("bookMarkerLogo", "");
                                            marketOdds.displayPoint = oddItem.optString("displayPoint", "");
                                            marketOdds.displayPoint2 = oddItem.optString("displayPoint2", "");
                                            marketOdds.marketKey = oddItem.optString("marketKey", "");
                                            marketOdds.name = oddItem.optString("name", "");
                                            marketOdds.isWin = oddItem.optInt("isWin", 0);
                                            marketOdds.price = oddItem.optDouble("price", 0.0);
                                            marketOdds.formatPrice();
                                            marketOdds.point = oddItem.optDouble("point", 0.0);
                                            // Each team's odds are stored under their marketKey.
                                            teamOdds.oddsByMarket.put(marketOdds.marketKey, marketOdds);
                                        }
                                    }
                                    betDetailData.teamBestOdds.add(teamOdds);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    // Sent from finally so the sheet gets its details object even when the request
                    // or parsing fails.
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = betDetailData;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows the message in the custom toast layout rather than the default toast look.
     */
    public void showCustomToast(String message) {
        // Inflated without a parent because the toast takes the view as its own.
        View view = getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView textView = view.findViewById(R.id.tv_toast_message);
        Toast toast = new Toast(this);
        toast.setView(view);
        // The negative offset lifts the toast 40 dp above the centre.
        toast.setGravity(Gravity.CENTER, 0, -DensityUtils.dpToPx(getApplicationContext(), 40.0f));
        toast.setDuration(Toast.LENGTH_SHORT);
        textView.setText(message);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_bet);
        setupBetSheet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages already queued for this screen so they are not handled after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

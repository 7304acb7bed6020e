/*
 * Fills a card for one two-way prediction market from a JSON object. The card shows a state badge
 * chosen by match state, the AI prediction text, an optional result line styled as hit or miss, a
 * bet button, and the first two probabilities as labelled percentages with a proportional bar.
 * initViews inflates the layout once and caches its child views; setData can then be called again
 * and again and rewrites them in place. The bet button passes "AI", the marketKey and the
 * marketName saved by the last setData to the listener given through setBetClickListener.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppConstants;

import util.DensityUtils;

import com.bridevan.football.R;
import com.bridevan.score.match.MatchPredictionFragment.BetClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Logger;

import model.MatchData;

public class MatchPredictionsLineProgressView extends RelativeLayout {

    public View rootView;
    public Context context;
    public LinearLayout stateContainer;
    public ImageView stateIcon;
    public TextView predictionText;
    public LinearLayout betButton;

    public TextView firstLabel;
    public TextView secondLabel;

    public TextView firstPercent;
    public TextView secondPercent;
    public View firstBar;
    public View secondBar;

    /**
     * Full width the first bar can take: the screen width minus 35 dp.
     */
    public int barMaxWidth;

    public LinearLayout resultContainer;
    public TextView resultText;
    public ImageView resultIcon;

    public BetClickListener betClickListener = null;
    /**
     * Saved by setData so the click handler can report the market; while the key is empty, clicks
     * are ignored.
     */
    public String marketKey = "";
    public String marketName = "";

    public MatchPredictionsLineProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public MatchPredictionsLineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MatchPredictionsLineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    public final void initViews(Context context) {

        this.context = context;

        // With this view as root the layout's views are attached to this view, and the returned
        // view, searched below, is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.g1, this);

        stateContainer = rootView.findViewById(R.id.i0);
        betButton = rootView.findViewById(R.id.s);
        stateIcon = rootView.findViewById(R.id.g0);
        predictionText = rootView.findViewById(R.id.h0);

        barMaxWidth = AppConstants.screenWidth - DensityUtils.dpToPx(context, 35);
        firstLabel = rootView.findViewById(R.id.B5);
        secondLabel = rootView.findViewById(R.id.C5);
        firstPercent = rootView.findViewById(R.id.k3);
        secondPercent = rootView.findViewById(R.id.l3);
        firstBar = rootView.findViewById(R.id.B2);
        secondBar = rootView.findViewById(R.id.C2);
        resultContainer = rootView.findViewById(R.id.t2);
        resultText = rootView.findViewById(R.id.s2);
        resultIcon = rootView.findViewById(R.id.r2);

        // Clicks do nothing until setData has stored a non-empty marketKey.
        betButton.setOnClickListener((v) -> {
            if(TextUtils.isEmpty(marketKey)){ return; }
            betClickListener.onBetClick("AI", marketKey, marketName);
        });

    }

    public void setBetClickListener(BetClickListener listener) {
        this.betClickListener = listener;
    }

    public void setData(JSONObject data) {
        // A null object leaves every view as it was.
        if (data == null) {
            return;
        }
        try {
            String state = data.optString("state", MatchData.STATUS_NOT_STARTED);
            // Any state other than finished or live, including a missing one, gets the third
            // style.
            if (state.equals(MatchData.STATUS_FINISHED)) {
                stateIcon.setImageResource(R.drawable.H);
                stateContainer.setBackgroundResource(R.drawable.W);
            } else if (state.equals(MatchData.STATUS_LIVE)) {
                stateIcon.setImageResource(R.drawable.G);
                stateContainer.setBackgroundResource(R.drawable.V);
            } else {
                stateIcon.setImageResource(R.drawable.F);
                stateContainer.setBackgroundResource(R.drawable.U);
            }

            predictionText.setText(data.optString("aiPrediction", ""));

            String displayResult = data.optString("predictionDisplayResult", "");
            if(TextUtils.isEmpty(displayResult)) {
                resultContainer.setVisibility(GONE);
            } else {
                resultContainer.setVisibility(VISIBLE);
                resultText.setText(displayResult);

                // Any nonzero isPredictionHit counts as a hit; a miss gets half-transparent black
                // text and R.drawable.C.
                if(data.optInt("isPredictionHit", 0) != 0) {
                    resultText.setTextColor(context.getColor(R.color.k));
                    resultIcon.setImageResource(R.drawable.B);

                } else {
                    resultText.setTextColor(Color.parseColor("#7F000000"));
                    resultIcon.setImageResource(R.drawable.C);
                }

            }

            this.marketKey = data.optString("marketKey", "");;
            this.marketName = data.optString("name", "");

            // Nonzero canBet shows the button; 0 or a missing value hides it.
            if(data.optInt("canBet", 0) != 0){
                betButton.setVisibility(VISIBLE);
            } else {
                betButton.setVisibility(GONE);
            }

            JSONArray probabilities = data.optJSONArray("probabilities");
            int count = probabilities == null ? 0 : probabilities.length();
            // An entry without a percent counts as 5 for the bar width, but its text shows 0.0%
            // because the text reads percent again with a default of 0.
            double missingPercent = 5.0;
            double firstPercentValue = 0.0;
            double totalPercent = 0.0f;
            // Only the first two entries are used; a slot with no entry keeps the label, percent
            // and bar style it showed before.
            for (int i = 0; i < Math.min(count, 2); i++) {
                // A null entry throws here and is logged while the other entry is still handled;
                // it then adds nothing to the total.
                try {
                    JSONObject item = probabilities.optJSONObject(i);
                    double percent = item.optDouble("percent", missingPercent);
                    totalPercent += percent;
                    boolean isAIPredict = item.optBoolean("isAIPredict", false);
                    if(i == 0) {
                        firstPercentValue = percent;
                        firstLabel.setText(item.optString("label", ""));
                        // The double is printed in Java's default form, so 60 shows as "60.0%".
                        firstPercent.setText(item.optDouble("percent", 0.0f)+"%");
                        if (isAIPredict) {
                            firstBar.setBackgroundResource(R.drawable.Y);
                        } else {
                            firstBar.setBackgroundResource(R.drawable.X);
                        }

                    } else {
                        secondLabel.setText(item.optString("label", ""));
                        secondPercent.setText(item.optDouble("percent", 0.0f)+"%");
                        if (isAIPredict) {
                            secondBar.setBackgroundResource(R.drawable.Y);
                        } else {
                            secondBar.setBackgroundResource(R.drawable.X);
                        }
                    }
                }catch (Exception e){
                    Logger.error(e);
                }
            }

            // The first bar takes its share of the two shown percentages
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstBar.getLayoutParams();
            // With 60 and 40 the bar gets 60/100 of barMaxWidth, and with a single entry it gets
            // all of it. With none, 0.0/0.0 is NaN, which the int cast turns into 0. The cast
            // above needs firstBar's parent to be a LinearLayout.
            params.width = (int) (firstPercentValue / totalPercent * barMaxWidth);
            firstBar.setLayoutParams(params);

        } catch (Exception e) {
            Logger.error(e);
        }
    }
}

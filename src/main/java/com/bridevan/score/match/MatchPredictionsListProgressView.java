/*
 * Fills a card for one prediction market with any number of outcomes. It shows a state badge, the
 * AI prediction text, an optional hit or miss result and a bet button, plus one labelled bar per
 * entry in "probabilities". setData first finds the largest percent, then writes a pixel "width"
 * into each entry of that array. BarAdapter.refresh then makes barsContainer hold exactly one
 * BarItem per entry and binds each by position. BarItem reads label, percent, width and
 * isAIPredict straight from the shared probabilities array, so the width pass must finish before
 * refresh runs.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppConstants;

import util.DensityUtils;

import com.bridevan.football.R;
import com.bridevan.score.match.MatchPredictionFragment.BetClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.MatchData;

public class MatchPredictionsListProgressView extends RelativeLayout {

    public View rootView;
    public Context context;
    public LinearLayout stateContainer;
    public ImageView stateIcon;
    public TextView predictionText;
    public LinearLayout betButton;

    public LinearLayout barsContainer;
    /**
     * Width of the longest bar: the screen width minus 150 dp.
     */
    public int barMaxWidth;
    public BarAdapter barAdapter;
    /**
     * Last array given to setData, read by BarAdapter and every BarItem; it also carries the
     * computed widths.
     */
    public JSONArray probabilities;
    public LinearLayout resultContainer;
    public TextView resultText;
    public ImageView resultIcon;
    public BetClickListener betClickListener = null;
    public String marketKey = "";
    public String marketName = "";

    public MatchPredictionsListProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public MatchPredictionsListProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MatchPredictionsListProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    public final void initViews(Context context) {

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.h1, this);

        betButton = rootView.findViewById(R.id.s);
        barsContainer = rootView.findViewById(R.id.I);
        stateContainer = rootView.findViewById(R.id.i0);
        stateIcon = rootView.findViewById(R.id.g0);
        predictionText = rootView.findViewById(R.id.h0);

        barMaxWidth = AppConstants.screenWidth - DensityUtils.dpToPx(context, 150);
        resultContainer = rootView.findViewById(R.id.t2);
        resultText = rootView.findViewById(R.id.s2);
        resultIcon = rootView.findViewById(R.id.r2);

        // Ignored until setData stores a non-empty marketKey; then passes "AI", the key and
        // marketName to the listener set through setBetClickListener.
        betButton.setOnClickListener((v) -> {
            if(TextUtils.isEmpty(marketKey)){ return; }
            betClickListener.onBetClick("AI", marketKey, marketName);
        });

        // Created once and reused, since refresh keeps existing BarItem children.
        barAdapter = new BarAdapter();
    }

    public void setBetClickListener(BetClickListener listener) {
        this.betClickListener = listener;
    }

    public void setData(JSONObject data) {
        // A null object leaves the card unchanged.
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
                // Nonzero isPredictionHit marks a hit; otherwise the text is half-transparent
                // black with R.drawable.C.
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

            // Kept in the field so the adapter reads this same array; a null or missing array
            // gives zero bars.
            probabilities = data.optJSONArray("probabilities");
            int count = probabilities == null ? 0 : probabilities.length();

            double barMaxPercent = 0.0f;
            // Entries without a percent count as 5 both for the maximum and for their own width,
            // though their text shows 0.0%.
            double missingPercent = 5.0;
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject item = probabilities.optJSONObject(i);
                    barMaxPercent = Math.max(item.optDouble("percent", missingPercent), barMaxPercent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Bar widths are scaled relative to the largest percentage
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject item = probabilities.optJSONObject(i);
                        // Scales against the largest value: with 50, 30 and 20 and a 600 px
                        // maximum, the widths are 600, 360 and 240. If every percent is 0, 0.0/0.0
                        // is NaN and the cast gives 0.
                        item.put("width",  (int) (item.optDouble("percent", missingPercent) / barMaxPercent * barMaxWidth));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Called only after every entry has its width, since bind reads it back.
            barAdapter.refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class BarAdapter {

        public void refresh() {
            // The number of bars follows the array length, with null counting as zero.
            int newCount = probabilities != null ? probabilities.length() : 0;
            int oldCount = barsContainer.getChildCount();

            if (oldCount < newCount) {
                for (int i = oldCount; i < newCount; i++) {
                    BarItem v = new BarItem(context);
                    // New bars are appended, so child i is always the bar for entry i.
                    barsContainer.addView(v, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }

            } else if (oldCount > newCount) {
                for (int i = oldCount - 1; i >= newCount; i--) {
                    // Removes from the end so the remaining children keep their positions.
                    barsContainer.removeViewAt(i);
                }
            }

            // Every child is rebound, reused ones included, because its entry may have changed;
            // the cast requires every child to be a BarItem.
            for (int i = 0; i < newCount; i++){
                BarItem item = (BarItem) barsContainer.getChildAt(i);
                item.bind(i);
            }
        }

        /**
         * Inner class of the adapter, so bind reads the outer view's current probabilities array.
         */
        public class BarItem extends RelativeLayout {
            public Context context;
            public int position;
            public TextView labelText;
            public TextView percentText;
            public View barView;
            public final ArrayList<View> extraItems = new ArrayList<>();

            public BarItem(Context context) {
                super(context);
                initViews(context);
            }

            public final void initViews(Context context) {
                this.context = context;
                View rootView = LayoutInflater.from(context).inflate(R.layout.i1, this);

                labelText = rootView.findViewById(R.id.D5);
                percentText = rootView.findViewById(R.id.m3);
                barView = rootView.findViewById(R.id.D2);

            }

            public void bind(int position){
                this.position = position;

                // A null entry throws here; the exception reaches setData's outer catch and the
                // later bars stay unbound.
                JSONObject item = probabilities.optJSONObject(position);

                //label
                labelText.setText(item.optString("label", ""));
                //percentage
                percentText.setText(item.optDouble("percent", 0.0d)+"%");
                //bar width
                int width = item.optInt("width", 5);
                // A missing width falls back to 5 px; the cast requires barView's parent in the
                // row layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) barView.getLayoutParams();
                params.width = width;
                barView.setLayoutParams(params);

                //color
                if (item.optBoolean("isAIPredict", false)) {
                    // The outcome with isAIPredict set gets R.drawable.Y and the others
                    // R.drawable.X.
                    barView.setBackgroundResource(R.drawable.Y);
                } else {
                    barView.setBackgroundResource(R.drawable.X);
                }
            }


        }
    }


}

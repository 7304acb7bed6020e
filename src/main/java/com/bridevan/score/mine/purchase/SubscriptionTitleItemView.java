/*
 * Shows one subscription product from a JSON object, with a radio button that switches the display
 * between annual and monthly billing. setData reads the product, the two base-plan ids and the
 * prices, and fills the fixed texts. It then calls updatePrices, which shows the per-month price
 * and the discount views for whichever billing the radio currently selects. The radio's checked
 * state, mirrored in selected, drives both updatePrices and getPlanId, so toggling it changes the
 * displayed price and the returned plan id together. The radio starts checked, so annual billing
 * is the default.
 */
package com.bridevan.score.mine.purchase;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.football.R;

import java.util.Locale;

import org.json.JSONObject;

public class SubscriptionTitleItemView extends RelativeLayout {
    public ImageView iconView;
    public TextView titleView;
    public TextView discountView;
    public TextView priceView;
    public TextView monthlyYearlyPriceView;
    public TextView annualYearlyPriceView;
    public RadioButton planRadio;

    public JSONObject planData;
    /**
     * Mirrors the radio's checked state; it starts true so a new item shows annual pricing.
     */
    public boolean selected = true;
    public String productId = "";
    public String annualPlanId = "";
    public String monthlyPlanId = "";


    public SubscriptionTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscriptionTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        inflate(getContext(), R.layout.O1, this);
        iconView = findViewById(R.id.A5);
        titleView = findViewById(R.id.D5);
        discountView = findViewById(R.id.a2);
        priceView = findViewById(R.id.w2);
        annualYearlyPriceView = findViewById(R.id.j6);
        monthlyYearlyPriceView = findViewById(R.id.b2);
        // Draws the monthly-billing yearly total struck through; this view is only visible while
        // annual billing is selected.
        monthlyYearlyPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        monthlyYearlyPriceView.getPaint().setAntiAlias(true);
        // checkbox
        planRadio = findViewById(R.id.E2);
        planRadio.setChecked(selected);

        // A RadioButton never unchecks itself on click, so the state is flipped by hand here. A
        // click on a checked radio unchecks it and a click on an unchecked one checks it, like a
        // checkbox. setChecked also fires any listener set through setOnCheckedChangeListener.
        planRadio.setOnClickListener(v -> {
            selected = !selected;
            planRadio.setChecked(selected);
            updatePrices();
        });
    }

    /**
     * Drops a zero fraction: 12.0 gives "12" and 12.5 gives "12.5". A value outside the int range
     * fails the equality test and keeps the plain double form.
     */
    public final String formatPrice(double price) {
        int p = (int)price;
        if (p == price) {
            // 没有小数部分
            return String.valueOf(p);
        }

        return String.valueOf(price);
    }

    public final void updatePrices() {
        // There is nothing to show before setData has stored a product.
        if (planData == null) {
            return;
        }
        // Checked means annual: it shows the annual plan's per-month price plus the discount and
        // both yearly totals. Unchecked shows the monthly price; the discount turns INVISIBLE and
        // keeps its space, while the two totals turn GONE. A missing price key shows "$0".
        if (planRadio.isChecked()) {
            double price = planData.optDouble("annualSubscriptionMonthlyPrice", 0);
            priceView.setText(String.format(Locale.getDefault(), "$%s", formatPrice(price)));
            discountView.setVisibility(VISIBLE);
            annualYearlyPriceView.setVisibility(VISIBLE);
            monthlyYearlyPriceView.setVisibility(VISIBLE);
        } else {
            double price = planData.optDouble("monthlySubscriptionMonthlyPrice", 0);
            priceView.setText(String.format(Locale.getDefault(), "$%s", formatPrice(price)));
            discountView.setVisibility(INVISIBLE);
            annualYearlyPriceView.setVisibility(GONE);
            monthlyYearlyPriceView.setVisibility(GONE);
        }
    }

    /**
     * Follows the radio at the moment of the call; both ids come from setData and are empty until
     * then.
     */
    public String getPlanId() {
        if (planRadio.isChecked()) {
            return annualPlanId;
        }

        return monthlyPlanId;
    }

    public String getProductId() {
        return productId;
    }

    public void setCheckBoxEnable(boolean enable) {
        // With clickable false the radio ignores taps, but setChecked from code still changes it.
        planRadio.setClickable(enable);
    }

    public void setData(JSONObject planData) {
        // A null object is ignored, and whatever was shown before stays.
        if (planData == null) {
            return;
        }
        this.planData = planData;

        productId = planData.optString("productId", "");
        annualPlanId = planData.optString("annualSubscriptionBaseplanId", "");
        monthlyPlanId = planData.optString("monthlySubscriptionBaseplanId", "");

        String productName = planData.optString("productName", "");
        // These are exact, case-sensitive matches: the two known names clear the title and show
        // their own icon, and any other name is shown as text.
        if (productName.equals("Pro")) {
            titleView.setText("");
            iconView.setImageResource(R.drawable.p);
        } else if (productName.equals("Ultra")) {
            titleView.setText("");
            iconView.setImageResource(R.drawable.r);
        } else {
            titleView.setText(productName);
            iconView.setImageResource(R.drawable.e);
        }

        double monthlyYearlyPrice = planData.optDouble("monthlySubscriptionYearlyPrice", 0);
        String monthYearlyPriceText = String.format(Locale.ENGLISH,"$%s/year", formatPrice(monthlyYearlyPrice));
        monthlyYearlyPriceView.setText(monthYearlyPriceText);

        double annualYearlyPrice = planData.optDouble("annualSubscriptionYearlyPrice", 0);
        String annualYearlyPriceText = String.format(Locale.ENGLISH,"$%s/year", formatPrice(annualYearlyPrice));
        annualYearlyPriceView.setText(annualYearlyPriceText);

        // The "off" string is used as given: "20%" gives "20% OFF" and "Save 20% with annual
        // billing".
        String off = planData.optString("off", "");
        discountView.setText(String.format(Locale.ENGLISH,"%s OFF", off));

        String radioText = String.format(Locale.ENGLISH,"Save %s with annual billing", off);
        planRadio.setText(radioText);

        // Called last so the price view reflects the new data and the current radio state.
        updatePrices();
    }

    /**
     * The listener also receives the checked changes made by the click handler in init.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        planRadio.setOnCheckedChangeListener(listener);
    }


}

/*
 * Shows up to two subscription products side by side, tracks which one is selected, and turns a
 * tap on the action button into a purchase request for the selected product and billing plan.
 * setPlans loads the products from a JSON array and ranks the user's current plan. Clicking an
 * item selects it: its highlight background and privilege title are shown, only its radio is left
 * clickable, and the listener is notified. Every change of selection or of an item's billing radio
 * re-runs updateActionButton, which disables the button when the chosen plan ranks no higher than
 * the current one. selectedIndex, 0 or 1, is the shared state all these methods read.
 */
package com.bridevan.score.mine.purchase;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.football.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionTitleView extends RelativeLayout {
    public SubscriptionTitleItemView firstPlanView;
    public SubscriptionTitleItemView secondPlanView;
    public Button actionButton;
    public TextView privilegeTitleView;

    /**
     * Rank of the plan the user already has, set by setPlans; 0 means none or unknown.
     */
    public int currentPlanRank = 0;
    public int selectedIndex;

    public String firstPrivilegeTitle = "";
    public String secondPrivilegeTitle = "";

    public SubscriptionTitleView(Context context) {
        super(context);
        initViews();
    }

    public SubscriptionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubscriptionTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.P1, this);

        firstPlanView = findViewById(R.id.N0);
        secondPlanView = findViewById(R.id.O0);
        privilegeTitleView = findViewById(R.id.z2);
        // Starts on the first item, so only the first item's radio is clickable at first.
        selectedIndex = 0;

        firstPlanView.setOnCheckedChangeListener(checkedChangeListener);
        firstPlanView.setOnClickListener(v -> {
            // Tapping the item that is already selected does nothing, so the listener hears only
            // real changes.
            if (selectedIndex == 0) {
                return;
            }
            selectedIndex = 0;
            updatePrivilegeText();
            firstPlanView.setCheckBoxEnable(true);
            secondPlanView.setCheckBoxEnable(false);
            // listener
            if (listener != null) {
                listener.onTabSelected(selectedIndex);
            }
            // Runs after onTabSelected, and checks the plan id from the newly selected item's
            // radio.
            updateActionButton();
        });

        secondPlanView.setOnCheckedChangeListener(checkedChangeListener);
        secondPlanView.setCheckBoxEnable(false);
        secondPlanView.setOnClickListener(v -> {
            if (selectedIndex == 1) {
                return;
            }
            selectedIndex = 1;
            updatePrivilegeText();
            firstPlanView.setCheckBoxEnable(false);
            secondPlanView.setCheckBoxEnable(true);
            // listener
            if (listener != null) {
                listener.onTabSelected(selectedIndex);
            }
            updateActionButton();
        });

        actionButton = findViewById(R.id.D3);
        // Returns early when there is no listener or either id is empty, so a tap before setPlans
        // or on incomplete plan data sends nothing.
        actionButton.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            String productId;
            String planId;
            if (selectedIndex == 0) {
                productId = firstPlanView.getProductId();
                planId = firstPlanView.getPlanId();
            } else {
                productId = secondPlanView.getProductId();
                planId = secondPlanView.getPlanId();
            }

            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(planId)) {
                return;
            }
            listener.onPurchase(productId, planId);
        });

    }

    /**
     * Case-insensitive lookup of four known plan ids, ranked higher for the bigger tier and,
     * within a tier, higher for annual; null, empty or unknown ids get 0.
     */
    public final int getPlanRank(String planId) {
        if (TextUtils.isEmpty(planId)) {
            return 0;
        }
        String planIdString = planId.toLowerCase(Locale.ENGLISH);
        if (planIdString.equals("ultra-annual-subs")) {
            return 4;
        } else if (planIdString.equals("ultra-monthly-subs")) {
            return 3;
        } else if (planIdString.equals("pro-annual-subs")) {
            return 2;
        } else if (planIdString.equals("pro-monthly-subs")) {
            return 1;
        }
        return 0;
    }


    public final void updateActionButton() {
        String planId;
        if (selectedIndex == 0) {
            planId = firstPlanView.getPlanId();
        } else {
            planId = secondPlanView.getPlanId();
        }

        int selectedPlanRank = getPlanRank(planId);
        // A 0 on either side keeps the button enabled. For example, with current "pro-annual-subs"
        // at rank 2, picking "pro-monthly-subs" (1) or the same plan (2) disables it, while
        // "ultra-monthly-subs" (3) enables it.
        if (currentPlanRank != 0 && selectedPlanRank != 0 && selectedPlanRank <= currentPlanRank) {
            actionButton.setEnabled(false);
            actionButton.setText(R.string.A);
            actionButton.setTextColor(Color.parseColor("#4CFFFFFF"));
        } else {
            actionButton.setEnabled(true);
            actionButton.setText(R.string.z);
            actionButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * R.drawable.a0 marks the selected item and R.drawable.Z the other; the title shown is the
     * privilege title read from the selected plan.
     */
    public final void updatePrivilegeText() {
        if (selectedIndex == 0) {
            privilegeTitleView.setText(this.firstPrivilegeTitle);
            firstPlanView.setBackgroundResource(R.drawable.a0);
            secondPlanView.setBackgroundResource(R.drawable.Z);
        } else {
            privilegeTitleView.setText(this.secondPrivilegeTitle);
            firstPlanView.setBackgroundResource(R.drawable.Z);
            secondPlanView.setBackgroundResource(R.drawable.a0);
        }
    }

    /**
     * Registered on both items; it ignores which radio changed and always re-checks the selected
     * item's plan.
     */
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        updateActionButton();
    };

    public void setPlans(JSONArray plans, String currentPlanId) {
        // Set before the items are filled, so the updateActionButton call below compares against
        // the new current plan. Only the first two array entries are used, and selectedIndex keeps
        // its old value.
        currentPlanRank = getPlanRank(currentPlanId);
        int plansCount = 0;
        if (plans != null) {
            plansCount = plans.length();
        }
        if (plansCount > 0) {
            firstPlanView.setVisibility(VISIBLE);
            JSONObject firstPlanData = plans.optJSONObject(0);
            firstPlanView.setData(firstPlanData);
            firstPrivilegeTitle = firstPlanData.optString("privilegeTitle", "");

            if (plansCount > 1) {
                secondPlanView.setVisibility(VISIBLE);
                JSONObject secondPlanData = plans.optJSONObject(1);
                secondPlanView.setData(secondPlanData);
                secondPrivilegeTitle = secondPlanData.optString("privilegeTitle", "");
            } else {
                // With a single plan the second item is hidden but keeps its space.
                secondPlanView.setVisibility(INVISIBLE);
            }

            updatePrivilegeText();
            updateActionButton();
        } else {
            // With no plans both items are hidden, while the privilege text and the button keep
            // their previous state.
            firstPlanView.setVisibility(INVISIBLE);
            secondPlanView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Events for the host: a selection change with the new index, and a purchase request whose
     * product and plan ids are both non-empty.
     */
    public interface SubscriptionTitleViewListener {
        void onTabSelected(int index);
        void onPurchase(String productId, String planId);
    }

    /**
     * Null until set; clicks still update the selection, but the action button does nothing.
     */
    public SubscriptionTitleViewListener listener;

    public void setSubscriptionTitleViewListener(SubscriptionTitleViewListener listener) {
        this.listener = listener;
    }
}

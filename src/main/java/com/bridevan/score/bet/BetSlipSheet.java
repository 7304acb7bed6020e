package com.bridevan.score.bet;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridevan.football.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import model.BetDetailData;
import model.BetHead;
import model.BetOdds;
import model.TeamBestOdds;

/**
 * The bet slip of one event, shown by QuickBetActivity: the event's markets, the priced outcomes of
 * the chosen market, the AI's pick with a "follow AI" choice, a stake field and a place button
 * that hands the bet to the listener.
 */
public class BetSlipSheet extends BottomSheetDialogFragment {

    public interface BetSlipListener {
        /** strategy is 1 when the bet follows the AI's pick, 0 otherwise. */
        void onPlaceBet(String marketKey, String outcomeName, double point, double price, int amount, int strategy);

        void onClose();
    }

    public BetSlipListener listener;
    public String gameType = "AI";
    /** The market to open first; the first market when empty or unknown. */
    public String marketKey = "";
    /** The outcome to pick first, by name; none when empty. */
    public String outcomeName = "";
    public BetDetailData betDetail;

    public BetOdds selectedOdds;
    /** The AI's pick for the shown market, or null. */
    public BetOdds aiOdds;
    /** Set while the views are changed from code, so their listeners ignore the change. */
    public boolean updating;
    /** The initial market and outcome are applied once, on the first render. */
    public boolean initialApplied;

    public View loadingView;
    public TextView emptyText;
    public View contentView;
    public RadioGroup marketGroup;
    public RadioGroup outcomeGroup;
    public TextView aiPickText;
    public CheckBox followAiCheck;
    public EditText stakeEdit;
    public View placeButton;

    public void setListener(BetSlipListener listener) {
        this.listener = listener;
    }

    public void setBetOptions(String gameType, String marketKey, String name) {
        this.gameType = gameType != null ? gameType : "AI";
        this.marketKey = marketKey != null ? marketKey : "";
        this.outcomeName = name != null ? name : "";
    }

    /** May come before or after the view exists; the view shows the latest data either way. */
    public void setBetDetail(BetDetailData data) {
        this.betDetail = data;
        if (getView() != null) {
            render();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bet_slip_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.bet_slip_loading);
        emptyText = view.findViewById(R.id.bet_slip_empty);
        contentView = view.findViewById(R.id.bet_slip_content);
        marketGroup = view.findViewById(R.id.bet_slip_markets);
        outcomeGroup = view.findViewById(R.id.bet_slip_outcomes);
        aiPickText = view.findViewById(R.id.bet_slip_ai_pick);
        followAiCheck = view.findViewById(R.id.bet_slip_follow_ai);
        stakeEdit = view.findViewById(R.id.bet_slip_stake);
        placeButton = view.findViewById(R.id.bet_slip_place);

        view.findViewById(R.id.bet_slip_close).setOnClickListener(v -> dismiss());
        marketGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (updating || checkedId == View.NO_ID) {
                return;
            }
            View button = group.findViewById(checkedId);
            if (button != null && button.getTag() instanceof String) {
                showMarket((String) button.getTag(), "");
            }
        });
        outcomeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (updating || checkedId == View.NO_ID) {
                return;
            }
            View button = group.findViewById(checkedId);
            if (button != null && button.getTag() instanceof BetOdds) {
                selectedOdds = (BetOdds) button.getTag();
                // Picking another outcome than the AI's ends following it.
                updating = true;
                followAiCheck.setChecked(sameOutcome(selectedOdds, aiOdds));
                updating = false;
            }
        });
        followAiCheck.setOnCheckedChangeListener((button, checked) -> {
            if (updating) {
                return;
            }
            if (checked) {
                selectAiOutcome();
            }
        });
        placeButton.setOnClickListener(v -> placeBet());

        if (betDetail != null) {
            render();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    public final void render() {
        loadingView.setVisibility(View.GONE);
        ArrayList<BetHead> heads = betDetail.heads;
        if (heads.isEmpty()) {
            contentView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        String market = heads.get(0).code;
        String outcome = "";
        if (!initialApplied) {
            initialApplied = true;
            for (BetHead head : heads) {
                if (head.code.equals(marketKey)) {
                    market = head.code;
                    outcome = outcomeName;
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(marketKey)) {
            for (BetHead head : heads) {
                if (head.code.equals(marketKey)) {
                    market = head.code;
                    break;
                }
            }
        }

        updating = true;
        marketGroup.removeAllViews();
        for (BetHead head : heads) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setTag(head.code);
            button.setText(TextUtils.isEmpty(head.displayName) ? head.code : head.displayName);
            marketGroup.addView(button);
            if (head.code.equals(market)) {
                marketGroup.check(button.getId());
            }
        }
        updating = false;
        showMarket(market, outcome);
    }

    /** Lists the outcomes of one market and picks the named one, else the AI's when followed. */
    public final void showMarket(String market, String pickName) {
        marketKey = market;
        selectedOdds = null;
        aiOdds = null;
        for (BetOdds odds : betDetail.predictionOdds) {
            if (market.equals(odds.marketKey)) {
                aiOdds = odds;
                break;
            }
        }
        boolean hasPoint = false;
        for (BetHead head : betDetail.heads) {
            if (head.code.equals(market)) {
                hasPoint = head.hasPoint == 1;
                break;
            }
        }

        updating = true;
        outcomeGroup.removeAllViews();
        RadioButton pickButton = null;
        for (TeamBestOdds team : betDetail.teamBestOdds) {
            BetOdds odds = team.oddsByMarket.get(market);
            if (odds == null) {
                continue;
            }
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setTag(odds);
            String name = TextUtils.isEmpty(odds.name) ? team.teamName : odds.name;
            button.setText(outcomeLabel(name, odds, hasPoint));
            outcomeGroup.addView(button);
            if (pickButton == null && !TextUtils.isEmpty(pickName) && pickName.equals(odds.name)) {
                pickButton = button;
            }
        }
        if (pickButton != null) {
            outcomeGroup.check(pickButton.getId());
            selectedOdds = (BetOdds) pickButton.getTag();
        }

        if (aiOdds != null) {
            aiPickText.setVisibility(View.VISIBLE);
            aiPickText.setText(getString(R.string.bet_slip_ai_pick, outcomeLabel(aiOdds.name, aiOdds, hasPoint)));
            followAiCheck.setEnabled(true);
        } else {
            aiPickText.setVisibility(View.GONE);
            followAiCheck.setEnabled(false);
        }
        // With no outcome named, an AI game starts out following the AI's pick.
        boolean follow = aiOdds != null
                && (selectedOdds == null ? "AI".equalsIgnoreCase(gameType) : sameOutcome(selectedOdds, aiOdds));
        followAiCheck.setChecked(follow);
        updating = false;
        if (follow && selectedOdds == null) {
            selectAiOutcome();
        }
    }

    /** Checks the listed outcome that is the AI's pick, or takes the pick itself when unlisted. */
    public final void selectAiOutcome() {
        if (aiOdds == null) {
            return;
        }
        updating = true;
        outcomeGroup.clearCheck();
        selectedOdds = aiOdds;
        for (int i = 0; i < outcomeGroup.getChildCount(); i++) {
            View child = outcomeGroup.getChildAt(i);
            if (child.getTag() instanceof BetOdds && sameOutcome((BetOdds) child.getTag(), aiOdds)) {
                outcomeGroup.check(child.getId());
                selectedOdds = (BetOdds) child.getTag();
                break;
            }
        }
        updating = false;
    }

    public static boolean sameOutcome(BetOdds a, BetOdds b) {
        return a != null && b != null && a.name.equals(b.name) && a.point == b.point;
    }

    public static String outcomeLabel(String name, BetOdds odds, boolean hasPoint) {
        StringBuilder label = new StringBuilder(name);
        if (hasPoint && !TextUtils.isEmpty(odds.displayPoint)) {
            label.append(' ').append(odds.displayPoint);
        }
        if (TextUtils.isEmpty(odds.displayPrice)) {
            odds.formatPrice();
        }
        label.append("  @ ").append(odds.displayPrice);
        return label.toString();
    }

    public final void placeBet() {
        if (selectedOdds == null) {
            Toast.makeText(requireContext(), R.string.bet_slip_pick_outcome, Toast.LENGTH_SHORT).show();
            return;
        }
        int amount = 0;
        try {
            amount = Integer.parseInt(stakeEdit.getText().toString().trim());
        } catch (NumberFormatException ignored) {
            // An empty or non-numeric stake is refused below.
        }
        if (amount <= 0) {
            Toast.makeText(requireContext(), R.string.bet_slip_enter_stake, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            int strategy = followAiCheck.isChecked() ? 1 : 0;
            listener.onPlaceBet(marketKey, selectedOdds.name, selectedOdds.point, selectedOdds.price, amount, strategy);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss caused by recreating the activity is no close by the user.
        Activity activity = getActivity();
        if (listener != null && activity != null && !activity.isChangingConfigurations()) {
            listener.onClose();
        }
    }
}

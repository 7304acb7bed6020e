package com.bridevan.score.mine.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridevan.football.R;
import com.bridevan.score.web.YSWebviewActivity;

import core.AppConfig;

/**
 * Bottom sheet with four option entries, two underlined link texts and a close button. Option
 * choices are reported through AccountSheetListener.
 */
public class AccountBottomSheet extends BottomSheetDialogFragment {

    /**
     * onDismissed is reported only when no option was picked since the last dismissal, so a choice
     * never also counts as a plain dismissal.
     */
    public interface AccountSheetListener {
        public void onFirstOption();
        public void onSecondOption();
        public void onThirdOption();
        public void onFourthOption();

        public void onDismissed();
    }

    public TextView firstLinkText;
    public TextView secondLinkText;
    public RelativeLayout firstOptionRow;
    public RelativeLayout secondOptionRow;
    public RelativeLayout thirdOptionRow;
    public TextView fourthOptionText;

    public ImageView closeButton;

    public AccountSheetListener actionListener = null;

    /**
     * Option clicks set this before dismiss(), so a dismissal that follows does not also report
     * onDismissed.
     */
    public boolean actionTaken = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!actionTaken && actionListener != null) {
            actionListener.onDismissed();
        }
        // Cleared on every dismissal, so a choice made in one showing cannot suppress onDismissed
        // in a later one.
        actionTaken = false;
    }

    public void setActionListener(AccountSheetListener listener) {
        actionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View account_layout = inflater.inflate(R.layout.T, container,false);

        firstOptionRow = account_layout.findViewById(R.id.l0);
        secondOptionRow = account_layout.findViewById(R.id.c0);
        thirdOptionRow = account_layout.findViewById(R.id.b0);
        fourthOptionText = account_layout.findViewById(R.id.x3);
        firstLinkText = account_layout.findViewById(R.id.z4);
        secondLinkText = account_layout.findViewById(R.id.y2);
        closeButton = account_layout.findViewById(R.id.C);

        firstOptionRow.setOnClickListener(clickListener);
        secondOptionRow.setOnClickListener(clickListener);
        thirdOptionRow.setOnClickListener(clickListener);
        fourthOptionText.setOnClickListener(clickListener);
        firstLinkText.setOnClickListener(clickListener);
        secondLinkText.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // The underline spans the whole text taken from the layout; empty text gives a harmless
        // 0..0 span.
        SpannableString spannableContent = new SpannableString(fourthOptionText.getText());
        spannableContent.setSpan(new UnderlineSpan(), 0, spannableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        fourthOptionText.setText(spannableContent);

        spannableContent = new SpannableString(firstLinkText.getText());
        spannableContent.setSpan(new UnderlineSpan(), 0, spannableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        firstLinkText.setText(spannableContent);

        spannableContent = new SpannableString(secondLinkText.getText());
        spannableContent.setSpan(new UnderlineSpan(), 0, spannableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        secondLinkText.setText(spannableContent);

        return account_layout;
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close and the two link texts leave actionTaken alone, so a later dismissal still
            // reports onDismissed. The link texts open the web view without calling dismiss().
            if (v == closeButton) {
                // close
                dismiss();
            } else if (v == firstLinkText) {
                Intent detailIntent = new Intent(getContext(), YSWebviewActivity.class);
                detailIntent.putExtra("url", AppConfig.firstLinkUrl);
                startActivity(detailIntent);
            } else if (v == secondLinkText) {
                Intent detailIntent = new Intent(getContext(), YSWebviewActivity.class);
                detailIntent.putExtra("url", AppConfig.secondLinkUrl);
                startActivity(detailIntent);
            } else if (v == fourthOptionText) {
                // The flag is set before dismiss() and the listener is called after it; keep this order
                // for every option branch.
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onFourthOption();
                }
            } else if (v == firstOptionRow) {
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onFirstOption();
                }
            } else if (v == secondOptionRow) {
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onSecondOption();
                }
            } else if (v == thirdOptionRow) {
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onThirdOption();
                }
            }
        }
    };

}

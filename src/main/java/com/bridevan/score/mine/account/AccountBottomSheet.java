/*
 * Shows a bottom sheet of sign-in choices and two legal links, and reports the user's choice to
 * one registered listener. onCreateView inflates the layout, wires every control to the shared
 * clickListener and underlines the three text links. An option click sets actionTaken, dismisses
 * the sheet and then calls the matching listener method. onDismiss reports onDismissed only when
 * no option was chosen, so choosing an option suppresses it. Callbacks reach only a listener set
 * through setActionListener; with none set, clicks still dismiss the sheet.
 */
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

public class AccountBottomSheet extends BottomSheetDialogFragment {

    /**
     * Callbacks from the sheet: one per sign-in option, plus onDismissed for a close without a
     * choice.
     */
    public interface AccountSheetListener {
        public void onGoogleOption();
        public void onFacebookOption();
        public void onEmailOption();
        public void onOtherOption();

        public void onDismissed();
    }

    /**
     * All these view fields are null until onCreateView fills them; clickListener tells the
     * controls apart by comparing the clicked view to them by reference.
     */
    public TextView termsLinkText;
    public TextView privacyLinkText;
    public RelativeLayout googleOptionRow;
    public RelativeLayout facebookOptionRow;
    public RelativeLayout emailOptionRow;
    public TextView otherOptionText;

    public ImageView closeButton;

    /**
     * Null until setActionListener is called; every call site checks for null, so callbacks are
     * skipped while it is unset.
     */
    public AccountSheetListener actionListener = null;

    /**
     * Option clicks set this before dismiss(), so a dismissal that follows does not also report
     * onDismissed.
     */
    public boolean actionTaken = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a close without a chosen option, such as the close button, reaches onDismissed.
        if (!actionTaken && actionListener != null) {
            actionListener.onDismissed();
        }
        // Cleared after each dismissal so a later showing of the same fragment starts fresh;
        // otherwise a past option choice would silence onDismissed on the next close.
        actionTaken = false;
    }

    /**
     * Replaces any earlier listener; passing null turns all callbacks off.
     */
    public void setActionListener(AccountSheetListener listener) {
        actionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.T, container,false);

        googleOptionRow = view.findViewById(R.id.l0);
        facebookOptionRow = view.findViewById(R.id.c0);
        emailOptionRow = view.findViewById(R.id.b0);
        otherOptionText = view.findViewById(R.id.x3);
        termsLinkText = view.findViewById(R.id.z4);
        privacyLinkText = view.findViewById(R.id.y2);
        closeButton = view.findViewById(R.id.C);

        // All seven controls share one listener instance, which tells them apart by reference.
        googleOptionRow.setOnClickListener(clickListener);
        facebookOptionRow.setOnClickListener(clickListener);
        emailOptionRow.setOnClickListener(clickListener);
        otherOptionText.setOnClickListener(clickListener);
        termsLinkText.setOnClickListener(clickListener);
        privacyLinkText.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Wraps the label's current text in an underline span covering its whole length so it
        // reads as a link; the same three steps repeat for the terms and privacy texts.
        SpannableString spannableContent = new SpannableString(otherOptionText.getText());
        spannableContent.setSpan(new UnderlineSpan(), 0, spannableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        otherOptionText.setText(spannableContent);

        spannableContent = new SpannableString(termsLinkText.getText());
        spannableContent.setSpan(new UnderlineSpan(), 0, spannableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        termsLinkText.setText(spannableContent);

        spannableContent = new SpannableString(privacyLinkText.getText());
        spannableContent.setSpan(new UnderlineSpan(), 0, spannableContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        privacyLinkText.setText(spannableContent);

        return view;
    }

    /**
     * Held in a field so onCreateView can hand the same instance to every control; it reads the
     * view fields, so it only matches controls after onCreateView has set them.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close and the two link texts leave actionTaken alone, so a later dismissal still
            // reports onDismissed. The link texts open the web view without calling dismiss().
            if (v == closeButton) {
                // close
                dismiss();
            } else if (v == termsLinkText) {
                // The address goes under the "url" extra, the same key the privacy branch uses.
                Intent detailIntent = new Intent(getContext(), YSWebviewActivity.class);
                detailIntent.putExtra("url", AppConfig.termsUrl);
                startActivity(detailIntent);
            } else if (v == privacyLinkText) {
                Intent detailIntent = new Intent(getContext(), YSWebviewActivity.class);
                detailIntent.putExtra("url", AppConfig.privacyUrl);
                startActivity(detailIntent);
            } else if (v == otherOptionText) {
                // The flag is set before dismiss() and the listener is called after it; keep this order
                // for every option branch.
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onOtherOption();
                }
            } else if (v == googleOptionRow) {
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onGoogleOption();
                }
            } else if (v == facebookOptionRow) {
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onFacebookOption();
                }
            } else if (v == emailOptionRow) {
                actionTaken = true;
                dismiss();
                if (actionListener != null) {
                    actionListener.onEmailOption();
                }
            }
        }
    };

}

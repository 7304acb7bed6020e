package com.bridevan.score.mine.account;

import android.os.Bundle;

import com.bridevan.score.common.YSBaseActivity;

/**
 * Sign-in page. It shows AccountBottomSheet over an empty window and closes when the sheet is
 * dismissed without a choice. Signing in through an account server is not part of this app yet,
 * so the sign-in options are not handled.
 */
public class LoginActivity extends YSBaseActivity {
    private static final String SHEET_TAG = "account_sheet";

    private final AccountBottomSheet.AccountSheetListener sheetListener =
            new AccountBottomSheet.AccountSheetListener() {
                @Override
                public void onFirstOption() {
                    throw new UnsupportedOperationException("sign-in needs the account server, which is not available yet");
                }

                @Override
                public void onSecondOption() {
                    throw new UnsupportedOperationException("sign-in needs the account server, which is not available yet");
                }

                @Override
                public void onThirdOption() {
                    throw new UnsupportedOperationException("sign-in needs the account server, which is not available yet");
                }

                @Override
                public void onFourthOption() {
                    throw new UnsupportedOperationException("sign-in needs the account server, which is not available yet");
                }

                @Override
                public void onDismissed() {
                    // A sheet torn down by a configuration change is shown again by the new
                    // activity, so only a real dismissal closes the page.
                    if (!isChangingConfigurations()) {
                        finish();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountBottomSheet sheet =
                (AccountBottomSheet) getSupportFragmentManager().findFragmentByTag(SHEET_TAG);
        if (sheet == null) {
            sheet = new AccountBottomSheet();
            sheet.setActionListener(sheetListener);
            sheet.show(getSupportFragmentManager(), SHEET_TAG);
        } else {
            sheet.setActionListener(sheetListener);
        }
    }
}

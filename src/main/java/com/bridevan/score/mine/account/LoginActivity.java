package com.bridevan.score.mine.account;

import android.os.Bundle;

import org.json.JSONObject;

import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserSessionManager;

import app.link.SignedHttpClient;
import core.AppConfig;
import signin.SignInProvider;
import util.AppExecutors;
import util.Logger;

/**
 * Sign-in page. It shows AccountBottomSheet over an empty window and closes when the sheet is
 * dismissed without a choice. An option signs in with its provider, exchanges the identity for a
 * token at the server, logs the session in and closes.
 */
public class LoginActivity extends YSBaseActivity {
    private static final String SHEET_TAG = "account_sheet";

    private final AccountBottomSheet.AccountSheetListener sheetListener =
            new AccountBottomSheet.AccountSheetListener() {
                @Override
                public void onGoogleOption() {
                    signIn("google");
                }

                @Override
                public void onFacebookOption() {
                    signIn("facebook");
                }

                @Override
                public void onEmailOption() {
                    signIn("email");
                }

                @Override
                public void onOtherOption() {
                    signIn("other");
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

    private void signIn(String provider) {
        String identity = SignInProvider.identity(this, provider);
        AppExecutors.getInstance().networkIO.execute(() -> {
            String token = "";
            String message = "Sign-in failed";
            try {
                JSONObject reply = new JSONObject(SignedHttpClient.getInstance().post(
                        "https://s.api-host.example/api/user/login", null,
                        new JSONObject().put("provider", provider).put("identity", identity).toString()));
                JSONObject data = reply.optJSONObject("data");
                token = data == null ? "" : data.optString("token");
                message = reply.optString("message", message);
            } catch (Exception e) {
                Logger.log(e);
            }
            String userToken = token;
            String failure = message;
            runOnUiThread(() -> {
                if (userToken.isEmpty()) {
                    showToast(failure);
                } else {
                    UserSessionManager session = UserSessionManager.getInstance(this);
                    session.login(userToken);
                    session.refreshUser(null);
                    AppConfig.userInfoChanged = true;
                }
                finish();
            });
        });
    }
}

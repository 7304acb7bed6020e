/*
 * Shows the signed-in user's profile and lets the user change the nickname or avatar, or open the
 * upgrade screen or the store page. Avatar changes run as a chain: gallery pick and decode, then
 * scale and save to the single file at iconPath on the disk thread, then a system crop that
 * overwrites that file, then upload on the network thread, then a submit of the returned URL as
 * userIcon. Nickname edits go through a dialog and use the same submit. Background tasks post
 * their outcomes to the main-looper handler. A code-0 submit sets infoChanged, which finish turns
 * into RESULT_OK.
 */
package com.bridevan.score.mine.account;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserSessionManager;
import com.bridevan.score.mine.purchase.UpgradeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;

import config.AppConstants;
import app.link.SignedHttpClient;
import model.UserInfo;
import util.AppConfigManager;
import util.AppExecutors;
import util.Logger;

/**
 * 用户信息页
 */
public class UserInfoActivity extends YSBaseActivity {
    /**
     * What codes for the handler: msgFocus focuses the nickname field, msgError hides the loading
     * overlay and toasts msg.obj, and msgCrop starts the crop step.
     */
    public final int msgFocus = 1;
    public final int msgError = 2;
    public final int msgCrop = 3;
    /**
     * The one working file for the avatar: saveAvatarBitmap writes it, the crop app reads and
     * overwrites it, cropLauncher decodes it and uploadAvatar sends it.
     */
    public final String iconPath = AppConstants.CACHE_PATH + "userIcon.jpg";
    public RelativeLayout avatarLayout;
    public RelativeLayout nickLayout;
    public YSNetImageView avatarImage;
    public TextView nameText;
    public TextView descText;
    public LinearLayout extraLayout;
    public RelativeLayout vipLayout;
    public RelativeLayout rateLayout;
    public TextView extraLabel;
    public TextView extraValue;
    public RelativeLayout loadingLayout;
    public EditText nickEdit;
    /**
     * The last profile passed to showUserInfo, possibly null; the nickname dialog prefills from
     * it.
     */
    public UserInfo userInfo;
    /**
     * Set after any submit that the server answers with code 0; finish reports RESULT_OK only when
     * it is true.
     */
    public boolean infoChanged;
    /**
     * Set when leaving for the upgrade screen or the store, so that onResume refreshes the profile
     * once on return.
     */
    public boolean reloadOnResume = false;

    /**
     * Receives the gallery pick; a result other than RESULT_OK, such as a cancel, ends silently
     * with no toast.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Bitmap bitmap = null;
                    if (result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    try {
                        if (result.getData() != null) {
                            Uri uri = result.getData().getData();
                            if (uri != null) {
                                InputStream inputStream =
                                        getContentResolver().openInputStream(uri);
                                if (inputStream != null) {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    } finally {
                        // Reached on every path after an OK result: no data, no URI, a null
                        // stream, an undecodable image or an exception all end in the error toast,
                        // and only a decoded bitmap goes on to be saved.
                        if (bitmap == null) {
                            Message message = new Message();
                            message.what = msgError;
                            message.obj = "select picture failed";
                            handler.sendMessage(message);
                        } else {
                            saveAvatarBitmap(bitmap);
                        }
                    }
                }
            });

    /**
     * The crop app writes its output into iconPath, so the cropped image is read back from that
     * file rather than from the result intent.
     */
    public final ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Bitmap bitmap = null;
                    if (result.getResultCode() != RESULT_OK) {
                        return;
                    }
                    try {
                        InputStream inputStream = Files.newInputStream(new File(iconPath).toPath());
                        if (inputStream != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            avatarImage.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    } finally {
                        if (bitmap == null) {
                            Message message = new Message();
                            message.what = msgError;
                            message.obj = "cut picture failed";
                            handler.sendMessage(message);
                        } else {
                            // A decoded crop goes on to upload; a missing or unreadable file gives
                            // the "cut picture failed" toast instead.
                            uploadAvatar();
                        }
                    }
                }
            });

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity, so a tap on the loading overlay, which also uses this
            // listener, matches no branch and does nothing.
            if (v == avatarLayout) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                pickImageLauncher.launch(intent);
            } else if (v == nickLayout) {
                showNickDialog();
            } else if (v == vipLayout) {
                startActivity(new Intent(UserInfoActivity.this, UpgradeActivity.class));
                // The flag is set right after the other screen starts, so the next onResume, on
                // return, reloads the profile.
                reloadOnResume = true;
            } else if (v == rateLayout) {
                openAppStore();
                reloadOnResume = true;
            }
        }
    };

    /**
     * Bound to the main looper, so the messages posted from the disk and network threads are
     * handled on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgFocus:
                    nickEdit.requestFocus();
                    // showNickDialog assigns nickEdit before it posts this message, so the focus
                    // goes to the current dialog's field.
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nickEdit, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case msgError:
                    // Also carries success texts such as "Success", because this case only hides
                    // the overlay and shows msg.obj.
                    loadingLayout.setVisibility(View.INVISIBLE);
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                case msgCrop:
                    // saveAvatarBitmap posts msgCrop even when saving failed, so the file is
                    // checked here before cropping.
                    File cropFile = new File(iconPath);
                    if (!cropFile.exists()) {
                        showToast("copy picture failed");
                        return;
                    }
                    // A content URI from the app's FileProvider lets the crop app reach the cache
                    // file; read and write grants are both added because this one URI is the input
                    // and also the output.
                    Uri sourceUri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".fileprovider",
                            new File(iconPath));
                    // The extras ask for a square 1:1 crop scaled to 300 by 300 and written as
                    // JPEG to the output URI rather than returned as data.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(sourceUri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("scale", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra("output", sourceUri);
                    intent.putExtra("outputFormat", "JPEG");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        cropLauncher.launch(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("cut picture failed");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading so a later resume with no new trigger does not
        // fetch again; false skips the cached copy and only requests a refresh.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadUserInfo(false);
        }
    }

    private void initViews() {
        avatarLayout = findViewById(R.id.user_info_avatar_layout);
        nickLayout = findViewById(R.id.user_info_nick_layout);
        avatarImage = findViewById(R.id.user_info_avatar);
        nameText = findViewById(R.id.user_info_name);
        descText = findViewById(R.id.user_info_desc);
        extraLayout = findViewById(R.id.user_info_extra_layout);
        vipLayout = findViewById(R.id.user_info_vip_layout);
        rateLayout = findViewById(R.id.user_info_rate_layout);
        extraLabel = findViewById(R.id.user_info_extra_label);
        extraValue = findViewById(R.id.user_info_extra_value);
        loadingLayout = findViewById(R.id.loading_layout);

        avatarLayout.setOnClickListener(clickListener);
        nickLayout.setOnClickListener(clickListener);
        // The listener makes the overlay clickable, so the overlay consumes the taps it receives.
        loadingLayout.setOnClickListener(clickListener);
        vipLayout.setOnClickListener(clickListener);
        rateLayout.setOnClickListener(clickListener);

        // Reset before the first load so that only the submits made on this screen count toward
        // the result.
        infoChanged = false;
        loadUserInfo(true);
    }

    /**
     * Posts the payload to the user-info endpoint on the network thread; a null payload returns
     * before the overlay is shown.
     */
    public final void submitUserInfo(JSONObject payload) {
        if (payload == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                String message = null;
                // -1 means failure until a response with code 0 is parsed; an empty body or a
                // parse error keeps it.
                int resultCode = -1;
                try {
                    String responseJson = SignedHttpClient.getInstance().post(
                            "https://app-server.example/api/user/info",
                            null, payload.toString());
                    if (!TextUtils.isEmpty(responseJson)) {
                        JSONObject response = new JSONObject(responseJson);
                        resultCode = response.optInt("code", -1);
                        message = response.optString("message", "");
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    // Traced: {"code":0} shows "Success" and sets infoChanged;
                    // {"code":5,"message":"Too long"} shows "Too long"; {"code":5} or no response
                    // shows "Change failed". Every path sends msgError, which hides the overlay.
                    if (resultCode == 0) {
                        infoChanged = true;
                        message = "Success";
                    } else if (TextUtils.isEmpty(message)) {
                        message = "Change failed";
                    }
                    Message msg = new Message();
                    msg.what = msgError;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Uploads the file at iconPath on the network thread and takes the stored address from
     * data.file_url.
     */
    public final void uploadAvatar() {
        loadingLayout.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                String iconUrl = null;
                try {
                    String responseJson = SignedHttpClient.getInstance().uploadFile(
                            "https://app-server.example/api/upload",
                            null, iconPath);
                    if (!TextUtils.isEmpty(responseJson)) {
                        JSONObject response = new JSONObject(responseJson);
                        if (response.has("data")) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                iconUrl = data.optString("file_url", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    // An empty or absent file_url ends the chain with "Upload failed"; otherwise
                    // the URL is submitted as userIcon, which starts a second network task.
                    if (TextUtils.isEmpty(iconUrl)) {
                        Message msg = new Message();
                        msg.what = msgError;
                        msg.obj = "Upload failed";
                        handler.sendMessage(msg);
                    } else {
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("userIcon", iconUrl);
                            submitUserInfo(payload);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the disk thread; the finally block posts msgCrop whatever the outcome, and the
     * handler then checks the file.
     */
    public final void saveAvatarBitmap(final Bitmap bitmap) {
        AppExecutors.getInstance().diskIO.execute(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream fileOutputStream = new FileOutputStream(iconPath)) {
                    int newWidth = bitmap.getWidth();
                    int newHeight = bitmap.getHeight();
                    boolean needScale = false;
                    int maxSize = 1000;
                    // Each side is capped at 1000, with the aspect ratio kept by integer division:
                    // 4000x3000 becomes 1000x750 here and passes the next check, and 800x3000
                    // skips this step and becomes 266x1000 in the next.
                    if (newWidth > maxSize) {
                        newHeight = newHeight * maxSize / newWidth;
                        newWidth = maxSize;
                        needScale = true;
                    }
                    // Because this check runs after the width check, an image that is still too
                    // tall is reduced again: 3000x6000 becomes 1000x2000 and then 500x1000.
                    if (newHeight > maxSize) {
                        newWidth = newWidth * maxSize / newHeight;
                        newHeight = maxSize;
                        needScale = true;
                    }
                    Bitmap scaledBitmap = bitmap;
                    if (needScale) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        // The source is recycled once its scaled copy exists; without scaling,
                        // scaledBitmap is the source itself and is recycled after compressing.
                        bitmap.recycle();
                    }
                    // Compresses as JPEG at quality 100; the stream is flushed only when compress
                    // reports success, and try-with-resources closes it either way.
                    if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                    scaledBitmap.recycle();
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    handler.sendEmptyMessage(msgCrop);
                }
            }
        });
    }

    /**
     * With showCache true the cached user is drawn first; in both cases refreshUser gets
     * showUserInfo as its callback.
     */
    public final void loadUserInfo(boolean showCache) {
        UserSessionManager manager = UserSessionManager.getInstance(this);
        if (showCache) {
            showUserInfo(manager.getCurrentUser());
        }
        manager.refreshUser(this::showUserInfo);
    }

    /**
     * A null info clears userInfo but leaves the views as they were.
     */
    public final void showUserInfo(UserInfo info) {
        userInfo = info;
        if (info != null) {
            nameText.setText(info.nickname);
            avatarImage.loadImage(info.avatarUrl);
            descText.setText(info.desc);
            // The extra row shows only when a label is present; an empty label hides it with GONE,
            // so it takes no space.
            if (!TextUtils.isEmpty(info.extraLabel)) {
                extraLayout.setVisibility(View.VISIBLE);
                extraLabel.setText(info.extraLabel);
                extraValue.setText(info.extraValue);
            } else {
                extraLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new dialog on each call and points nickEdit at its field, placing the cursor after
     * any prefilled name.
     */
    public final void showNickDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick, null);
        nickEdit = dialogView.findViewById(R.id.edit_nick_input);
        if (userInfo != null) {
            nickEdit.setText(userInfo.nickname);
            nickEdit.setSelection(userInfo.nickname.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Nick").setView(dialogView)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is trimmed; an empty result closes the dialog without a
                        // submit, and a non-empty one is shown at once, before the server answers.
                        String nick = nickEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        nameText.setText(nick);
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("userName", nick);
                            submitUserInfo(payload);
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show(), so these calls must come after it;
        // setAllCaps(false) keeps the labels as written.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        // Posted 200 ms after show(), so the focus and the soft keyboard are requested once the
        // dialog is on screen; finish drops the message if it is still pending.
        handler.sendEmptyMessageDelayed(msgFocus, 200L);
    }

    /**
     * Takes the target from data.google_play_subscription_url in the app config; an empty config,
     * a parse error or a missing key falls back to a market: details link for this package.
     */
    public final void openAppStore() {
        String storeUrl = "";
        try {
            AppConfigManager configManager = AppConfigManager.getInstance(getApplicationContext());
            String configJson = configManager.getConfig();
            if (!TextUtils.isEmpty(configJson)) {
                JSONObject response = new JSONObject(configJson);
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    storeUrl = data.optString("google_play_subscription_url", "");
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        Uri uri = TextUtils.isEmpty(storeUrl)
                ? Uri.parse("market://details?id=" + getPackageName())
                : Uri.parse(storeUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limiting the intent to the Play Store package makes startActivity throw
            // ActivityNotFoundException when that app is absent, which leads to the web details
            // page for the same package.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so the caller receives it; removing pending
        // messages keeps a delayed msgFocus or crop step from running after the screen closes.
        if (infoChanged) {
            setResult(RESULT_OK);
        }
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }
}

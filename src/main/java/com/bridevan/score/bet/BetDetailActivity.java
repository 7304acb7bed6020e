/*
 * Shows one bet order, fetched by its order id, and lets the user share a picture of it for reward
 * points. onCreate reads the id and calls initViews, which binds the views and starts two
 * background requests: one for the bet details and one for the share offer. Each request ends by
 * posting a message to uiHandler, which fills the screen on the main thread. Tapping the share
 * panel captures a view into a fixed JPEG on disk, and the handler then opens a chooser through
 * shareLauncher. When the chooser returns, shareBet reports the share once, and a positive reward
 * is shown as a toast.
 */
package com.bridevan.score.bet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import app.link.SignedHttpClient;

import config.AppConstants;

import util.DensityUtils;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.UserSessionManager;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import util.AppExecutors;
import util.Logger;

import model.UserInfo;

import ui.Toaster;

/**
 * Bet 页面
 */
public class BetDetailActivity extends YSBaseActivity {

    // 基本信息
    private String orderId;

    private TextView eventNameText;
    private TextView eventDateText;
    private ImageView shareIcon;
    private TextView betTypeText;
    private TextView betTeamText;
    private TextView betAmountText;
    private TextView oddsText;
    private TextView winningsText;
    private TextView acceptTimeText;
    private TextView orderIdText;

    private TextView resultText;
    private ImageView statusIcon;
    private ImageView resultBackground;
    private LinearLayout payoutLayout;// 结果金额布局
    private TextView payoutAmountText;// 结算金额
    private TextView payoutLabel;

    // 分享页面
    private RelativeLayout shareLayout;// 分享页面
    private ImageView emptyImage;
    private ScrollView contentScroll;

    private TextView shareTitleText;
    private TextView sharePointsText;
    private YSNetImageView avatarImage;
    private TextView nicknameText;
    private TextView shareDateText;
    private String eventId;

    private RelativeLayout loadingLayout;

    /**
     * Set in onCreate. The disk write and the FileProvider lookup both use this path, so the file
     * that is shared is the one just written.
     */
    private String shareImagePath = "";// 保存图片路径

    /**
     * Null until the share info arrives; while it is null or empty, tapping the share panel does
     * nothing.
     */
    private String shareDescription;

    private boolean shareInFlight = false;

    /**
     * Registered in a field initializer so it exists before the activity starts, as the activity
     * result API requires. Any return from the chooser, including a cancel, reaches onShareResult.
     */
    private final ActivityResultLauncher<Intent> shareLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onShareResult);

    /**
     * Runs on the main looper, so every view change happens on the UI thread. The message codes
     * are 1 for bet details, 2 for share info, 3 for the reward toast and 5 to open the share
     * chooser.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingLayout.setVisibility(View.GONE);

                // A null object means the request failed or the response had no data object, and
                // only the empty image is shown.
                if (msg.obj == null) {
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    contentScroll.setVisibility(View.VISIBLE);

                    JSONObject data = (JSONObject) msg.obj;
                    // A missing eventId becomes "0", so once this runs the empty check on the
                    // match link no longer blocks it.
                    eventId = String.valueOf(data.optInt("eventId", 0));
                    eventNameText.setText(data.optString("eventName", ""));
                    eventDateText.setText(data.optString("eventStartDate", ""));
                    betTypeText.setText(data.optString("displayBetType", ""));
                    betTeamText.setText(data.optString("displayBetTeam", ""));

                    int myBet = data.optInt("myBet", 0);
                    betAmountText.setText(String.valueOf(myBet));

                    double oddsPrice = data.optDouble("oddsPrice", 0.0);
                    // With integer odds a price of 1.85 is shown as "2"; otherwise it is shown as
                    // "1.85".
                    String priceText = AppConstants.oddsFormat
                            .equals(AppConstants.integerOddsFormat)
                            ? String.format("%.0f", oddsPrice)
                            : String.format("%.2f", oddsPrice);
                    oddsText.setText(priceText);

                    int winnings = data.optInt("winnings", 0);
                    winningsText.setText(String.valueOf(winnings));
                    acceptTimeText.setText(data.optString("acceptTime", ""));
                    orderIdText.setText(data.optString("orderId", ""));
                    resultText.setText(data.optString("displayBetResult", ""));

                    String betResult = data.optString("betResult", "");

                    // An accepted bet is not yet settled. It gets the compact banner with no
                    // payout row, and the return skips the settlement styling below.
                    if ("accepted".equals(data.optString("betStatus", ""))) {
                        updateBannerLayout(false);
                        payoutLabel.setText(R.string.C);

                        resultText.setTextColor(Color.BLACK);
                        statusIcon.setImageResource(R.mipmap.b);
                        resultBackground.setImageResource(R.drawable.a);
                        return;
                    }

                    payoutLabel.setText("Payout");

                    resultText.setTextColor(Color.WHITE);
                    // Half wins count as wins, and the payout shown is the winnings value exactly
                    // as returned.
                    if ("win".equals(betResult) || "win_half".equals(betResult)) {
                        updateBannerLayout(true);

                        resultText.setTextColor(Color.WHITE);
                        statusIcon.setImageResource(R.mipmap.e);
                        resultBackground.setImageResource(R.mipmap.k);
                        payoutAmountText.setText(String.valueOf(winnings));
                    } else if ("lose".equals(betResult) || "lose_half".equals(betResult)) {
                        updateBannerLayout(true);

                        resultText.setTextColor(Color.WHITE);
                        statusIcon.setImageResource(R.mipmap.c);
                        resultBackground.setImageResource(R.mipmap.f);
                        // For a loss the amount shown is stake minus winnings; for example, myBet
                        // 100 and winnings 40 give 60.
                        payoutAmountText.setText(String.valueOf(myBet - winnings));
                    } else {
                        // Any other result string, including an empty one, gets the compact banner
                        // with no payout amount.
                        updateBannerLayout(false);

                        resultText.setTextColor(Color.WHITE);
                        statusIcon.setImageResource(R.mipmap.d);
                        resultBackground.setImageResource(R.drawable.b);
                    }
                }
            } else if (msg.what == 2) {
                if (msg.obj == null) {
                    return;
                }
                // The share panel stays hidden unless share info arrived, so a failed load leaves
                // no way to start a share.
                shareLayout.setVisibility(View.VISIBLE);

                try {
                    JSONObject data = (JSONObject) msg.obj;
                    shareTitleText.setText(data.optString("title", "Share & Earn Coins"));
                    // A point value of 20 shows as "+20"; the English locale keeps the digits
                    // ASCII.
                    sharePointsText.setText(String.format(Locale.ENGLISH, "+%d", data.optInt("point", 0)));
                    shareDescription = data.optString("description", "");
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else if (msg.what == 3) {
                int rewardPointNum = msg.arg1;
                // shareBet posts only positive counts, and this check also drops any negative
                // value.
                if (rewardPointNum < 0) {
                    return;
                }

                Toaster.show(BetDetailActivity.this, rewardPointNum, "Success");
            } else if (msg.what == 5) {
                // Sent by saveBitmap after the write attempt. The authority is the package name
                // plus ".fileprovider" and has to match a provider declared for the app.
                Uri uri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        new File(shareImagePath)
                );

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, shareDescription);
                    // These grants let the receiving app open the content URI without any storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Launched through shareLauncher rather than startActivity so that the return
                    // from the chooser triggers shareBet.
                    shareLauncher.launch(Intent.createChooser(intent, "Share to..."));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);

        // 获取参数
        orderId = getIntent().getStringExtra("orderId");
        // A missing extra becomes empty, so the detail URL ends at the trailing slash and the
        // share request body carries an empty betId.
        if (orderId == null) {
            orderId = "";
        }

        // The file name is fixed, so each capture overwrites the previous image. CACHE_PATH must end
        // with a path separator.
        shareImagePath = AppConstants.CACHE_PATH + "share.jpg";

        // 初始化界面
        initViews();
    }

    /**
     * The chooser's result code and data are not read, so backing out of the chooser reports a
     * share just as sending does.
     */
    private void onShareResult(ActivityResult result) {
        shareBet(orderId);
    }

    // 初始化控件
    private void initViews() {
        contentScroll = findViewById(R.id.n3);
        loadingLayout = findViewById(R.id.s1);
        emptyImage = findViewById(R.id.R1);
        // INVISIBLE rather than GONE keeps the scroll view laid out, so its width is available to
        // size the banner once data arrives.
        contentScroll.setVisibility(View.INVISIBLE);

        eventNameText = findViewById(R.id.f5);
        eventDateText = findViewById(R.id.g5);
        shareIcon = findViewById(R.id.A0);
        betTypeText = findViewById(R.id.U4);
        betTeamText = findViewById(R.id.R4);
        betAmountText = findViewById(R.id.l5);
        oddsText = findViewById(R.id.h5);
        payoutLabel = findViewById(R.id.N4);
        winningsText = findViewById(R.id.i5);
        acceptTimeText = findViewById(R.id.S4);
        orderIdText = findViewById(R.id.Q4);
        resultBackground = findViewById(R.id.S2);
        resultText = findViewById(R.id.A4);
        statusIcon = findViewById(R.id.C0);
        payoutLayout = findViewById(R.id.k);
        payoutAmountText = findViewById(R.id.B4);

        avatarImage = findViewById(R.id.s3);
        nicknameText = findViewById(R.id.G4);
        shareDateText = findViewById(R.id.H4);

        shareLayout = findViewById(R.id.u3);

        shareTitleText = findViewById(R.id.t3);
        sharePointsText = findViewById(R.id.V2);

        findViewById(R.id.m1)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // eventId stays null until the bet details arrive, so taps before then do
                        // nothing.
                        if (TextUtils.isEmpty(eventId)) {
                            return;
                        }
                        Intent intent = new Intent(BetDetailActivity.this, MatchDetailActivity.class);
                        intent.putExtra("id", eventId);
                        startActivity(intent);
                    }
                });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time is stamped into the panel just before capture, as an English
                // month abbreviation, day, year and 24-hour time.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy,HH:mm", Locale.ENGLISH);
                shareDateText.setText(formatter.format(new Date()));
                if (!TextUtils.isEmpty(shareDescription)) {
                    captureAndShare(shareDescription);
                }
            }
        });

        // With no signed-in user, the avatar and nickname stay blank.
        UserInfo userInfo = UserSessionManager.getInstance(getApplicationContext())
                .getCurrentUser();
        if (userInfo != null) {
            avatarImage.loadImage(userInfo.avatarUrl);
            nicknameText.setText(userInfo.nickname);
        }

        // 加载数据
        loadBetInfo(orderId);
        // Both requests run on the network executor in parallel, so messages 1 and 2 can arrive in
        // either order; each handler case touches only its own views.
        loadShareInfo();
    }

    // 加载信息
    private void loadBetInfo(final String orderId) {
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.service.example/api/bet/info/" + orderId;

                JSONObject data = null;
                try {
                    // A null or empty body leaves data null, and so does a parse error caught
                    // below.
                    String json = SignedHttpClient.getInstance().get(url, null);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject root = new JSONObject(json);
                        data = root.optJSONObject("data");
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // Posting from finally means the handler always gets a result, even if a
                    // request fails, so the spinner is hidden on success and on failure alike,
                    // with null on any failure.
                    Message message = new Message();
                    message.obj = data;
                    message.what = 1;

                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    // 加载分享
    private void loadShareInfo() {
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.service.example/api/bet/share/info";

                JSONObject data = null;
                try {
                    String json = SignedHttpClient.getInstance().get(url, null);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject root = new JSONObject(json);
                        data = root.optJSONObject("data");
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    Message message = new Message();
                    message.obj = data;
                    message.what = 2;

                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    // 分享bet
    private void shareBet(final String betId) {
        // The flag becomes true as the first share request starts, whatever its outcome. Later
        // calls then return here.
        if (shareInFlight) {
            return;
        }
        // Only one share attempt per screen
        shareInFlight = true;

        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 unless the response carries a data object with a rewardPointNum.
                int rewardPointNum = 0;
                try {
                    JSONObject body = new JSONObject();
                    body.put("betId", betId);

                    String json = SignedHttpClient.getInstance()
                            .post("https://api.service.example/api/bet/share", null, body.toString());
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject data = new JSONObject(json).optJSONObject("data");
                        if (data != null) {
                            rewardPointNum = data.optInt("rewardPointNum", 0);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // A failed request, a missing data object or a zero reward all count as no
                    // reward, and no toast is shown.
                    // 更新结果
                    if (rewardPointNum > 0) {
                        Message message = new Message();
                        message.arg1 = rewardPointNum;
                        message.what = 3;
                        uiHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * When isPayout is true, the banner is full width and its height keeps a 390:156 ratio to
     * contentScroll's width; for example, 1080 px gives 1080*156/390 = 432 px, with integer
     * division truncating. When false, it is a 60 dp strip with 15 dp margins on all sides. The
     * payout row is shown or hidden to match.
     */
    private void updateBannerLayout(boolean isPayout) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultBackground.getLayoutParams();
        if (isPayout) {
            if (payoutLayout.getVisibility() != View.VISIBLE) {
                payoutLayout.setVisibility(View.VISIBLE);
            }

            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = contentScroll.getWidth() * 156 / 390;
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            if (payoutLayout.getVisibility() != View.GONE) {
                payoutLayout.setVisibility(View.GONE);
            }

            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtils.dpToPx(getApplicationContext(), 60.0F);

            int margin = DensityUtils.dpToPx(getApplicationContext(), 15.0F);
            layoutParams.setMargins(margin, margin, margin, margin);
        }

        resultBackground.setLayoutParams(layoutParams);
    }

    // 截屏
    private void captureAndShare(String text) {
        try {
            View target = findViewById(R.id.p5);
            if (target != null) {
                // The share icon is hidden only for the draw call, so it stays out of the picture,
                // and it is restored right after.
                shareIcon.setVisibility(View.INVISIBLE);

                // The bitmap takes the view's current size. A view that has not been laid out has
                // size 0, which makes createBitmap throw; the catch below logs it and nothing is
                // shared.
                Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(bitmap);
                target.draw(canvas);

                shareIcon.setVisibility(View.VISIBLE);

                saveBitmap(bitmap);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Compression runs on the disk executor so the JPEG write stays off the main thread.
     */
    private void saveBitmap(Bitmap bitmap) {
        AppExecutors.getInstance().diskIO.execute(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream fos = new FileOutputStream(shareImagePath)) {
                    // Quality 100 writes the JPEG at maximum quality. The bitmap is recycled
                    // afterwards because nothing draws it again.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                    }
                    bitmap.recycle();
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // Code 5 is posted whether or not the write succeeded, so the chooser opens on
                    // whatever file is at shareImagePath.
                    uiHandler.sendEmptyMessage(5);
                }
            }
        });
    }
}

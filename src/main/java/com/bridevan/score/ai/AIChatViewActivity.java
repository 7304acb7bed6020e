/*
 * Shows an AI chat screen that can be tied to an event, team or league (the relation), or to no
 * relation at all. onCreate reads the intent extras, and initViews wires the views and starts up
 * to three background requests on the network executor: chat info, event info and favorite state.
 * Each request writes its results into this activity's fields and then posts a message to the
 * main-looper handler, which copies those fields into the views. Following and unfollowing go
 * through FavoriteManager with one shared callback, and a matching ChatRefreshEvent rebinds the
 * chat. finish() decides, from the incoming code, whether the caller gets a result.
 */
package com.bridevan.score.ai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.common.event.ChatRefreshEvent;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.UserSessionManager;
import com.bridevan.score.mine.purchase.UpgradeActivity;
import com.bridevan.score.team.TeamDetailActivity;

import http.RequestParams;

import util.DensityUtils;

import favorite.FavoriteManager;

import invite.InviteDialog;

import model.UserInfo;

import app.link.DeepLinkOpener;
import app.link.SignedHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import util.AppExecutors;
import util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AIChatViewActivity extends YSBaseActivity {

    public RelativeLayout rootLayout;
    public RelativeLayout loadingView;
    public TextView titleText;
    public RelativeLayout eventLayout;
    public TextView researchText;
    public YSNetImageView homeLogoView;
    public YSNetImageView awayLogoView;
    public TextView homeNameView;
    public TextView awayNameView;
    public TextView dateView;
    public TextView timeView;
    public TextView followButton;
    public RelativeLayout upgradeLayout;
    public ImageView upgradeIcon;
    public TextView upgradeText;
    public AIChatView chatView;

    /**
     * finish() only sets a result for 1 and 2; any other value, including the default 0, finishes
     * without one.
     */
    public int code = 0; //退出Activity时的返回码
    /**
     * An empty id means no chat is known yet; loadChatInfo may fill it, and it also serves as a
     * match key in onEvent.
     */
    public String chatId = "";
    public String relationType = "";
    public String relationId = "";
    public String chatTitle = "";

    /**
     * The first message to send once the chat is bound; bindChatView clears it after passing it
     * on, so a later rebind does not pass it again.
     */
    public String sendMessage = "";
    public String homeTeamName = "";
    public String awayTeamName = "";
    public String homeTeamLogo = "";
    public String awayTeamLogo = "";
    public String matchDate = "";
    public String matchTime = "";

    /**
     * Written by loadFavoriteState on a worker thread and by requestCallback; it decides both the
     * follow button's look and whether a tap adds or removes.
     */
    public boolean favorited = false;
    // What the last follow or unfollow request asked for.
    public boolean favoriteRequested = false;
    /**
     * Set after a relation detail screen is opened, so onResume re-reads the favorite state when
     * the user comes back.
     */
    public boolean pendingRefresh = false;
    /**
     * Only sent back by finish() when code is 2 and the chat has new messages.
     */
    public int jumpTarget = 0; //0未跳转,1跳到首页,2跳到签到

    /**
     * chatMessage and refreshMessage are handled the same way: both rebind the chat view.
     */
    public final int eventMessage = 1;
    public final int chatMessage = 2;
    public final int favoriteMessage = 3;
    public final int refreshMessage = 4;
    /**
     * Runs on the main thread, so the background requests can only touch views by posting one of
     * the message codes above.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A request that finishes after onDestroy finds its views released.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case eventMessage:
                    researchText.setText("Research based on this match");
                    homeLogoView.loadImage(homeTeamLogo, R.drawable.ic_team_placeholder);
                    awayLogoView.loadImage(awayTeamLogo, R.drawable.ic_team_placeholder);
                    homeNameView.setText(homeTeamName);
                    awayNameView.setText(awayTeamName);
                    dateView.setText(matchDate);
                    timeView.setText(matchTime);
                    break;

                case chatMessage:
                case refreshMessage:
                    bindChatView();
                    break;

                case favoriteMessage:
                    updateFollowButton();
                    break;

                default:
                    break;
            }
        }
    };
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == followButton) {
                // Records the state the request is meant to reach; for example, favorited true
                // gives false here and a remove call.
                favoriteRequested = !favorited;
                if (favorited) {
                    FavoriteManager.getInstance().removeFavorite(relationType, relationId, requestCallback);
                } else {
                    FavoriteManager.getInstance().addFavorite(relationType, relationId, requestCallback);
                }
            } else if (v == eventLayout) {
                Intent intent = new Intent(getApplicationContext(), MatchDetailActivity.class);
                intent.putExtra("id", relationId);
                startActivity(intent);
            }
        }
    };
    /**
     * Shows the upgrade area once a user is loaded. A member sees only the icon, 37dp for the
     * "Ultra" level and 25dp otherwise; a non-member sees only the text. Visibility and layout
     * params are changed only when they differ, so an unchanged state does not trigger a new
     * layout.
     */
    public final UserSessionManager.UserListener userListener = new UserSessionManager.UserListener() {
        @Override
        public void onUserLoaded(UserInfo userInfo) {
            if (userInfo != null) {
                upgradeLayout.setVisibility(View.VISIBLE);
                if (userInfo.isMember) {
                    upgradeLayout.setBackgroundResource(R.drawable.bg_upgrade_vip);
                    if (upgradeIcon.getVisibility() != View.VISIBLE) {
                        upgradeIcon.setVisibility(View.VISIBLE);
                    }
                    if (upgradeText.getVisibility() != View.GONE) {
                        upgradeText.setVisibility(View.GONE);
                    }
                    int iconSize;
                    if (userInfo.memberLevel.equals("Ultra")) {
                        upgradeIcon.setImageResource(R.drawable.ic_vip_ultra);
                        iconSize = DensityUtils.dpToPx(getApplicationContext(), 37);
                    } else {
                        upgradeIcon.setImageResource(R.drawable.ic_vip);
                        iconSize = DensityUtils.dpToPx(getApplicationContext(), 25);
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upgradeIcon.getLayoutParams();
                    if (params.width != iconSize) {
                        params.width = iconSize;
                        params.height = iconSize;
                        upgradeIcon.setLayoutParams(params);
                    }
                } else {
                    upgradeLayout.setBackgroundResource(R.drawable.bg_upgrade);
                    if (upgradeIcon.getVisibility() != View.GONE) {
                        upgradeIcon.setVisibility(View.GONE);
                    }
                    if (upgradeText.getVisibility() != View.VISIBLE) {
                        upgradeText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    /**
     * Registered in a field initializer, which runs before the activity starts, as the result API
     * requires. On RESULT_OK the user is reloaded so the upgrade area reflects the new membership.
     */
    public final ActivityResultLauncher<Intent> upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                UserSessionManager.getInstance(getApplicationContext()).refreshUser(userListener);
            }
        }
    });

    public final AIChatAdapter.ActionButtonClickListener chatActionListener = new AIChatAdapter.ActionButtonClickListener() {
        @Override
        public void onOpenRelation() {
            // Without a relation id there is no detail screen to open.
            if (TextUtils.isEmpty(relationId)) return;
            Intent intent;
            if ("team".equals(relationType)) {
                intent = new Intent(getApplicationContext(), TeamDetailActivity.class);
            } else if ("league".equals(relationType)) {
                intent = new Intent(getApplicationContext(), LeagueDetailActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), MatchDetailActivity.class);
            }
            intent.putExtra("id", relationId);
            startActivity(intent);
            // The follow state may change on the detail screen, so it is reloaded in onResume.
            pendingRefresh = true;
        }

        @Override
        public void onFollow(String relationType, String relationId) {
            if (favorited) {
                handler.sendEmptyMessage(refreshMessage);
            } else {
                favoriteRequested = true;
                FavoriteManager.getInstance().addFavorite(relationType, relationId, requestCallback);
            }
        }

        @Override
        public void onOpenLink(String url) {
            // The first two prefixes record a jump target and close the screen, and finish()
            // passes that target back. The invite prefix opens a dialog, and any other link goes
            // to DeepLinkOpener.
            if (url.startsWith("ofootball://main")) {
                jumpTarget = 1;
                finish();
            } else if (url.startsWith("ofootball://checkin")) {
                jumpTarget = 2;
                finish();
            } else if (url.startsWith("ofootball://add_inviter")) {
                InviteDialog inviteDialog = new InviteDialog(AIChatViewActivity.this, null);
                inviteDialog.show();
            } else {
                DeepLinkOpener.open(getApplicationContext(), url);
            }
        }
    };
    public final FavoriteManager.Callback requestCallback = new FavoriteManager.Callback() {
        @Override
        public void onResult(int code, String message) {
            if (code == 0) {
                // One callback serves both add and remove, so success sets the flag to what the
                // request asked for; two taps before the answer ask the same. A failed request
                // leaves the state unchanged and only shows the message.
                favorited = favoriteRequested;
                updateFollowButton();
                // Rebinds the chat so it can reflect the new follow state.
                handler.sendEmptyMessage(refreshMessage);
            } else {
                showToast(message);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_chat_view);

        // getString without a default gives null for a missing title or message; the later
        // TextUtils.isEmpty checks treat null the same as empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getInt("code", 0);
            chatId = bundle.getString("id", "");
            chatTitle = bundle.getString("title");
            relationType = bundle.getString("relationType", "");
            relationId = bundle.getString("relationId", "");
            sendMessage = bundle.getString("sendMessage");
        }

        initViews();
        // Paired with the unregister in onDestroy; the activity must not stay registered after it
        // is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are dropped here, and handleMessage also checks isDestroyed,
        // because worker threads can still post after this point.
        chatView.release();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ChatRefreshEvent chatRefreshEvent) {
        // Matches on the chat id, or else on both the relation id and the relation type; for
        // example, an event with chatId empty and relation "event"/"42" matches this screen when
        // its relationType is "event" and its relationId is "42".
        if ((!TextUtils.isEmpty(chatRefreshEvent.chatId) && chatRefreshEvent.chatId.equals(chatId))
                || (!TextUtils.isEmpty(chatRefreshEvent.relationId) && chatRefreshEvent.relationId.equals(relationId) && chatRefreshEvent.relationType.equals(relationType))) {
            handler.sendEmptyMessage(refreshMessage);
        }
    }

    @Override
    public void onPause() {
        chatView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatView.resume();
        // Cleared before reloading, so each return from a detail screen triggers one reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadFavoriteState(relationType, relationId);
        }
    }

    @Override
    public void finish() {
        // Code 1 returns OK only if the chat has any messages. Code 2 also needs a known chat id
        // and new messages, and adds the id and any jump target; in every other case no result is
        // set.
        if (code == 1) {
            if (chatView.hasMessages()) {
                Intent intent = new Intent();
                intent.putExtra("code", code);
                setResult(Activity.RESULT_OK, intent);
            }
        } else if (code == 2) {
            if (!TextUtils.isEmpty(chatId)) {
                if (chatView.hasNewMessages()) {
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    intent.putExtra("id", chatId);
                    if (jumpTarget > 0) {
                        intent.putExtra("JUMP_TO_MAIN_PAGE", jumpTarget);
                    }
                    setResult(Activity.RESULT_OK, intent);
                }
            }
        }

        super.finish();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(getColor(R.color.chat_background));
        loadingView = findViewById(R.id.loading_layout);
        titleText = findViewById(R.id.title_text);
        eventLayout = findViewById(R.id.event_layout);
        eventLayout.setOnClickListener(clickListener);
        researchText = findViewById(R.id.research_text);
        homeLogoView = findViewById(R.id.home_logo);
        awayLogoView = findViewById(R.id.away_logo);
        homeNameView = findViewById(R.id.home_name);
        awayNameView = findViewById(R.id.away_name);
        dateView = findViewById(R.id.date_text);
        timeView = findViewById(R.id.time_text);
        followButton = findViewById(R.id.follow_button);
        followButton.setOnClickListener(clickListener);
        upgradeLayout = findViewById(R.id.upgrade_layout);
        upgradeIcon = findViewById(R.id.upgrade_icon);
        upgradeText = findViewById(R.id.upgrade_text);
        chatView = findViewById(R.id.ai_chat_view);
        // Kept hidden until bindChatView has a chat to show.
        chatView.setVisibility(View.INVISIBLE);
        chatView.setActionButtonClickListener(chatActionListener);
        chatView.setParentLoadingView(loadingView);

        // With a relation, the title is drawn in the custom title text (hidden until bound), a tap
        // on it opens the relation, and the upgrade area is removed. Without one, the title bar is
        // used and the membership upgrade area is loaded instead.
        if (!TextUtils.isEmpty(relationId)) {
            titleText.setVisibility(View.INVISIBLE);
            findViewById(R.id.title_layout).setOnClickListener(v -> chatActionListener.onOpenRelation());
            upgradeLayout.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.GONE);
            upgradeLayout.setOnClickListener(v -> {
                Intent intent = new Intent(AIChatViewActivity.this, UpgradeActivity.class);
                upgradeLauncher.launch(intent);
            });
            UserSessionManager.getInstance(getApplicationContext()).refreshUser(userListener);
        }

        // The chat is fetched first only when its id or title is missing and a relation is known;
        // for example, an id with no title but relation "team"/"7" fetches, while no id and no
        // relation binds a new, empty chat right away.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(chatTitle)) {
            if (!TextUtils.isEmpty(relationType) && !TextUtils.isEmpty(relationId)) {
                loadChatInfo(relationType, relationId);
            } else {
                bindChatView();
            }
        } else {
            bindChatView();
        }
        // Both calls run in every case, and each checks its own preconditions.
        loadEventInfo(relationType, relationId);
        loadFavoriteState(relationType, relationId);
    }

    /**
     * 绑定聊天界面
     */
    public final void bindChatView() {
        // A missing title falls back to the assistant name; with a relation it goes into
        // titleText, otherwise into the base class's title bar.
        if (TextUtils.isEmpty(chatTitle)) {
            if (!TextUtils.isEmpty(relationId)) {
                titleText.setText(getString(R.string.ai_assistant));
                if (titleText.getVisibility() != View.VISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                }
            } else {
                titleBar.setTitle(getString(R.string.ai_assistant));
            }
        } else {
            if (!TextUtils.isEmpty(relationId)) {
                titleText.setText(chatTitle);
                if (titleText.getVisibility() != View.VISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                }
            } else {
                titleBar.setTitle(chatTitle);
            }
        }

        chatView.setVisibility(View.VISIBLE);
        chatView.bind(this, chatId, relationType, relationId, sendMessage);
        sendMessage = "";
    }

    /**
     * 获取聊天信息
     */
    public final void loadChatInfo(String relationType, String relationId) {
        // The finally block always posts chatMessage, so the chat is bound even when the request
        // fails, using whatever chatId and chatTitle hold at that point.
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = "https://api.scores.example/api/assistant/chat_info";
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("relation_type", relationType);
                    requestParams.put("relation_id", relationId);

                    String response = SignedHttpClient.getInstance().get(url, requestParams);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jData = jsonObject.optJSONObject("data");
                        if (jData != null) {
                            // A missing key yields an empty string, which bindChatView then treats
                            // as no title.
                            chatId = jData.optString("chatId", "");
                            chatTitle = jData.optString("chatName", "");
                        }
                    }
                } catch (Exception exception) {
                    Logger.error(exception);
                } finally {
                    handler.sendEmptyMessage(chatMessage);
                }

            }
        });
    }

    /**
     * 获取赛事信息
     */
    public final void loadEventInfo(String relationType, String relationId) {
        // Only "event" relations have a match card; for any other type the card is hidden and
        // nothing is fetched.
        if (!TextUtils.isEmpty(relationId) && "event".equals(relationType)) {
            eventLayout.setVisibility(View.VISIBLE);
        } else {
            eventLayout.setVisibility(View.GONE);
            return;
        }

        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = "https://api.scores.example/api/event/simple/" + relationId;

                    String response = SignedHttpClient.getInstance().get(url, null);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {
                            JSONObject jData = jsonObject.optJSONObject("data");
                            if (jData != null) {
                                homeTeamName = jData.optString("homeTeamName", "");
                                awayTeamName = jData.optString("awayTeamName", "");
                                homeTeamLogo = jData.optString("homeTeamLogo", "");
                                awayTeamLogo = jData.optString("awayTeamLogo", "");

                                // The timestamp is read as seconds and multiplied to milliseconds,
                                // so 1,000 becomes 1,000,000. SimpleDateFormat formats in the
                                // device's default time zone. A missing or zero value leaves the
                                // date and time fields as they were.
                                long timestamp = jData.optLong("startTimestamp", 0L);
                                if (timestamp > 0L) {
                                    Date date = new Date(timestamp * 1000L);
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                    matchDate = simpleDateFormat.format(date);
                                    matchTime = simpleTimeFormat.format(date);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    // Posted on failure as well, so the card still gets its caption and shows
                    // whatever names and logos were set.
                    handler.sendEmptyMessage(eventMessage);
                }

            }
        });
    }

    /**
     * 获取是否已收藏信息
     */
    public final void loadFavoriteState(String relationType, String relationId) {
        // When either id is empty, no request is made and no message is posted, so
        // updateFollowButton does not run from here.
        if (!TextUtils.isEmpty(relationType) && !TextUtils.isEmpty(relationId)) {
            AppExecutors.getInstance().networkIO.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String url = "https://api.scores.example/api/user/favorites/" + relationType + "/" + relationId;

                        String response = SignedHttpClient.getInstance().get(url, null);
                        String followRelationId = "";
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jData = jsonObject.optJSONObject("data");
                            if (jData != null) {
                                followRelationId = jData.optString("itemId", "");
                            }
                        }
                        // The item counts as followed only when the returned itemId equals this
                        // relation id; an empty response gives false, while an exception before
                        // this line leaves the flag unchanged.
                        favorited = followRelationId.equals(relationId);
                    } catch (Exception exception) {
                        Logger.error(exception);
                    } finally {
                        handler.sendEmptyMessage(favoriteMessage);
                    }

                }
            });
        }
    }

    /**
     * 更新“关注”按钮
     */
    public final void updateFollowButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is nothing
        // to follow.
        if (!TextUtils.isEmpty(relationType) && !TextUtils.isEmpty(relationId)) {
            followButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.INVISIBLE);
            return;
        }

        if (favorited) {
            followButton.setText(R.string.followed);
            followButton.setTextColor(getColor(R.color.followed_text));
            followButton.setBackgroundResource(R.drawable.bg_followed);
        } else {
            followButton.setText(R.string.follow);
            followButton.setTextColor(getColor(R.color.follow_text));
            followButton.setBackgroundResource(R.drawable.bg_follow);
        }
    }

    /**
     * Sets the bottom padding to the larger of the navigation bar height and the bottom inset; for
     * example, 48 and 0 give 48. The top and side padding are left unchanged.
     */
    @Override
    public void onInsetsApplied() {
        super.onInsetsApplied();
        if (shouldApplyContentPadding()) {
            rootLayout.setPadding(
                    rootLayout.getPaddingLeft(),
                    rootLayout.getPaddingTop(),
                    rootLayout.getPaddingRight(),
                    Math.max(navigationBarHeight, bottomInset)
            );
        }
    }
}

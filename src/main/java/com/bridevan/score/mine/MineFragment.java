/*
 * Builds the account page as a single RecyclerView list: a user card row, a check-in row,
 * server-supplied task rows and one trailing footer row. Network work for the task list and the
 * wallet balance runs on a background executor and hands results to a main-looper Handler through
 * message codes 1 (balance), 2 (task rows) and 3 (gift entry), so the shared items list and the
 * views change on the main thread. The header holders publish their views into fragment fields so
 * the handler can update the balance and gift text without rebinding the list. onViewCreated calls
 * setUpContent, which seeds the rows and starts the first loads. Later, onResume and
 * swipe-to-refresh choose between a full refresh and a balance-only reload based on language, day
 * change and pending flags.
 */
package com.bridevan.score.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.bet.WalletBetsActivity;
import com.bridevan.score.bet.WalletBillsActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.account.UserInfoActivity;
import com.bridevan.score.mine.favorite.FavoriteActivity;
import com.bridevan.score.mine.purchase.UpgradeActivity;
import com.bridevan.score.settings.SettingsActivity;

import app.link.DeepLinkOpener;
import app.link.SignedHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import main.MainActivityHost;

import org.json.JSONArray;
import org.json.JSONObject;

import core.AppConfig;
import util.AppConfigManager;
import util.AppExecutors;
import util.Logger;
import common.TaskRepository;

import model.TaskItem;
import model.UserInfo;

import base.BaseFragment;

import invite.InviteDialog;

import config.AppConstants;

import util.DensityUtils;

public class MineFragment extends BaseFragment {

    /**
     * One row of the list. type is one of the viewType constants and selects the holder in
     * onCreateViewHolder. task is set only on the rows that fetchTasks builds and stays null on
     * header, check-in and footer rows.
     */
    public static class ListItem {
        public int type;
        public String title;

        public int amount;
        public TaskItem task = null;


        public ListItem(int type, String title, int amount) {
            this.type = type;
            this.title = title;
            this.amount = amount;
        }
    }

    /**
     * These view type codes are returned by getItemViewType. viewTypeFooter has no branch of its
     * own in onCreateViewHolder, so footer rows get the placeholder layout, like any other unknown
     * code.
     */
    private final int viewTypeHeader = 2;
    private final int viewTypeFooter = 3;
    private final int viewTypeCheckIn = 5;
    private final int viewTypeTask = 6;

    /**
     * headerItems holds the user card and check-in rows, built once in setUpContent. items is what
     * the adapter shows, and every rebuild lays it out as headerItems, then tasks, then a single
     * footer row.
     */
    private final ArrayList<ListItem> headerItems = new ArrayList<>();
    private final ArrayList<ListItem> items = new ArrayList<>();

    /**
     * These two fields feed the day-change check in onResume. The pattern gives an eight-digit day
     * stamp, so two stamps are equal exactly when both times fall on the same calendar day in the
     * default time zone. Locale.ENGLISH keeps the digits Latin whatever the device language.
     */
    private long lastRefreshMillis = 0;
    private String lastDate;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in the constructor on the main looper, so messages sent from executor threads are
     * handled on the UI thread.
     */
    public Handler handler;

    /**
     * userInfo is null when logged out or not yet loaded. balance is the last known wallet value;
     * fetchBalance writes it from a network thread and the handler reads it.
     */
    private UserInfo userInfo = null;
    private int balance = 0;
    private String giftTitle = "";
    private String giftLink = "";
    /**
     * These three stay null until UserHeaderHolder is first constructed, which is why message 1
     * and message 3 check them before use.
     */
    private TextView balanceView;
    private ViewGroup giftContainer;
    private TextView giftTitleView;

    /**
     * Set by CheckInHolder, so it stays null until the check-in row is first created; refresh
     * checks it before reloading records. lastLocale is the language seen at the last setup or
     * resume.
     */
    private CheckInView checkInView;
    private String lastLocale;

    /**
     * Keeps task fetches from overlapping. fetchTasks sets it, and it is cleared on the executor
     * thread in that fetch's finally block.
     */
    private boolean loadingTasks = false;

    /**
     * The adapter holds no copy of the rows and reads items directly. Any change to items must
     * therefore be followed by notifyDataSetChanged on the main thread.
     */
    public class MineAdapter extends RecyclerView.Adapter {

        public class PlaceholderHolder extends RecyclerView.ViewHolder {

            public PlaceholderHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return MineFragment.this.items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return MineFragment.this.items.size();
        }

        public class UserHeaderHolder extends RecyclerView.ViewHolder {

            private final YSNetImageView avatarView;
            private final TextView nameText;
            private final TextView loginButton;
            private final RelativeLayout vipCard;
            private final ImageView vipIcon;
            private final TextView vipLabel;
            private final TextView balanceText;
            private final LinearLayout giftLayout;
            private final TextView giftTitleText;

            private final float ultraIconSize;
            private final float vipIconSize;

            /**
             * dpToPx needs the fragment context, so a holder built before the fragment is attached
             * would have no context to measure with.
             */
            public UserHeaderHolder(View itemView) {
                super(itemView);

                // dp sizes are converted once per holder. ultraIconSize is the icon size for the
                // "Ultra" level, and vipIconSize for every other member level.
                ultraIconSize = DensityUtils.dpToPx(MineFragment.this.context, 37);
                vipIconSize = DensityUtils.dpToPx(MineFragment.this.context, 25);

                avatarView = itemView.findViewById(R.id.N5);
                nameText = itemView.findViewById(R.id.X5);
                loginButton = itemView.findViewById(R.id.t1);
                RelativeLayout billsLayout = itemView.findViewById(R.id.n1);
                vipCard = itemView.findViewById(R.id.E1);
                vipIcon = itemView.findViewById(R.id.C1);
                vipLabel = itemView.findViewById(R.id.D1);
                balanceText = itemView.findViewById(R.id.P4);
                giftLayout = itemView.findViewById(R.id.b);
                giftTitleText = itemView.findViewById(R.id.a);

                // The balance text and gift views are shared with the fragment so handler messages
                // 1 and 3 can update the bound header in place. They always point at the most
                // recently created header holder.
                MineFragment.this.balanceView = balanceText;
                MineFragment.this.giftContainer = giftLayout;
                MineFragment.this.giftTitleView = giftTitleText;

                loginButton.setOnClickListener(v -> {
                    Intent intent = new Intent(MineFragment.this.context, LoginActivity.class);
                    MineFragment.this.context.startActivity(intent);
                });

                // Logged-out users go to login. Logged-in users open user info through the result
                // launcher, so a successful edit reloads the user.
                avatarView.setOnClickListener(v -> {
                    if (!AppConfig.isLoggedIn) {
                        Intent intent = new Intent(MineFragment.this.context, LoginActivity.class);
                        MineFragment.this.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(MineFragment.this.context,
                                UserInfoActivity.class);
                        // Only the user-info page goes through userInfoLauncher; a RESULT_OK return
                        // reloads the user.
                        MineFragment.this.userInfoLauncher.launch(intent);
                    }
                });

                billsLayout.setOnClickListener(v -> {
                    startPageIfLoggedIn(WalletBillsActivity.class);
                });

                // The tap does nothing while giftLink is empty, for example before taskCallback
                // has run or when the response had no gift object.
                MineFragment.this.giftContainer.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(MineFragment.this.giftLink)) {
                        DeepLinkOpener.open(MineFragment.this.getActivity(), MineFragment.this.giftLink);
                    }
                });

                vipCard.setOnClickListener(v -> {
                    MineFragment.this.openUpgradeOrLogin();
                });

                // Favorites and bets go through the login gate in startPageIfLoggedIn; settings
                // opens whether or not the user is logged in.
                itemView.findViewById(R.id.q1).setOnClickListener(v -> {
                    startPageIfLoggedIn(FavoriteActivity.class);
                });

                itemView.findViewById(R.id.p1).setOnClickListener(v -> {
                    startPageIfLoggedIn(WalletBetsActivity.class);
                });

                itemView.findViewById(R.id.r3).setOnClickListener(v -> {
                    MineFragment.this.startActivity(new Intent(MineFragment.this.getActivity(), SettingsActivity.class));
                });
            }

            /**
             * Fills the card from userInfo, balance and giftTitle each time the header binds.
             * Visibility is only written when it differs, so repeated binds leave unchanged views
             * alone. With no user, the card shows the default avatar and name and is treated as
             * non-member.
             */
            public void bindUserHeader() {
                boolean isMember;
                if (MineFragment.this.userInfo != null) {
                    if (TextUtils.isEmpty(MineFragment.this.userInfo.avatarUrl)) {
                        avatarView.setImageResource(R.drawable.i);
                    } else {
                        avatarView.loadImage(MineFragment.this.userInfo.avatarUrl,
                                R.drawable.i);
                    }
                    nameText.setText(MineFragment.this.userInfo.nickname);

                    isMember = MineFragment.this.userInfo.isMember;
                    if (MineFragment.this.userInfo.isMember) {
                        vipLabel.setText(MineFragment.this.userInfo.memberLevel);
                    } else {
                        vipLabel.setText(R.string.E);
                    }
                } else {
                    avatarView.setImageResource(R.drawable.i);
                    nameText.setText(MineFragment.this.getString(R.string.F));

                    vipLabel.setText(R.string.E);

                    isMember = false;
                }

                balanceText.setText(String.valueOf(MineFragment.this.balance));

                // The gift entry is hidden with INVISIBLE rather than GONE, so it keeps its space
                // in the layout and the card does not shift when the title arrives.
                if (TextUtils.isEmpty(MineFragment.this.giftTitle)) {
                    if (giftLayout.getVisibility() != View.INVISIBLE) {
                        giftLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    giftTitleText.setText(MineFragment.this.giftTitle);
                    if (giftLayout.getVisibility() != View.VISIBLE) {
                        giftLayout.setVisibility(View.VISIBLE);
                    }
                }

                // isMember can only be true when userInfo was non-null above, so userInfo is
                // present in this branch.
                if (isMember) {
                    vipCard.setBackgroundResource(R.drawable.Q);
                    if (vipIcon.getVisibility() != View.VISIBLE) {
                        vipIcon.setVisibility(View.VISIBLE);
                    }
                    if (vipLabel.getVisibility() != View.GONE) {
                        vipLabel.setVisibility(View.GONE);
                    }

                    float vipSize;
                    // Only the exact level string "Ultra" selects the larger 37dp icon; every
                    // other member level gets the 25dp size.
                    if (MineFragment.this.userInfo.memberLevel.equals("Ultra")) {
                        vipIcon.setImageResource(R.drawable.r);
                        vipSize = ultraIconSize;
                    } else {
                        vipIcon.setImageResource(R.drawable.q);
                        vipSize = vipIconSize;
                    }

                    // Layout params are replaced only when the current width differs from the
                    // chosen size. This lets the same recycled icon switch between the two sizes
                    // when the level changes.
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) vipIcon.getLayoutParams();
                    if (layoutParams.width != vipSize) {
                        layoutParams.width = layoutParams.height = (int) vipSize;
                        vipIcon.setLayoutParams(layoutParams);
                    }

                } else {
                    vipCard.setBackgroundResource(R.drawable.R);
                    if (vipIcon.getVisibility() != View.GONE) {
                        vipIcon.setVisibility(View.GONE);
                    }
                    if (vipLabel.getVisibility() != View.VISIBLE) {
                        vipLabel.setVisibility(View.VISIBLE);
                    }
                }

                // Whether the login button shows depends only on AppConfig.isLoggedIn, not on
                // whether userInfo has loaded yet.
                if (AppConfig.isLoggedIn) {
                    if (loginButton.getVisibility() != View.GONE) {
                        loginButton.setVisibility(View.GONE);
                    }
                } else {
                    if (loginButton.getVisibility() != View.VISIBLE) {
                        loginButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * The item view is the CheckInView itself, created in code in onCreateViewHolder rather
         * than inflated. The constructor publishes it to the fragment and wires checkInListener,
         * so a successful check-in reloads the balance and a history tap goes to upgrade or login.
         */
        public class CheckInHolder extends RecyclerView.ViewHolder {

            public CheckInHolder(View itemView) {
                super(itemView);
                MineFragment.this.checkInView = ((CheckInView) itemView);
                MineFragment.this.checkInView.setCheckInViewListener(MineFragment.this.checkInListener);
            }

            /**
             * Logged-out users and non-members both pass false.
             */
            public void bindCheckIn() {
                boolean isMember = MineFragment.this.userInfo != null && MineFragment.this.userInfo.isMember;
                MineFragment.this.checkInView.setUserIsMember(isMember);
            }
        }

        /**
         * buttonLink lives in the holder and is overwritten on each bind, because recycled holders
         * move between task rows.
         */
        public class TaskHolder extends RecyclerView.ViewHolder {

            private final TextView titleText;
            private final TextView descriptionText;
            private final TextView rewardText;
            private final AppCompatButton actionButton;

            private String buttonLink = "";

            public TaskHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.D5);
                descriptionText = itemView.findViewById(R.id.V);
                rewardText = itemView.findViewById(R.id.h);
                actionButton = itemView.findViewById(R.id.u);

                // A tap anywhere on the row is forwarded to the button, but only while the button
                // is enabled, so rows for finished tasks do nothing.
                itemView.setOnClickListener(v -> {
                    if (actionButton.isEnabled()) {
                        actionButton.callOnClick();
                    }
                });
                // Logged-out users are sent to login first, and an empty link does nothing. A
                // main-page link asks the host to open its main page, but only when the activity
                // implements MainActivityHost. An inviter link opens InviteDialog, whose listener
                // reloads tasks and balance. Any other link goes to DeepLinkOpener.
                actionButton.setOnClickListener(v -> {
                    if (!AppConfig.isLoggedIn) {
                        Intent intent = new Intent(MineFragment.this.context, LoginActivity.class);
                        MineFragment.this.context.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(buttonLink)) {
                            if (buttonLink.startsWith("ofootball://main")) {
                                if (MineFragment.this.host != null) {
                                    MineFragment.this.host.openMainPage();
                                }
                            } else if (buttonLink.startsWith("ofootball://add_inviter")) {
                                InviteDialog dialog = new InviteDialog(MineFragment.this.requireActivity(),
                                        MineFragment.this.inviteListener);
                                dialog.show();
                            } else {
                                DeepLinkOpener.open(MineFragment.this.context, buttonLink);
                            }
                        }
                    }
                });
            }

            /**
             * Only rows built by fetchTasks carry a task; for any other row the views are left as
             * they are.
             */
            public void bindTask(int position) {
                TaskItem task = MineFragment.this.items.get(position).task;
                if (task == null) {
                    return;
                }

                buttonLink = task.buttonLink;

                titleText.setText(task.title);
                descriptionText.setText(task.description);
                rewardText.setText(task.amountText);

                actionButton.setText(task.buttonLabel);
                // isDone 0 means the task is still open. Any other value, such as 1, disables the
                // button and, through the row click check, the whole row.
                actionButton.setEnabled(task.isDone == 0);
            }
        }

        /**
         * Each type code gets the holder that onBindViewHolder later casts to. Footer and unknown
         * codes share the placeholder layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == viewTypeHeader) {
                View container = LayoutInflater.from(MineFragment.this.getActivity()).inflate(
                        R.layout.E1, parent, false);
                viewHolder = new UserHeaderHolder(container);
            } else if (viewType == viewTypeCheckIn) {
                viewHolder = new CheckInHolder(new CheckInView(MineFragment.this.getActivity()));
            } else if (viewType == viewTypeTask) {
                View container = LayoutInflater.from(MineFragment.this.getActivity()).inflate(
                        R.layout.a2, parent, false);
                viewHolder = new TaskHolder(container);
            } else {
                View container = LayoutInflater.from(MineFragment.this.getActivity()).inflate(
                        R.layout.C1, parent, false);
                viewHolder = new PlaceholderHolder(container);
            }

            return viewHolder;
        }

        /**
         * Footer and placeholder rows need no binding. The casts rely on onCreateViewHolder having
         * produced the matching holder for each type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int type = getItemViewType(position);
            if (type == viewTypeHeader) {
                ((MineAdapter.UserHeaderHolder) holder).bindUserHeader();
            } else if (type == viewTypeCheckIn) {
                ((MineAdapter.CheckInHolder) holder).bindCheckIn();
            } else if (type == viewTypeTask) {
                ((MineAdapter.TaskHolder) holder).bindTask(position);
            }
        }
    }

    /**
     * Once an inviter is added, tasks and balance are both fetched again so the task rows and the
     * wallet match the server.
     */
    private final InviteDialog.InviteDialogListener inviteListener = new InviteDialog.InviteDialogListener() {
        @Override
        public void onInviterAdded() {
            fetchTasks();
            fetchBalance();
        }
    };

    private MineAdapter adapter;

    /**
     * Binding the handler to the main looper means the UI thread handles the messages no matter
     * which thread sends them.
     */
    public MineFragment() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Redraws only the balance text of the bound header, without rebinding the list.
                if (msg.what == 1) { // balance update
                    if (MineFragment.this.balanceView != null) {
                        MineFragment.this.balanceView.setText(String.valueOf(MineFragment.this.balance));
                    }
                } else if (msg.what == 2) { // task refresh finish
                    // An empty or failed response keeps the current rows. They change here, where
                    // the list reads them.
                    ArrayList<ListItem> tasks = (ArrayList<ListItem>) msg.obj;
                    if (!tasks.isEmpty()) {
                        MineFragment.this.items.clear();
                        MineFragment.this.items.addAll(MineFragment.this.headerItems);
                        MineFragment.this.items.addAll(tasks);
                        MineFragment.this.items.add(new ListItem(viewTypeFooter, "", 0));
                    }
                    // The spinner stops and the list rebinds even when the old rows were kept.
                    MineFragment.this.refreshLayout.setRefreshing(false);
                    MineFragment.this.adapter.notifyDataSetChanged();
                } else if (msg.what == 3) { // gift info update
                    // Mirrors the gift logic of bindUserHeader for a header that is already bound.
                    // Before any header exists, the values wait in the fields until the first
                    // bind.
                    if (MineFragment.this.giftContainer != null &
                            MineFragment.this.giftTitleView != null) {

                        if (TextUtils.isEmpty(MineFragment.this.giftTitle)) {
                            if (MineFragment.this.giftContainer.getVisibility() != View.INVISIBLE) {
                                MineFragment.this.giftContainer.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            MineFragment.this.giftTitleView.setText(MineFragment.this.giftTitle);
                            if (MineFragment.this.giftContainer.getVisibility() != View.VISIBLE) {
                                MineFragment.this.giftContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        };
    }


    /**
     * Runs from onViewCreated. headerItems are built only once, and items are seeded and the first
     * loads started only when items is empty. When the view is recreated on the same fragment
     * instance, the existing rows are kept and nothing is refetched. A new adapter is still
     * attached each time because the RecyclerView is new.
     */
    private void setUpContent() {
        this.lastRefreshMillis = System.currentTimeMillis();
        this.lastDate = this.dateFormat.format(new Date());

        if (this.headerItems.isEmpty()) {
            this.headerItems.add(new ListItem(viewTypeHeader, "", 0));
            this.headerItems.add(new ListItem(viewTypeCheckIn, "", 0));
        }

        if (this.items.isEmpty()) {
            this.items.addAll(this.headerItems);
            this.items.add(new ListItem(viewTypeFooter, "", 0));

            // The first load fetches the task rows and, through TaskRepository, the gift entry.
            fetchTasks();
            TaskRepository.getInstance().load(this.taskCallback);
        }

        this.lastLocale = AppConstants.language;

        // The stored user and the balance that fetchBalance last saved are shown at once.
        // refreshUser then replaces the user through userChangeListener.
        if (AppConfig.isLoggedIn) {
            this.userInfo = UserSessionManager.getInstance(this.context).getCurrentUser();

            UserSessionManager.getInstance(this.context).refreshUser(
                    this.userChangeListener);

            this.balance = AppConfigManager.getInstance(this.context).getBalance();
        }

        this.adapter = new MineAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Reads the gift title and link from the task JSON, then sends message 3 to update the header.
     * A missing gift object clears both, so message 3 hides the entry. A null JSON keeps the
     * previous values and sends nothing.
     */
    private final TaskRepository.TaskCallback taskCallback = new TaskRepository.TaskCallback() {
        @Override
        public void onLoaded(JSONObject taskJson) {
            if (taskJson != null) {
                try {
                    JSONObject giftObj = taskJson.optJSONObject("gift_mall");
                    if (giftObj != null) {
                        MineFragment.this.giftTitle = giftObj.optString("title", "");
                        MineFragment.this.giftLink = giftObj.optString("link", "");
                    } else {
                        MineFragment.this.giftTitle = "";
                        MineFragment.this.giftLink = "";
                    }
                    MineFragment.this.handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    };

    // Loads the task list in the background; the list is only replaced when tasks were received.
    private void fetchTasks() {
        // If a fetch is already running, this returns at once. That earlier fetch's message 2 then
        // stops any spinner the caller turned on.
        if (this.loadingTasks) return;

        this.loadingTasks = true;

        AppExecutors.getInstance().networkIO.execute(() -> {
            ArrayList<ListItem> tasks = new ArrayList<>();
            try {
                String content =
                        SignedHttpClient.getInstance().get("https://api.example/api/tasks", null);
                if (!TextUtils.isEmpty(content)) {
                    JSONArray array =
                            new JSONObject(content).optJSONArray("data");
                    // count stays 0 when the data array is missing, giving an empty list that
                    // leaves the current rows in place.
                    int count = 0;
                    if (array != null) {
                        count = array.length();
                    }

                    for (int i = 0; i < count; ++i) {
                        JSONObject object = array.optJSONObject(i);
                        TaskItem taskItem = new TaskItem();
                        // The amount is shown with a leading plus: an amount of 20 gives "+20",
                        // and a missing amount gives "+0".
                        taskItem.amountText = String.format(Locale.ENGLISH, "+%d", object.optInt(
                                "amount", 0));
                        taskItem.isDone = object.optInt("isDone", 0);
                        taskItem.buttonLabel = object.optString("buttonLabel", "");
                        taskItem.buttonLink = object.optString("buttonLink", "");
                        taskItem.code = object.optString("code", "");
                        taskItem.description = object.optString("description", "");
                        taskItem.title = object.optString("title", "");
                        ListItem item = new ListItem(viewTypeTask, taskItem.title, 0);
                        item.task = taskItem;
                        tasks.add(item);
                    }
                }

            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // Message 2 is sent either way, with the tasks, so the refresh spinner always
                // stops.
                this.loadingTasks = false;

                handler.sendMessage(handler.obtainMessage(2, tasks));
            }
        });
    }

    /**
     * Does nothing while a task fetch is running, so the spinner is not turned on then. Otherwise
     * it scrolls to the top, shows the spinner, and reloads the user and balance when logged in.
     * It also reloads the check-in records, the tasks and the gift entry. An exception is logged
     * and skips the remaining steps.
     */
    public void refresh() {
        try {
            if (this.loadingTasks) return;

            layoutManager.scrollToPositionWithOffset(0, 0);
            refreshLayout.setRefreshing(true);

            if (AppConfig.isLoggedIn) {
                UserSessionManager.getInstance(this.context).refreshUser(this.userChangeListener);
                fetchBalance();
            }

            if (this.checkInView != null) {
                this.checkInView.loadRecords(false);
            }

            fetchTasks();
            TaskRepository.getInstance().load(this.taskCallback);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * A logged-in user opens the given page with a position extra of 0; a logged-out user gets the
     * login page instead.
     */
    public void startPageIfLoggedIn(Class clazz) {
        Intent intent;
        if (AppConfig.isLoggedIn) {
            intent = new Intent(MineFragment.this.context,
                    clazz);
            intent.putExtra("position", 0);
        } else {
            intent = new Intent(MineFragment.this.context, LoginActivity.class);
        }
        MineFragment.this.context.startActivity(intent);
    }

    /**
     * Login is started from the fragment context with FLAG_ACTIVITY_NEW_TASK. The upgrade page is
     * started through the fragment's own startActivity.
     */
    private void openUpgradeOrLogin() {
        if (!AppConfig.isLoggedIn) {
            Intent intent = new Intent(MineFragment.this.context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MineFragment.this.context.startActivity(intent);
        } else {
            Intent intent = new Intent(MineFragment.this.context, UpgradeActivity.class);
            MineFragment.this.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean needRefresh = false;
        // A language change reloads the user, or clears user and balance when logged out, and
        // forces a full refresh. Otherwise only a pending userInfoChanged or purchaseCompleted
        // flag reloads the user. setUpContent sets lastLocale before the first resume.
        if (this.lastLocale.equals(AppConstants.language)) {
            if (AppConfig.userInfoChanged || AppConfig.purchaseCompleted) {
                AppConfig.userInfoChanged = false;
                AppConfig.purchaseCompleted = false;
                if (AppConfig.isLoggedIn) {
                    UserSessionManager.getInstance(this.getActivity()).refreshUser(
                            this.userChangeListener);
                }
            }
        } else {
            this.lastLocale = AppConstants.language;
            if (AppConfig.isLoggedIn) {
                UserSessionManager.getInstance(this.getActivity()).refreshUser(
                        this.userChangeListener);
            } else {
                this.balance = 0;
                this.userInfo = null;
                this.adapter.notifyDataSetChanged();
            }

            needRefresh = true;
        }

        // The date is re-checked at most every ten minutes; a new day reloads the whole page.
        long currentMillis = System.currentTimeMillis();
        // 600000 ms is ten minutes. Math.abs means a clock set back by more than ten minutes also
        // triggers the check.
        if (Math.abs(currentMillis - this.lastRefreshMillis) > 600000L) {
            this.lastRefreshMillis = currentMillis;

            String date = dateFormat.format(new Date());
            if (!date.equals(this.lastDate)) {
                this.lastDate = date;
                needRefresh = true;
            }
        }

        // When nothing forced a refresh, only the balance is reloaded, and fetchBalance returns at
        // once when logged out.
        if (needRefresh) {
            refresh();
        } else {
            this.fetchBalance();
        }
    }

    /**
     * userInfoChanged is cleared here because setUpContent loads the user right after the view is
     * created. The adapter is attached later in setUpContent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        AppConfig.userInfoChanged = false;

        View view = inflater.inflate(R.layout.R, container,
                false);

        this.recyclerView = view.findViewById(R.id.L2);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.refreshLayout = view.findViewById(R.id.F3);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MineFragment.this.refresh();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpContent();
    }

    /**
     * host is set only when the activity implements MainActivityHost. Otherwise it stays null and
     * main-page task links do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivityHost) {
            this.host = ((MainActivityHost) context);
        }
    }

    /**
     * One listener serves every refreshUser call. Each load rebinds the whole list so the header
     * and check-in rows pick up the new member state.
     */
    private final UserSessionManager.UserListener userChangeListener = new UserSessionManager.UserListener() {
        @Override
        public void onUserLoaded(UserInfo userInfo) {
            // A null user is a logout, which clears the balance as well.
            if (userInfo == null) {
                MineFragment.this.balance = 0;
            }
            MineFragment.this.userInfo = userInfo;
            MineFragment.this.adapter.notifyDataSetChanged();
        }
    };

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created, as
     * the Activity Result API requires. A result other than RESULT_OK leaves the user as it is.
     */
    private final ActivityResultLauncher<Intent> userInfoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                UserSessionManager.getInstance(
                                        MineFragment.this.getActivity()).refreshUser(
                                        MineFragment.this.userChangeListener);
                            }
                        }
                    });

    // Loads the wallet balance in the background and updates the view when it changed.
    private void fetchBalance() {
        if (!AppConfig.isLoggedIn) {
            return;
        }
        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                String content =
                        SignedHttpClient.getInstance().get("https://api.example/api/user/wallet", null);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject data = new JSONObject(content).optJSONObject("data");
                    if (data != null) {
                        int newBalance = data.optInt("balance", 0);
                        // The view updates only when the value changed. For example, a stored 120
                        // against a server 120 does nothing; a server 150 sets the field, sends
                        // message 1 to redraw the text, and saves 150 for the next setUpContent. A
                        // missing balance key reads as 0.
                        if (newBalance != this.balance) {
                            this.balance = newBalance;
                            handler.sendEmptyMessage(1);
                            AppConfigManager.getInstance(this.context).setBalance(this.balance);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        });
    }

    /**
     * Set in onAttach only when the activity is a MainActivityHost; TaskHolder checks it for null
     * before opening the main page.
     */
    private MainActivityHost host;

    /**
     * Wired to CheckInView by CheckInHolder. A successful check-in reloads the wallet balance, and
     * a history tap goes to the upgrade page, or to login when logged out.
     */
    private final CheckInView.CheckInListener checkInListener = new CheckInView.CheckInListener() {
        @Override
        public void onCheckInSuccess() {
            fetchBalance();
        }

        @Override
        public void onHistoryClick() {
            openUpgradeOrLogin();
        }
    };
}

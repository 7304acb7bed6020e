/*
 * Shows one day's football matches grouped by league, with an optional AI summary row at the top,
 * in a swipe-to-refresh list. A load runs two background requests, one for the match list and one
 * for the daily summary. Each request posts a message to a main-thread handler, and the request
 * that finishes second triggers a background rebuild of the flat row list. That rebuild posts the
 * rows back to the main thread, where they replace the adapter's list. The isLoading flag keeps
 * loads from overlapping, and listLoaded and summaryLoaded gate the rebuild. Row clicks open
 * league, match or bet screens, or links, and some of these first require login.
 */
package com.bridevan.score.scores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;
import core.AppConfig;
import util.AppExecutors;
import util.Logger;
import config.AppConstants;
import http.RequestParams;
import model.ContentItem;
import model.LeagueData;
import model.MatchData;
import model.SummaryData;
import app.link.DeepLinkOpener;
import app.link.SignedHttpClient;
import util.DensityUtils;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.ai.AITrendsActivity;
import com.bridevan.score.bet.EventBetsActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance shows the single date taken from its "id" argument. All list and adapter changes
 * happen on the main thread through the handler, while parsing and row building run on networkIO.
 */
public class ScoreListFragment extends BaseFragment {

    /**
     * These view-type codes are stored in ListItem.type and returned by getItemViewType.
     * onCreateViewHolder inflates a match row for any code other than 0 or 2.
     */
    private static final int TYPE_LEAGUE_HEADER = 0;
    private static final int TYPE_MATCH = 1;
    private static final int TYPE_AI_SUMMARY = 2;

    /**
     * One flat row of the list. Header rows use leagueName and leagueId, match rows use match, and
     * the AI summary row sets neither because it reads the shared summary.
     */
    public static class ListItem {
        public int type;
        public String leagueName;
        public String leagueId;
        public MatchData match;

        public ListItem(int type) {
            this.type = type;
        }
    }

    /**
     * Set when the view is created and again each time the five-minute check in onResume passes.
     */
    private long lastRefreshTime = 0L;
    /**
     * A yyyyMMdd date string, sent as the "date" parameter to both requests.
     */
    private String date;
    private MatchListAdapter adapter;
    /**
     * Filled by the list request on a worker thread and read by buildItems. It is cleared only
     * once a non-empty response parses as JSON, so an empty or failed response keeps the previous
     * leagues for the rebuild.
     */
    private final ArrayList<LeagueData> leagues = new ArrayList<>();
    /**
     * The rows the match adapter reads. They are replaced only in the MSG_REFRESH_DONE branch, on
     * the main thread.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private LoadStateListener listener;
    private RelativeLayout loadingView;
    /**
     * Set by loadData and cleared at the end of buildItems or in onDestroy. While it is set,
     * loadData and refresh do nothing.
     */
    private boolean isLoading;
    /**
     * Each of these two flags is set by its own message and both are reset by loadData, so the
     * rebuild runs on whichever message arrives second.
     */
    private boolean listLoaded;
    private boolean summaryLoaded;
    /**
     * The width of a summary card, which is half of the screen width after 54dp is taken off. For
     * example, a 1080px screen at 3x density loses 162px, giving (1080 - 162) / 2 = 459px.
     */
    private int itemWidth;
    /**
     * The row index of the match whose quick-bet screen was opened, read back by betLauncher's
     * callback.
     */
    private int selectedPosition;
    private LinearLayoutManager layoutManager;

    /**
     * Shared by the summary worker thread, which writes its text fields, and the AI row, which
     * reads them. Its contentList is changed only on the main thread.
     */
    private final SummaryData summary = new SummaryData();
    /**
     * A single card adapter instance that is attached to every AI summary row's horizontal list.
     */
    private final ContentCardAdapter summaryAdapter = new ContentCardAdapter();
    /**
     * The language in use at the last load. A different current language makes onResume reload.
     */
    private String lastLanguage = AppConstants.language;

    // Adds the amount placed in the quick bet screen to the selected match's bet count.
    private final ActivityResultLauncher<Intent> betLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only RESULT_OK counts. A missing result intent or a missing "betAmount" extra
                // leaves the amount at 0, which changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    int amount = 0;
                    if (data != null) {
                        amount = data.getIntExtra("betAmount", 0);
                    }
                    try {
                        // The index is checked against the current size because the list may have
                        // been rebuilt while the bet screen was open.
                        if (amount > 0 && selectedPosition < items.size()) {
                            items.get(selectedPosition).match.betCount += amount;
                            // Only this one row is rebound, and MatchViewHolder.bind shows its bet
                            // count button once the count is above 0.
                            adapter.notifyItemRangeChanged(selectedPosition, 1);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });

    /**
     * Message codes: 1 and 2 are posted by the two request threads, and 3 by buildItems with the
     * rebuilt rows.
     */
    private final int MSG_REFRESH_DONE = 3;
    private final int MSG_LIST_LOADED = 1;
    private final int MSG_SUMMARY_LOADED = 2;

    /**
     * Bound to the main looper, so every message handler below runs on the UI thread and can touch
     * items, summary.contentList and the views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The list is rebuilt only once both requests have finished.
            if (msg.what == MSG_LIST_LOADED) {
                listLoaded = true;
                if (summaryLoaded) {
                    buildItems();
                }
            } else if (msg.what == MSG_SUMMARY_LOADED) {
                // The cards change here, where the card list reads them.
                if (msg.obj != null) {
                    summary.contentList.clear();
                    // The object is the card list built by the summary thread. A null object, from
                    // an empty or failed response, leaves the shown cards in place.
                    summary.contentList.addAll((ArrayList<ContentItem>) msg.obj);
                    summaryAdapter.notifyDataSetChanged();
                }
                // This is set even when no cards arrived, so a failed summary request does not
                // block the rebuild.
                summaryLoaded = true;
                if (listLoaded) {
                    buildItems();
                }
            } else if (msg.what == MSG_REFRESH_DONE) {
                // The rebuilt rows replace the list here, where the list reads it.
                int oldCount = items.size();
                items.clear();
                items.addAll((ArrayList<ListItem>) msg.obj);
                // A shorter rebuilt list gets a full data-set change so rows past the new end are
                // dropped. For example, 40 old rows and 25 new ones take this path. An oldCount of
                // 0 means the first fill. A longer one changes the old rows and inserts the rest.
                int count = adapter.getItemCount();
                if (oldCount != 0 && count < oldCount) {
                    adapter.notifyDataSetChanged();
                } else {
                    // With 25 old rows and 40 new, rows 0 to 24 are rebound and 15 are inserted at
                    // 25. With equal counts the insert covers 0 rows, and on a first fill the
                    // change covers 0 rows.
                    adapter.notifyItemRangeChanged(0, oldCount);
                    adapter.notifyItemRangeInserted(oldCount, count - oldCount);
                }
                // Ends whatever progress loadData started: the swipe spinner, the listener's
                // indicator or the overlay.
                refreshLayout.setRefreshing(false);
                if (listener != null) {
                    listener.onLoadComplete();
                }
                // Hidden whether or not this load made it visible.
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Once a listener is set, loadData reports a start to it instead of showing the overlay, and
     * onLoadComplete fires after each replacement of the list.
     */
    public interface LoadStateListener {
        void onLoadStart();
        void onLoadComplete();
    }

    /**
     * The id is stored under "id" and read back in onCreateView as the date. A null or empty id
     * gives today's date.
     */
    public static ScoreListFragment newInstance(String id) {
        ScoreListFragment fragment = new ScoreListFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            date = getArguments().getString("id");
        }
        if (TextUtils.isEmpty(date)) {
            // Falls back to today in yyyyMMdd form. The fixed locale keeps the output independent
            // of the device's locale.
            date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
                    .format(new Date());
        }

        // Counts view creation as a refresh, so the five-minute check in onResume starts from now.
        lastRefreshTime = System.currentTimeMillis();
        itemWidth = (AppConstants.screenWidth
                - DensityUtils.dpToPx(context, 54.0F)) / 2;

        View root = inflater.inflate(R.layout.G, container, false);
        refreshLayout = root.findViewById(R.id.F3);
        // A swipe loads without the overlay, since the swipe spinner already shows progress.
        refreshLayout.setOnRefreshListener(() -> loadData(false));

        loadingView = root.findViewById(R.id.D2);
        // Starts out invisible; loadData makes it visible only for a progress load when no
        // listener is set.
        loadingView.setVisibility(View.INVISIBLE);

        RecyclerView rv = root.findViewById(R.id.L2);
        // The layout manager is kept so that refresh can scroll back to the top.
        rv.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter = new MatchListAdapter());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on first show or when the global betChanged flag is set. The flag is consumed
        // here, so only the first fragment to resume sees it.
        boolean shouldLoad = items.isEmpty() || AppConfig.betChanged;
        AppConfig.betChanged = false;

        long now = System.currentTimeMillis();
        // Reloads when more than 300000 ms (five minutes) have passed, but only for today's list.
        // For example, resuming 6 minutes after the last refresh gives 360000 > 300000. Math.abs
        // also covers a clock set backward.
        if (Math.abs(now - lastRefreshTime) > 5 * 60 * 1000L) {
            lastRefreshTime = now;
            // AppConfig.todayDate must render in the same yyyyMMdd form as date for this to match.
            if (date.equals(String.valueOf(AppConfig.todayDate))) {
                shouldLoad = true;
            }
        }
        if (!lastLanguage.equals(AppConstants.language)) {
            shouldLoad = true;
            lastLanguage = AppConstants.language;
        }
        if (shouldLoad) {
            // The progress display appears only when the list is still empty. Later reloads update
            // in place.
            loadData(items.isEmpty());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending load messages are dropped so no rebuild or view update runs after this point.
        // With them goes the end of a running load, so the next load may start.
        handler.removeCallbacksAndMessages(null);
        isLoading = false;
    }

    /**
     * A public entry point that is ignored while a load runs. It shows the swipe spinner, jumps to
     * the top and loads without the overlay.
     */
    public void refresh() {
        if (!isLoading) {
            refreshLayout.setRefreshing(true);
            layoutManager.scrollToPosition(0);
            loadData(false);
        }
    }

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the view to exist, since it may show loadingView. The two requests run independently,
     * and their order of completion does not matter because the handler waits for both flags.
     */
    private void loadData(boolean showProgress) {
        if (isLoading) return;
        isLoading = true;

        if (showProgress) {
            if (listener != null) listener.onLoadStart();
            else loadingView.setVisibility(View.VISIBLE);
        }

        // Reset before any request starts, so flags left from an earlier load cannot trigger an
        // early rebuild.
        listLoaded = false;
        summaryLoaded = false;

        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                RequestParams params = new RequestParams();
                params.put("date", date);
                String response = SignedHttpClient.getInstance()
                        .get("https://api.scores.example/api/event/soccer", params);
                // An empty response leaves leagues untouched.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    // If parsing throws partway through the loop, the leagues parsed so far stay
                    // in the list.
                    leagues.clear();
                    JSONArray arr = json.optJSONArray("data");
                    // A missing "data" array gives zero leagues, so the rebuilt list holds at most
                    // the AI row.
                    int count = arr != null ? arr.length() : 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject leagueJson = arr.getJSONObject(i);
                        LeagueData league = new LeagueData();
                        league.parse(leagueJson);
                        leagues.add(league);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // Sent in finally, so the handler counts this request as done even after an
                // exception.
                handler.sendEmptyMessage(MSG_LIST_LOADED);
            }
        });

        AppExecutors.getInstance().networkIO.execute(() -> {
            // The new cards, handed to the main thread; null keeps the shown ones.
            ArrayList<ContentItem> cards = null;
            try {
                RequestParams params = new RequestParams();
                params.put("date", date);
                String response = SignedHttpClient.getInstance()
                        .get("https://api.scores.example/api/ai_daily_summary", params);
                Logger.debug("AI Summary =" + date + " " + response);
                // The card list stays null on an empty response or on an exception before it is
                // created. A response without a "data" object instead yields an empty list, which
                // clears the shown cards.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject root = new JSONObject(response);
                    JSONObject summaryJson = root.optJSONObject("data");
                    if (summaryJson != null) {
                        // optString defaults to an empty string, and an empty dialogDescription
                        // makes buildItems leave out the AI row.
                        summary.dialogDescription = summaryJson.optString("dialogDescription", "");
                        summary.chatLink = summaryJson.optString("chatLink", "");
                        JSONObject rate = summaryJson.optJSONObject("predictionRate");
                        if (rate != null) {
                            summary.predictionTitle = rate.optString("title", "");
                            summary.predictionDescription = rate.optString("description", "");
                            summary.predictionRate = rate.optString("rate", "");
                        } else {
                            // An empty title is what makes the AI row hide the whole prediction
                            // block.
                            summary.predictionTitle = "";
                        }
                        cards = new ArrayList<>();
                        JSONArray arr = summaryJson.optJSONArray("contentList");
                        // At most two cards are kept: 5 entries give 2, and a missing array gives
                        // 0.
                        int count = Math.min(arr != null ? arr.length() : 0, 2);
                        for (int i = 0; i < count; i++) {
                            JSONObject cardJson = arr.optJSONObject(i);
                            ContentItem item = new ContentItem();
                            item.image = cardJson.optString("image", "");
                            item.link = cardJson.optString("link", "");
                            item.title = cardJson.optString("title", "");
                            cards.add(item);
                        }
                        // This stays null when the key is missing, and it is handed to the hot
                        // questions view unchanged.
                        summary.recommendQuestionList = summaryJson.optJSONArray("recommendQuestionList");
                    } else {
                        cards = new ArrayList<>();
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // The cards travel as the message object, so contentList itself is only changed on
                // the main thread.
                handler.sendMessage(handler.obtainMessage(MSG_SUMMARY_LOADED, cards));
            }
        });
    }

    /**
     * Rebuilds the flat row list off the main thread, which then puts it in place. The AI row
     * comes first if present, then each league adds a header followed by its matches. For example,
     * a summary plus leagues with 3 and 1 matches gives 1 + (1+3) + (1+1) = 7 rows.
     */
    private void buildItems() {
        // Runs on a worker thread and reads leagues and summary, which both requests finished
        // writing before their messages were sent.
        AppExecutors.getInstance().networkIO.execute(() -> {
            ArrayList<ListItem> rows = new ArrayList<>();
            try {
                // The AI row goes first and appears only when the summary has a description.
                if (!TextUtils.isEmpty(summary.dialogDescription)) {
                    rows.add(new ListItem(TYPE_AI_SUMMARY));
                }

                int leagueCount = leagues.size();
                for (int i = 0; i < leagueCount; i++) {
                    LeagueData league = leagues.get(i);
                    ListItem header = new ListItem(TYPE_LEAGUE_HEADER);
                    header.leagueName = league.name;
                    header.leagueId = league.id;
                    rows.add(header);
                    int matchCount = league.matches.size();
                    for (int j = 0; j < matchCount; j++) {
                        MatchData match = league.matches.get(j);
                        ListItem item = new ListItem(TYPE_MATCH);
                        // The row holds the same MatchData object as the league, so a betCount
                        // change made through a row is also seen through leagues.
                        item.match = match;
                        rows.add(item);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // Cleared in finally, so a failed build still lets the next load start. Besides
                // onDestroy, this is the only place isLoading is reset.
                isLoading = false;
                Message msg = new Message();
                msg.what = MSG_REFRESH_DONE;
                msg.obj = rows;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Empty links are ignored. Links in the app's own scheme open the login screen instead when
     * the user is logged out. Every other link goes to DeepLinkOpener.
     */
    private void handleLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) return;
        if (link.startsWith("ofootball://") && !AppConfig.isLoggedIn) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        DeepLinkOpener.open(context, link);
    }

    /**
     * Reads summary.contentList directly, so that list may only change on the main thread, as the
     * MSG_SUMMARY_LOADED branch does.
     */
    public class ContentCardAdapter extends RecyclerView.Adapter<ContentCardAdapter.ContentCardViewHolder> {
        @Override
        public ContentCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.Q1, parent, false);
            return new ContentCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContentCardViewHolder holder, int position) {
            holder.bind(summary.contentList.get(position));
        }

        @Override
        public int getItemCount() {
            return summary.contentList.size();
        }

        public class ContentCardViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final YSNetImageView image;

            ContentCardViewHolder(View itemView) {
                super(itemView);
                RelativeLayout root = itemView.findViewById(R.id.Q0);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
                // Fixed to itemWidth, so two cards plus 54dp of spacing span the screen width.
                lp.width = itemWidth;
                root.setLayoutParams(lp);
                title = itemView.findViewById(R.id.s5);
                image = itemView.findViewById(R.id.z0);
                image.setImageRoundedPixel(DensityUtils.dpToPx(context, 4.0F));
                image.setRoundedCorners(true, true, false, false);
            }

            void bind(ContentItem item) {
                title.setText(item.title);
                image.loadImage(item.image);
                // The listener is set again on each bind so that it captures the link of the item
                // bound now.
                itemView.setOnClickListener(v -> {
                    handleLink(context, item.link);
                });
            }
        }
    }

    /**
     * Adapts items, taking each row's view type from its ListItem.type.
     */
    public class MatchListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LEAGUE_HEADER) {
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.N0, parent, false);
                return new LeagueHeaderViewHolder(v);
            } else if (viewType == TYPE_AI_SUMMARY) {
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.M0, parent, false);
                return new AiSummaryViewHolder(v);
            } else {
                View v = LayoutInflater.from(getContext())
                        .inflate(R.layout.L0, parent, false);
                return new MatchViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // The casts hold because getItemViewType returns the same code that onCreateViewHolder
            // used to pick the holder class.
            if (type == TYPE_LEAGUE_HEADER) {
                ((LeagueHeaderViewHolder) holder).bind(position);
            } else if (type == TYPE_AI_SUMMARY) {
                ((AiSummaryViewHolder) holder).bind(position);
            } else {
                ((MatchViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        public class LeagueHeaderViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            /**
             * Updated in bind, so the listener set once in the constructor opens the currently
             * bound league. An empty id makes a click do nothing.
             */
            private String leagueId;

            LeagueHeaderViewHolder(View v) {
                super(v);
                title = v.findViewById(R.id.s5);
                v.setOnClickListener(view -> {
                    if (!TextUtils.isEmpty(leagueId)) {
                        Intent i = new Intent(context, LeagueDetailActivity.class);
                        i.putExtra("id", leagueId);
                        context.startActivity(i);
                    }
                });
            }

            void bind(int position) {
                ListItem item = items.get(position);
                leagueId = item.leagueId;
                title.setText(item.leagueName);
            }
        }

        /**
         * Shows the shared summary rather than any field of its ListItem, so the position passed
         * to bind goes unused.
         */
        public class AiSummaryViewHolder extends RecyclerView.ViewHolder {
            private final RecyclerView recyclerView;
            private final TextView summaryText;
            private final RelativeLayout predictionLayout;
            private final TextView predictionTitle;
            private final TextView predictionDescription;
            private final TextView predictionRate;
            private final SummaryHotQuestionsView hotQuestions;

            AiSummaryViewHolder(View v) {
                super(v);
                recyclerView = v.findViewById(R.id.K2);
                summaryText = v.findViewById(R.id.N);
                predictionLayout = v.findViewById(R.id.v2);
                predictionTitle = v.findViewById(R.id.u2);
                predictionDescription = v.findViewById(R.id.p2);
                predictionRate = v.findViewById(R.id.q2);
                hotQuestions = v.findViewById(R.id.t0);
                v.findViewById(R.id.o1).setOnClickListener(
                        view -> {
                            // The chat link goes through handleLink, so the login rule for
                            // app-scheme links applies here too.
                            handleLink(context, summary.chatLink);
                        });
                // A logged-out user is sent to login; otherwise the trends screen opens.
                predictionLayout.setOnClickListener(v1 -> {
                    if (!AppConfig.isLoggedIn) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return;
                    }
                    startActivity(new Intent(getActivity(), AITrendsActivity.class));
                });

                hotQuestions.setSummaryHotQuestionsViewListener(link -> {
                    handleLink(context, link);
                });
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // Every AI row attaches the same adapter, so the card list is shared across rows.
                recyclerView.setAdapter(summaryAdapter);
            }

            void bind(int position) {
                if (TextUtils.isEmpty(summary.predictionTitle)) {
                    predictionLayout.setVisibility(View.GONE);
                } else {
                    predictionLayout.setVisibility(View.VISIBLE);
                    predictionTitle.setText(summary.predictionTitle);
                    predictionDescription.setText(summary.predictionDescription);
                    predictionRate.setText(summary.predictionRate);
                }
                summaryText.setText(summary.dialogDescription);

                int size = summary.contentList.size();
                // Rebinds the cards from the current contentList. The list is hidden when there
                // are no cards.
                summaryAdapter.notifyDataSetChanged();
                if (size > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                hotQuestions.setData(summary.recommendQuestionList);
            }
        }

        public class MatchViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout root;
            private final YSNetImageView homeLogo;
            private final YSNetImageView awayLogo;
            private final TextView homeName;
            private final TextView awayName;
            private final TextView homeScore;
            private final TextView awayScore;
            private final TextView topOdds;
            private final TextView bottomOdds;
            private final TextView topHint;
            private final TextView bottomHint;
            private final LinearLayout tagLayout;
            private final ImageView tagIcon;
            private final TextView tagText;
            private final LinearLayout extraLayout;
            private final TextView extraText;
            private final ImageView extraIcon;
            private final LinearLayout betLayout;
            private final LinearLayout betButton;
            private final TextView betCountText;
            private final TextView statusText;
            /**
             * Updated in bind, so the click listeners made once in the constructor look up the row
             * shown now.
             */
            private int position;

            MatchViewHolder(View v) {
                super(v);
                betLayout = v.findViewById(R.id.s);
                root = v.findViewById(R.id.I);
                homeLogo = v.findViewById(R.id.a3);
                awayLogo = v.findViewById(R.id.b1);
                homeName = v.findViewById(R.id.b3);
                awayName = v.findViewById(R.id.c1);
                homeScore = v.findViewById(R.id.Z2);
                awayScore = v.findViewById(R.id.a1);
                topOdds = v.findViewById(R.id.d3);
                bottomOdds = v.findViewById(R.id.e1);
                topHint = v.findViewById(R.id.Y2);
                bottomHint = v.findViewById(R.id.Z0);
                tagLayout = v.findViewById(R.id.i0);
                tagIcon = v.findViewById(R.id.g0);
                tagText = v.findViewById(R.id.h0);
                extraLayout = v.findViewById(R.id.t2);
                extraText = v.findViewById(R.id.s2);
                extraIcon = v.findViewById(R.id.r2);
                betButton = v.findViewById(R.id.K1);
                betCountText = v.findViewById(R.id.J1);
                // After the login check, the quick-bet screen opens only when betting is enabled.
                // selectedPosition records the row so the returned amount updates it.
                betLayout.setOnClickListener(view -> {
                    if (!AppConfig.isLoggedIn) {
                        Intent login = new Intent(context, LoginActivity.class);
                        context.startActivity(login);
                        return;
                    }
                    MatchData data = items.get(position).match;
                    if (data.betEnabled) {
                        selectedPosition = position;
                        Intent betIntent = new Intent(context, QuickBetActivity.class);
                        betIntent.putExtra("id", data.id);
                        betIntent.putExtra("marketKey", data.marketKey);
                        betIntent.putExtra("gameType", "AI");
                        betLauncher.launch(betIntent);
                    }
                });
                statusText = v.findViewById(R.id.B1);
                // A tap anywhere else on the row opens the match detail screen.
                v.setOnClickListener(view -> {
                    MatchData data = items.get(position).match;
                    Intent intent = new Intent(context, MatchDetailActivity.class);
                    intent.putExtra("id", data.id);
                    context.startActivity(intent);
                });
                // The bet count button opens the match's list of bets, after the same login check.
                betButton.setOnClickListener(view -> {
                    if (!AppConfig.isLoggedIn) {
                        Intent login = new Intent(context, LoginActivity.class);
                        context.startActivity(login);
                        return;
                    }
                    MatchData data = items.get(position).match;
                    Intent betIntent = new Intent(context, EventBetsActivity.class);
                    betIntent.putExtra("id", data.id);
                    context.startActivity(betIntent);
                });
            }

            void bind(int pos) {
                position = pos;
                MatchData match = items.get(pos).match;
                // Both logos share one placeholder drawable.
                homeLogo.loadImage(match.homeLogo, R.drawable.v);

                awayLogo.loadImage(match.awayLogo, R.drawable.v);

                homeName.setText(match.homeName);
                awayName.setText(match.awayName);
                // A zero odds value hides the text with INVISIBLE, which keeps its space in the
                // layout.
                if (match.homeOddsValue == 0) {
                    topOdds.setVisibility(View.INVISIBLE);
                } else {
                    topOdds.setText(match.homeOddsText);
                    topOdds.setVisibility(View.VISIBLE);
                }
                if (match.awayOddsValue == 0) {
                    bottomOdds.setVisibility(View.INVISIBLE);
                } else {
                    bottomOdds.setText(match.awayOddsText);
                    bottomOdds.setVisibility(View.VISIBLE);
                }

                bindBadge(match.status, match.tagText, match.extraText, match.extraHighlighted, match.betEnabled);

                // status must not be null, since it is compared with equals here and in bindBadge.
                // Not-started matches show hints and no score. Other statuses show the score and
                // use one background for finished matches and another for the rest.
                if (match.status.equals(MatchData.STATUS_NOT_STARTED)) {
                    homeScore.setText("");
                    awayScore.setText("");
                    topHint.setText(match.homeHint);
                    bottomHint.setText(match.awayHint);
                    statusText.setText(match.preMatchStatusText);
                    root.setBackgroundResource(R.drawable.e0);

                } else {
                    homeScore.setText(String.valueOf(match.homeScore));
                    awayScore.setText(String.valueOf(match.awayScore));
                    topHint.setText("");
                    bottomHint.setText("");
                    statusText.setText(match.matchStatusText);
                    if (match.status.equals(MatchData.STATUS_FINISHED)) {
                        root.setBackgroundResource(R.drawable.d0);
                    } else {
                        root.setBackgroundResource(R.drawable.c0);
                    }
                }
                int betCount = match.betCount;
                // The button shows only for a positive count. INVISIBLE keeps its space so the row
                // layout does not shift.
                if (betCount > 0) {
                    betCountText.setText(String.valueOf(betCount));
                    if (betButton.getVisibility() != View.VISIBLE) {
                        betButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (betButton.getVisibility() != View.INVISIBLE) {
                        betButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            /**
             * An empty tag text hides the badge and returns early. Finished matches hide the bet
             * entry and show the extra text if present, coloured by extraHighlighted. Other
             * statuses show the bet entry only when canBet is set.
             */
            private void bindBadge(String status, String text, String extra, boolean extraHighlighted, boolean canBet) {
                if (TextUtils.isEmpty(text)) {
                    tagLayout.setVisibility(View.GONE);
                    return;
                }
                tagLayout.setVisibility(View.VISIBLE);
                if (status.equals(MatchData.STATUS_FINISHED)) {
                    tagIcon.setImageResource(R.drawable.H);
                    betLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(extra)) {
                        extraLayout.setVisibility(View.VISIBLE);
                        extraText.setText(extra);
                        if (extraHighlighted) {
                            extraText.setTextColor(context.getColor(R.color.k));
                            extraIcon.setImageResource(R.drawable.B);
                        } else {
                            // When the extra text is not highlighted, it is drawn in
                            // half-transparent black with the plain icon.
                            extraText.setTextColor(Color.parseColor("#7F000000"));
                            extraIcon.setImageResource(R.drawable.C);
                        }
                    } else {
                        extraLayout.setVisibility(View.GONE);
                    }
                } else if (status.equals(MatchData.STATUS_NOT_STARTED)) {
                    tagIcon.setImageResource(R.drawable.F);
                    extraLayout.setVisibility(View.GONE);
                    betLayout.setVisibility(canBet ? View.VISIBLE : View.GONE);
                } else {
                    tagIcon.setImageResource(R.drawable.G);
                    extraLayout.setVisibility(View.GONE);
                    betLayout.setVisibility(canBet ? View.VISIBLE : View.GONE);
                }
                // The tag text is set last, after the icon and the bet and extra sections have
                // been chosen for the status.
                tagText.setText(text);
            }

        }
    }
}

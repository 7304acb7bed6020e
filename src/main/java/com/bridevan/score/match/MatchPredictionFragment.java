/*
 * Builds a scrollable match-prediction page from server calls that run in a chain: the prediction
 * payload first, then the bets list and the recommended questions, then news pages that load as
 * the user scrolls to the end. Each loader runs on a network executor thread, appends
 * PredictionItem rows to the shared items list, and then posts a message to a main-thread Handler
 * that tells the adapter which range was inserted or changed. The adapter counts only shownCount
 * rows, so rows appended off the main thread become visible only once their message is handled.
 * Bet taps from the rows, the floating button or the start-up flag all go through one listener.
 * That listener either opens login or launches a bet screen, and the bet screen's result is added
 * to the user's wager in the summary row.
 */
package com.bridevan.score.match;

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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import config.AppConstants;
import core.AppConfig;
import util.AppExecutors;
import util.Logger;
import markdown.MarkDownConfig;
import model.MatchData;
import model.NewsItem;
import app.link.SignedHttpClient;
import http.RequestParams;
import analytics.Analytics;
import util.DensityUtils;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.bet.EventBetsActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.web.YSWebviewActivity;
import com.bridevan.tjpaul.view.TJLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchPredictionFragment extends BaseFragment {
    /**
     * Whether the last news page returned any rows. While true, the adapter shows one extra footer
     * row, and reaching the bottom requests the next page. It starts false, so no footer shows
     * before the first page arrives.
     */
    private boolean hasMoreNews;
    /**
     * Set by init and used in every request and in every bet or wager intent, so init must run
     * before the view is created.
     */
    private String eventId = "";
    /**
     * Filled from the prediction's "league" value and sent as the "id" extra when the team-data
     * row is tapped.
     */
    private String leagueName = "";
    /**
     * Read from the "openBet" argument in onCreateView. loadPrediction clears it when the event
     * cannot be bet on, and message 0 opens the bet screen only if it is still true.
     */
    private boolean openBetOnStart = false;
    private RecyclerViewInHorizontalViewPager recyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout loadingView;
    private ImageView emptyImage;
    private TextView betButton;
    /**
     * Synchronized, as the loading threads add to it while the list reads it on the main thread.
     */
    private final List<PredictionItem> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Rows the list has been told of. The loading threads add to items before the handler
     * notifies the adapter, so the adapter counts only these.
     */
    private int shownCount;
    private PredictionAdapter adapter;
    /**
     * Kept from the prediction response with a "title" key copied from "referenceTitle". Its rows
     * are appended by loadRecommendQuestions, and while it is non-null, loadNews does not add its
     * own "Facts for Prediction" title.
     */
    private JSONObject teamTable = null;
    /**
     * Bets for this event, or null until loadBets gets a "data" array. The summary row shows it,
     * and tapping the list passes it on as a JSON string.
     */
    private JSONArray bets = null;
    /**
     * The "rid" from the last news response, sent back with the next page request. It stays empty
     * until a response carries one.
     */
    private String newsRid = "";
    /**
     * Number of the last news page requested; the scroll listener asks for page + 1.
     */
    private int page;
    /**
     * Set when a news request starts and cleared after its message is posted, so only one news
     * request runs at a time.
     */
    private boolean loadingNews;
    /**
     * Host activity set by init. The odds and question rows call it only after a null check.
     */
    private MatchDetailActivity matchActivity;
    /**
     * Built in onCreateView and used to render the insight text as markdown.
     */
    private MarkDownConfig markdownConfig;
    /**
     * True when the response's canBet value is nonzero. Only then does scrolling show or hide the
     * bet button.
     */
    private boolean canBet = false;
    /**
     * Index of the odds title row; once the first visible row reaches it, the bet button shows.
     * For example, a summary row plus two predictions with probabilities fill indexes 0 to 4, so
     * the odds title lands at 5. The default of 5 stays when the response has no odds block.
     */
    private int oddsPosition = 5;

    /**
     * Row view types. Types 0 to 9 are stored in PredictionItem.type, and TYPE_FOOTER is produced
     * only by the adapter for the extra last row.
     */
    private final int TYPE_TITLE = 0;
    private final int TYPE_BET_SUMMARY = 1;
    private final int TYPE_LIST_PROGRESS = 2;
    private final int TYPE_LINE_PROGRESS = 3;
    private final int TYPE_INSIGHT = 4;
    private final int TYPE_QUESTION = 5;
    private final int TYPE_RECOMMEND = 6;
    private final int TYPE_ODDS = 7;
    private final int TYPE_TEAM_DATA = 8;
    private final int TYPE_NEWS = 9;
    private final int TYPE_FOOTER = 10;

    /**
     * Runs on the main looper, so every shownCount update and adapter notification happens on the
     * UI thread. Message 0 ends the prediction load, 1 adds question rows, 2 adds a news page, 3
     * follows the bets load, and 4 refreshes an insight row.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by loadPrediction when it finishes, or by showContent when rows already
                // exist.
                case 0:
                    loadingView.setVisibility(View.GONE);
                    // If the prediction request failed or produced no rows, the empty image shows
                    // and no follow-on loads start, so questions and news are not requested.
                    if (items.isEmpty()) {
                        emptyImage.setVisibility(View.VISIBLE);
                    } else if (shownCount == 0) {
                        // A recreated view finds its rows already shown, and none of what follows
                        // runs again.
                        emptyImage.setVisibility(View.GONE);
                        // shownCount must grow before the notify call, so that getItemCount
                        // already includes the inserted range when the adapter checks it.
                        shownCount = items.size();
                        adapter.notifyItemRangeInserted(0, items.size());
                        // Only index 0 can hold the summary row, because it is the first row
                        // loadPrediction may add.
                        if (items.get(0).type == TYPE_BET_SUMMARY) {
                            // 加载bet列表
                            loadBets();
                        }
                        // 加载建议问题
                        loadRecommendQuestions();

                        // 是否需要打开bet弹窗
                        if (openBetOnStart) {
                            // Uses the same arguments as the floating bet button: game type "AI"
                            // with an empty market key and name.
                            betClickListener.onBetClick("AI", "", "");
                        }
                    }
                    break;
                case 1:
                case 2:
                    // arg1 is the first new index and arg2 the number of new rows, so shownCount
                    // becomes the new end. For example, 8 shown rows plus 4 question rows give
                    // arg1 8, arg2 4 and shownCount 12.
                    shownCount = msg.arg1 + msg.arg2;
                    adapter.notifyItemRangeInserted(msg.arg1, msg.arg2);
                    if (msg.what == 2) {
                        // A news page with rows shows the footer row, and an empty or failed one
                        // removes it, which stops further paging.
                        if (hasMoreNews != msg.arg2 > 0) {
                            hasMoreNews = msg.arg2 > 0;
                            if (hasMoreNews) {
                                // The footer sits right after the last shown row, so its position
                                // equals the updated shownCount.
                                adapter.notifyItemInserted(shownCount);
                            } else {
                                adapter.notifyItemRemoved(shownCount);
                            }
                        }
                        // Exposure is reported again after a page is inserted, so that newly
                        // visible news rows are counted.
                        Analytics.getInstance(context).reportExposure(recyclerView);
                    }
                    break;
                case 3:
                    // 只更新BET SUMMARY
                    adapter.notifyItemRangeChanged(0, 1);
                    break;
                case 4:
                    // 更新insights
                    adapter.notifyItemRangeChanged(msg.arg1, 1);
                    break;
            }
        }
    };

    private void showContent() {
        // When items are already filled, the prediction is not fetched again; message 0 only
        // hides the loading view.
        if (items.isEmpty()) {
            loadPrediction();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the loading view, then fetches the prediction on the network executor. Rows are
     * appended in this order: the bet summary, then a title and a probability row for each
     * prediction, then the odds title and odds, then the insights title and text. Message 0 is
     * sent in finally, so the loading view hides even after a failed request or a parse error.
     * Rows added before such an error stay in the list.
     */
    private void loadPrediction() {
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                String result = SignedHttpClient.getInstance().get("https://s.matchcenter.example/api/event/prediction/" + eventId, null);
                // An empty body adds no rows, and message 0 then shows the empty image.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // 总共多少票
                        String totalWaggerDesc = dataObject.optString("totalWaggerDesc", "");
                        // The summary row is added only when a non-empty total is present;
                        // myWagger defaults to 0.
                        if (!TextUtils.isEmpty(totalWaggerDesc)) {
                            PredictionItem betSummaryItem = new PredictionItem(TYPE_BET_SUMMARY);
                            betSummaryItem.json = new JSONObject();
                            betSummaryItem.json.put("totalWaggerDesc", totalWaggerDesc);
                            betSummaryItem.json.put("myWagger", dataObject.optInt("myWagger", 0));
                            items.add(betSummaryItem);
                        }

                        // 联赛名称
                        leagueName = dataObject.optString("league", "");
                        // 是否可投注
                        int canBet = dataObject.optInt("canBet", 0);
                        // 比赛状态
                        String state = dataObject.optString("state", MatchData.STATUS_NOT_STARTED);
                        // The field is set from the local int of the same name, which the rest of
                        // this method still reads.
                        this.canBet = canBet != 0;

                        // 结果数据
                        JSONArray predictionArray = dataObject.optJSONArray("predictions");
                        int count = 0;
                        if (predictionArray != null) {
                            count = predictionArray.length();
                        }
                        JSONObject prediction;
                        JSONArray probabilities;
                        for (int i = 0; i < count; i++) {
                            prediction = predictionArray.getJSONObject(i);
                            // Copies canBet and state into each prediction object, so the progress
                            // views that receive this object can read them.
                            prediction.put("canBet", canBet);
                            prediction.put("state", state);
                            // 标题
                            String title = prediction.optString("title", "");
                            PredictionItem titleItem = new PredictionItem(TYPE_TITLE);
                            titleItem.text = title;
                            // A title row is added for every prediction, even when its title is
                            // empty or it has no probabilities.
                            items.add(titleItem);
                            probabilities = prediction.optJSONArray("probabilities");
                            int probabilityCount = 0;
                            if (probabilities != null) {
                                probabilityCount = probabilities.length();
                            }
                            if (probabilityCount > 0) {
                                PredictionItem probabilityItem;
                                // Exactly two probabilities use the line view, and any other
                                // positive count uses the list view. For example, three outcomes
                                // give a TYPE_LIST_PROGRESS row.
                                if (probabilityCount == 2) {
                                    // 两个选项
                                    probabilityItem = new PredictionItem(TYPE_LINE_PROGRESS);
                                } else {
                                    // 多个选项
                                    probabilityItem = new PredictionItem(TYPE_LIST_PROGRESS);
                                }
                                // The whole prediction object, including the copied canBet and
                                // state, becomes the row's data.
                                probabilityItem.json = prediction;
                                items.add(probabilityItem);
                            }
                        }

                        if (canBet == 0) {
                            // 不可投票
                            openBetOnStart = false;
                        }

                        // 赔率
                        JSONObject bestOddsObj = dataObject.optJSONObject("bestOdds");
                        // The odds block is used only when it has a "heads" key.
                        if (bestOddsObj != null && bestOddsObj.has("heads")) {
                            // 标题
                            String bestOddsTitle = dataObject.optString("bestOddsTitle", "Odds");
                            // Taken before the title is added, so it is the title's index. With 5
                            // rows already present, the title goes to 5 and the odds row to 6.
                            oddsPosition = items.size();
                            PredictionItem titleItem = new PredictionItem(TYPE_TITLE);
                            titleItem.text = bestOddsTitle;
                            items.add(titleItem);

                            PredictionItem oddsItem = new PredictionItem(TYPE_ODDS);
                            oddsItem.json = bestOddsObj;
                            items.add(oddsItem);
                        }

                        // insights
                        String aiInsights = dataObject.optString("aiInsights", "");
                        if (!TextUtils.isEmpty(aiInsights)) {
                            PredictionItem titleItem = new PredictionItem(TYPE_TITLE);
                            // This title text is fixed, unlike the odds title, which comes from
                            // the response.
                            titleItem.text = "Insights from AI";
                            items.add(titleItem);

                            PredictionItem insightsItem = new PredictionItem(TYPE_INSIGHT);
                            insightsItem.text = aiInsights;
                            items.add(insightsItem);
                        }

                        // teamData
                        teamTable = dataObject.optJSONObject("teamTable");
                        if (teamTable != null) {
                            teamTable.put("title", dataObject.optString("referenceTitle", ""));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Fetches the event's bets on the network executor. Message 3 is sent in finally whether or
     * not data arrived, so the summary row is always rebound. Message 0 starts this only when row
     * 0 is the summary.
     */
    private void loadBets() {
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = SignedHttpClient.getInstance().get("https://s.matchcenter.example/api/bets/event/" + eventId, null);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response without a "data" array leaves bets null.
                        bets = jsonObject.optJSONArray("data");
                        // 把第一项追加到末尾
                        if (bets != null && bets.length() > 1) {
                            // For example, [A, B, C] becomes [A, B, C, A]. A list with a single
                            // entry is left as it is.
                            bets.put(bets.optJSONObject(0));
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Returns at once while a request is in flight, so repeated bottom-of-list scrolls and the
     * call from loadRecommendQuestions cannot overlap. The page number is stored before the
     * request, and the next-page request is built from it.
     */
    private void loadNews(int page) {
        if (loadingNews) {
            return;
        }
        loadingNews = true;
        this.page = page;
        AppExecutors.getInstance().networkIO.execute(() -> {
            // Captured on the worker thread before any news rows are added, so it becomes the
            // first new index in the message.
            int size = items.size();
            try {
                RequestParams params = new RequestParams();
                params.put("page", String.valueOf(this.page));
                if (!TextUtils.isEmpty(newsRid)) {
                    params.put("rid", newsRid);
                }
                String result = SignedHttpClient.getInstance().get("https://s.matchcenter.example/api/news/event/" + eventId, params);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        // Replaced on every page that has data, and becomes empty when the
                        // response has no rid.
                        newsRid = dataObject.optString("rid", "");
                        JSONArray dataArray = dataObject.optJSONArray("news");
                        int count = 0;
                        if (dataArray != null) {
                            count = dataArray.length();
                        }
                        JSONObject newsJson;
                        NewsItem newsItem;
                        PredictionItem predictionItem;
                        // 第一次要加“Facts for Prediction”
                        if (this.page == 1 && count > 0 && teamTable == null) {
                            PredictionItem itemFacts = new PredictionItem(TYPE_TITLE);
                            itemFacts.text = "Facts for Prediction";
                            items.add(itemFacts);
                        }
                        for (int i = 0; i < count; i++) {
                            newsJson = dataArray.optJSONObject(i);
                            newsItem = new NewsItem();
                            // Each news JSON entry is parsed into a NewsItem that the news row
                            // binds from.
                            newsItem.parse(newsJson);
                            predictionItem = new PredictionItem(TYPE_NEWS);
                            predictionItem.news = newsItem;
                            items.add(predictionItem);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // E.g. size 12 before page 1 and 10 news plus the facts title added gives arg1 =
                // 12 and arg2 = 11. An empty or failed page sends arg2 = 0.
                int addSize = items.size() - size;
                Message message = new Message();
                message.what = 2;
                message.arg1 = size;
                message.arg2 = addSize;
                handler.sendMessage(message);
                // Cleared only after the message is queued, so a scroll cannot start the next page
                // before this page's rows are scheduled for insertion.
                loadingNews = false;
            }
        });
    }

    /**
     * Started by message 0 once prediction rows exist. It appends a question section title and one
     * row per prompt, then the team-table title and data. It posts message 1 only when rows were
     * added, and its finally block always starts news page 1, so news rows follow whatever this
     * method appended.
     */
    private void loadRecommendQuestions() {
        // 问题
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                int size = items.size();
                try {
                    RequestParams params = new RequestParams();
                    params.put("relation_type", "event");
                    params.put("relation_id", eventId);
                    String result = SignedHttpClient.getInstance().get("https://s.matchcenter.example/api/assistant/recommend_questions", params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            // 列表标题
                            PredictionItem titleItem = new PredictionItem(TYPE_QUESTION);
                            titleItem.text = dataObject.optString("title", "");
                            items.add(titleItem);
                            // 问题列表
                            JSONArray dataArray = dataObject.optJSONArray("recommend_prompts");
                            int count = 0;
                            if (dataArray != null) {
                                count = dataArray.length();
                            }
                            String question;
                            PredictionItem recommendItem;
                            for (int i = 0; i < count; i++) {
                                question = dataArray.getString(i);
                                recommendItem = new PredictionItem(TYPE_RECOMMEND);
                                recommendItem.text = question;
                                items.add(recommendItem);
                            }
                        }
                    }
                    // TeamData
                    if (teamTable != null) {
                        PredictionItem titleItem = new PredictionItem(TYPE_TITLE);
                        titleItem.text = "Facts for Prediction";
                        items.add(titleItem);

                        PredictionItem teamDataItem = new PredictionItem(TYPE_TEAM_DATA);
                        teamDataItem.json = teamTable;
                        items.add(teamDataItem);
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    int addSize = items.size() - size;
                    if (addSize > 0) {
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = size;
                        message.arg2 = addSize;
                        handler.sendMessage(message);
                    }

                    // Called from this worker thread after message 1 is queued, so news page 1 is
                    // inserted after the question and team rows.
                    loadNews(1);
                }
            }
        });
    }

    /**
     * Must be called before the view is created, because the first request is built from eventId
     * in onViewCreated.
     */
    public void init(String eventId, MatchDetailActivity activity) {
        this.eventId = eventId;
        this.matchActivity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view either loads the prediction or reuses the rows the fragment already holds.
        showContent();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only a non-null arguments bundle can set the flag; otherwise it keeps its current
            // value.
            openBetOnStart = bundle.getBoolean("openBet", false);
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View rootView = layoutInflater.inflate(R.layout.P, container, false);
        loadingView = rootView.findViewById(R.id.D2);
        emptyImage = rootView.findViewById(R.id.R1);
        betButton = rootView.findViewById(R.id.z3);
        recyclerView = rootView.findViewById(R.id.L2);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PredictionAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only at the bottom of the list. The next
                    // page is requested only while the last page had rows and no request is
                    // running.
                    if (!recyclerView.canScrollVertically(1) && hasMoreNews && !loadingNews) {
                        // 加载新闻数据
                        loadNews(page + 1);
                    }
                    // Reported every time scrolling stops, at any position.
                    Analytics.getInstance(context).reportExposure(recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (canBet) {
                    // The button shows once the odds title or any later row is the first visible
                    // row. When canBet is false, its visibility is never changed here, so it keeps
                    // the layout's setting.
                    if (layoutManager.findFirstVisibleItemPosition() >= oddsPosition) {
                        // 显示bet按钮
                        betButton.setVisibility(View.VISIBLE);
                    } else {
                        betButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        betButton.setOnClickListener((v) -> {
            betClickListener.onBetClick("AI", "", "");
        });

        // The markdown width is the screen width minus 30dp, with 15dp spacing and a 1dp value
        // passed to the config.
        int maxWidth = AppConstants.screenWidth - DensityUtils.dpToPx(context, 30.0F);
        int spacing = DensityUtils.dpToPx(context, 15.0F);
        markdownConfig = new MarkDownConfig(context, maxWidth, DensityUtils.dpToPx(context, 1.0F), spacing);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages that loaders have already posted, so none of them are handled after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads items only below shownCount. Rows that a loader has appended but not yet announced
     * stay out of the count and the positions.
     */
    public class PredictionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // One extra footer row is counted while more news may follow, e.g. 20 items give 21
            // rows and position 20 is TYPE_FOOTER.
            return shownCount + (hasMoreNews ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the list are only the footer; TYPE_FOOTER is never stored in items.
            if (position < shownCount) {
                return items.get(position).type;
            }
            return TYPE_FOOTER;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is worked out again from the position, so the cast below matches the holder
            // that onCreateViewHolder built for it.
            int type = getItemViewType(position);
            if (type == TYPE_BET_SUMMARY) {
                ((BetSummaryViewHolder) holder).bind(position);
            } else if (type == TYPE_TITLE) {
                ((TitleViewHolder) holder).bind(position);
            } else if (type == TYPE_LIST_PROGRESS) {
                ((ListProgressViewHolder) holder).bind(position);
            } else if (type == TYPE_LINE_PROGRESS) {
                ((LineProgressViewHolder) holder).bind(position);
            } else if (type == TYPE_ODDS) {
                ((OddsViewHolder) holder).bind(position);
            } else if (type == TYPE_INSIGHT) {
                ((InsightViewHolder) holder).bind(position);
            } else if (type == TYPE_TEAM_DATA) {
                ((TeamDataViewHolder) holder).bind(position);
            } else if (type == TYPE_QUESTION) {
                ((SectionViewHolder) holder).bind(position);
            } else if (type == TYPE_RECOMMEND) {
                ((QuestionViewHolder) holder).bind(position);
            } else if (type == TYPE_NEWS) {
                ((NewsViewHolder) holder).bind(position);
            } else if (type == TYPE_FOOTER) {
                // 空的就不用显示
            } else {
                // default
                ((TitleViewHolder) holder).bind(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_BET_SUMMARY) {
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.o1, parent, false);
                return new BetSummaryViewHolder(view);
            } else if (viewType == TYPE_LIST_PROGRESS) {
                // Progress and odds views are built in code and share betClickListener, so their
                // bet taps pass the same login check.
                MatchPredictionsListProgressView progressView = new MatchPredictionsListProgressView(MatchPredictionFragment.this.getContext());
                progressView.setBetClickListener(betClickListener);
                return new ListProgressViewHolder(progressView);
            } else if (viewType == TYPE_LINE_PROGRESS) {
                MatchPredictionsLineProgressView progressView = new MatchPredictionsLineProgressView(MatchPredictionFragment.this.getContext());
                progressView.setBetClickListener(betClickListener);
                return new LineProgressViewHolder(progressView);
            } else if (viewType == TYPE_ODDS) {
                MatchSummaryOddsView oddsView = new MatchSummaryOddsView(MatchPredictionFragment.this.getContext());
                oddsView.setBetClickListener(betClickListener);
                return new OddsViewHolder(oddsView);
            } else if (viewType == TYPE_INSIGHT) {
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.f1, parent, false);
                return new InsightViewHolder(view);
            } else if (viewType == TYPE_TEAM_DATA) {
                // The team-data view is also built in code; its click handling is set in
                // TeamDataViewHolder.
                return new TeamDataViewHolder(new MatchPredictionsTeamDataView(context));
            } else if (viewType == TYPE_QUESTION) {
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.l1, parent, false);
                return new SectionViewHolder(view);
            } else if (viewType == TYPE_RECOMMEND) {
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.k1, parent, false);
                return new QuestionViewHolder(view);
            } else if (viewType == TYPE_NEWS) {
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.j1, parent, false);
                return new NewsViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.C0, parent, false);
                return new FooterViewHolder(view);
            } else {
                // default
                LayoutInflater inflater = LayoutInflater.from(MatchPredictionFragment.this.getContext());
                View view = inflater.inflate(R.layout.n1, parent, false);
                return new TitleViewHolder(view);
            }
        }

        /**
         * Binds row 0 from its own JSON (total and myWagger) and from the fragment's bets array.
         */
        public class BetSummaryViewHolder extends RecyclerView.ViewHolder {
            private final TextView totalText;
            private final TextView myWaggerText;
            private final LinearLayout myWaggerLayout;
            private final MatchPredictionBetListView betList;

            public BetSummaryViewHolder(@NonNull View itemView) {
                super(itemView);
                totalText = itemView.findViewById(R.id.D5);
                myWaggerText = itemView.findViewById(R.id.J1);
                myWaggerLayout = itemView.findViewById(R.id.K1);
                betList = itemView.findViewById(R.id.A1);

                // 事件
                myWaggerLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(context, EventBetsActivity.class);
                    intent.putExtra("id", eventId);
                    startActivity(intent);
                });

                betList.setOnClickListener((v) -> {
                    // Opens the user list only once bets has at least one entry, and passes the
                    // whole array as a JSON string under "title".
                    if (bets != null && bets.length() >= 1) {
                        Intent intent = new Intent(context, MatchBetsUserListActivity.class);
                        intent.putExtra("title", bets.toString());
                        startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                totalText.setText(item.json.optString("totalWaggerDesc", ""));
                int myWagger = item.json.optInt("myWagger", 0);
                if (myWagger > 0) {
                    myWaggerText.setText(String.valueOf(myWagger));
                    myWaggerLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the wager area's space in the layout when
                    // the user has no wager.
                    myWaggerLayout.setVisibility(View.INVISIBLE);
                }
                // bets may still be null here; message 3 rebinds this row once loadBets ends.
                betList.setDataList(bets);
            }
        }

        public class ListProgressViewHolder extends RecyclerView.ViewHolder {
            private final MatchPredictionsListProgressView progressView;

            public ListProgressViewHolder(@NonNull View itemView) {
                super(itemView);
                progressView = (MatchPredictionsListProgressView) itemView;
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                progressView.setData(item.json);
            }
        }

        public class LineProgressViewHolder extends RecyclerView.ViewHolder {
            private final MatchPredictionsLineProgressView lineProgressView;

            public LineProgressViewHolder(@NonNull View itemView) {
                super(itemView);
                lineProgressView = (MatchPredictionsLineProgressView) itemView;
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                lineProgressView.setData(item.json);
            }
        }

        public class OddsViewHolder extends RecyclerView.ViewHolder {
            private final MatchSummaryOddsView oddsView;

            public OddsViewHolder(@NonNull View itemView) {
                super(itemView);
                oddsView = (MatchSummaryOddsView) itemView;
                // Only the child view with this id switches the host to its odds tab, not the
                // whole odds view.
                oddsView.findViewById(R.id.I1).setOnClickListener((v) -> {
                    if (matchActivity != null) {
                        matchActivity.showOddsTab();
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                oddsView.setData(item.json);
            }
        }

        public class InsightViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView insightText;
            /**
             * Kept per holder, so each insight holder posts exactly one refresh message: on its
             * first bind. The rebind that follows sees false and posts nothing.
             */
            private boolean firstBind = true;

            public InsightViewHolder(@NonNull View itemView) {
                super(itemView);
                insightText = itemView.findViewById(R.id.s5);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                // Renders the markdown into the text view every time the row is bound, including
                // the rebind from message 4.
                markdownConfig.render(insightText, item.text);

                if (firstBind) {
                    // notify to refresh this item
                    Message message = new Message();
                    message.what = 4;
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
                firstBind = false;
            }
        }

        public class TeamDataViewHolder extends RecyclerView.ViewHolder {
            private final MatchPredictionsTeamDataView teamDataView;

            public TeamDataViewHolder(@NonNull View itemView) {
                super(itemView);
                teamDataView = (MatchPredictionsTeamDataView) itemView;
                teamDataView.setOnClickListener(v -> {
                    // 跳转到联赛详情
                    Intent intent = new Intent(context, LeagueDetailActivity.class);
                    // The league name goes in the "id" extra along with position 1.
                    intent.putExtra("id", leagueName);
                    intent.putExtra("position", 1);
                    // Starts the activity through the context field rather than through the
                    // fragment, unlike the other row clicks.
                    context.startActivity(intent);
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                teamDataView.setData(item.json);
            }
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleText;

            public SectionViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.D5);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                titleText.setText(item.text);
            }
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            private final TextView questionText;
            /**
             * Text from the last bind, read by the click listener, so a recycled holder asks the
             * question it currently shows.
             */
            private String questionValue;

            public QuestionViewHolder(@NonNull View itemView) {
                super(itemView);
                questionText = itemView.findViewById(R.id.D5);
                questionText.setOnClickListener((v) -> {
                    if (matchActivity != null && !TextUtils.isEmpty(questionValue)) {
                        matchActivity.askQuestion(questionValue);
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                questionValue = item.text;
                // An empty prompt hides the text view, which leaves the row with nothing to tap.
                if (TextUtils.isEmpty(questionValue)) {
                    questionText.setVisibility(View.GONE);
                } else {
                    questionText.setVisibility(View.VISIBLE);
                    questionText.setText(questionValue);
                }
            }
        }

        public class NewsViewHolder extends RecyclerView.ViewHolder {
            private final TextView newsTitle;
            private final TextView newsSource;
            private final YSNetImageView newsImage;
            private final TJLayout newsLayout;
            /**
             * The url and newsId are set on each bind and read by the click listener; without a
             * url, a tap does nothing.
             */
            private String url;
            private String newsId;

            public NewsViewHolder(@NonNull View itemView) {
                super(itemView);
                newsLayout = itemView.findViewById(R.id.F5);
                newsTitle = itemView.findViewById(R.id.D5);
                newsSource = itemView.findViewById(R.id.V);
                newsImage = itemView.findViewById(R.id.u1);
                newsLayout.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(url)) {
                        // 跳转到WEB
                        Intent intent = new Intent(context, YSWebviewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("id", newsId);
                        startActivity(intent);
                        // The click is reported to the tracking layout after the web screen is
                        // started.
                        newsLayout.reportClick();
                    }
                });
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                if (item.news != null) {
                    url = item.news.url;
                    newsId = item.news.id;
                    newsTitle.setText(item.news.title);
                    newsSource.setText(item.news.source);
                    newsImage.loadImage(item.news.image);
                    // The news id is also set as the layout's tracking id, which the click report
                    // and exposure reports can use.
                    newsLayout.setTjId(item.news.id);
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;

            public TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.s5);
            }

            public void bind(int position) {
                PredictionItem item = items.get(position);
                textView.setText(item.text);
            }
        }
    }

    /**
     * Shared by the floating button, message 0 and the progress and odds views. A user who is not
     * logged in gets the login screen and nothing more. Otherwise the bet screen is launched
     * through betLauncher, so its result comes back to onBetResult. marketKey is added only when
     * non-empty, while name is always sent.
     */
    final BetClickListener betClickListener = (gameType, marketKey, name) -> {
        if (!AppConfig.isLoggedIn) {
            // 登录
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, QuickBetActivity.class);
        intent.putExtra("id", eventId);
        intent.putExtra("gameType", gameType);
        if (!TextUtils.isEmpty(marketKey)) {
            intent.putExtra("marketKey", marketKey);
        }
        intent.putExtra("name", name);
        this.betLauncher.launch(intent);
    };

    /**
     * Lets the row views report a bet tap with its game type, market key and display name.
     */
    public interface BetClickListener {
        void onBetClick(String gameType, String marketKey, String name);
    }

    /**
     * Registered in a field initializer, which runs while the fragment is constructed; the
     * Activity Result API requires registration before the fragment is created.
     */
    private final ActivityResultLauncher betLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback(){
        @Override
        public void onActivityResult(Object res) {
            onBetResult((ActivityResult) res);
        }

        public void onBetResult(ActivityResult result) {
            if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                Intent data = result.getData();
                int betAmount = 0;
                if (data != null) {
                    betAmount = data.getIntExtra("betAmount", 0);
                }
                try {
                    // 处理结果
                    if (betAmount > 0 && !items.isEmpty()) {
                        PredictionItem betSummaryItem = items.get(0);
                        if (betSummaryItem.type == TYPE_BET_SUMMARY) {
                            betSummaryItem.json.put("myWagger", betSummaryItem.json.optInt("myWagger", 0) + betAmount);
                            adapter.notifyItemRangeChanged(0, 1);
                        }
                        AppConfig.betChanged = true;
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }
    });

    /**
     * One list row. type picks the holder; text feeds the title, insight, section and question
     * rows; json feeds the summary, progress, odds and team rows; news feeds the news rows.
     */
    private static class PredictionItem {
        public int type;
        public String text;
        public JSONObject json;
        public NewsItem news = null;

        public PredictionItem(int type) {
            this.type = type;
        }
    }
}

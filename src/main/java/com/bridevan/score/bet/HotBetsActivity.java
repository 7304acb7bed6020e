package com.bridevan.score.bet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.link.SignedHttpClient;

import http.RequestParams;

import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;

import viewbinding.HotBetsBinding;

import core.AppConfig;
import util.AppExecutors;
import util.Logger;

import model.BetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotBetsActivity extends YSBaseActivity {

    public HotBetsBinding binding;
    public final ArrayList<BetInfo> bets = new ArrayList<>();
    public BetAdapter adapter;
    public int page;
    public boolean loading;
    public boolean hasMore;
    public final int refreshWhat = 1;

    public final BetAdapter.BetItemListener itemListener = new BetAdapter.BetItemListener() {
        @Override
        public void onBetClick(String eventId) {
            Intent intent = new Intent(HotBetsActivity.this, MatchDetailActivity.class);
            intent.putExtra("id", eventId);
            startActivity(intent);
        }

        @Override
        public void onBetDetailClick(String eventId) {
            // Logged-out users go to the login screen instead of the bet screen.
            if (!AppConfig.isLoggedIn) {
                startActivity(new Intent(HotBetsActivity.this, LoginActivity.class));
                return;
            }
            Intent intent = new Intent(HotBetsActivity.this, QuickBetActivity.class);
            intent.putExtra("id", eventId);
            startActivity(intent);
        }
    };

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                if (binding.loadingView.getVisibility() != View.GONE) {
                    binding.loadingView.setVisibility(View.GONE);
                }
                binding.swipeRefreshLayout.setRefreshing(false);
                // The rows go in here, on the main thread, so the list never lays out rows it was
                // not told of. The page moves only with its rows, so a failed page is asked for
                // again on the next scroll.
                int previousSize = bets.size();
                if (msg.obj != null) {
                    page = msg.arg1;
                    // The list is cleared only once a non-empty response arrives, so a failed
                    // first page keeps the rows already shown.
                    if (page < 2) {
                        bets.clear();
                    }
                    bets.addAll((ArrayList<BetInfo>) msg.obj);
                }
                loading = false;
                adapter.setLoading(hasMore);
                int newSize = adapter.getItemCount();
                // previousSize is the list size before loading; a reloaded first page needs a full refresh
                if (previousSize == 0 || page >= 2) {
                    // Page 1 fills an empty list, so the range starts at 0. Later pages pass only
                    // the appended rows: 20 rows before and 30 after on page 3 give start 20,
                    // count 10 (the footer row was there before).
                    int startIndex = page >= 2 ? previousSize : 0;
                    adapter.notifyItemRangeInserted(startIndex, newSize - 1 - startIndex);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public final void loadBets(int targetPage) {
        // Only one request runs at a time, until the refresh handler has taken its answer.
        if (loading) return;
        loading = true;
        AppExecutors.getInstance().networkIO.execute(() -> {
            // The page's rows, handed to the main thread; null when the request or parsing fails.
            ArrayList<BetInfo> loaded = null;
            try {
                RequestParams params = new RequestParams();
                params.put("page", "" + targetPage);
                String response = SignedHttpClient.getInstance().get("https://api.betapp.example/api/bets/hot", params);
                if (!TextUtils.isEmpty(response)) {
                    loaded = new ArrayList<>();
                    JSONObject json = new JSONObject(response);
                    JSONArray dataArray = json.optJSONArray("data");
                    int dataLength = dataArray != null ? dataArray.length() : 0;
                    for (int i = 0; i < dataLength; i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        BetInfo betInfo = new BetInfo(item);
                        loaded.add(betInfo);
                    }
                    // A page with five or more items allows another load. Four or fewer end paging
                    // until the next refresh.
                    hasMore = dataLength > 4;
                }
            } catch (Exception e) {
                loaded = null;
                Logger.log(e);
            } finally {
                // This runs on every outcome, so the handler releases the loading flag and the
                // spinner stops even when the request or parsing fails.
                Message msg = new Message();
                msg.what = refreshWhat;
                msg.arg1 = targetPage;
                msg.obj = loaded;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = HotBetsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new BetAdapter(this, bets, itemListener);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only after scrolling has settled at the bottom and more
                // pages exist.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && 
                        hasMore && !loading) {
                    HotBetsActivity.this.loadBets(page + 1);
                }
            }
        });
        binding.swipeRefreshLayout.setOnRefreshListener(() -> loadBets(1));
        loadBets(1);
    }

    @Override
    public void onDestroy() {
        // Queued refreshes are dropped so none reaches the views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

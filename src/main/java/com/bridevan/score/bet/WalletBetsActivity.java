package com.bridevan.score.bet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridevan.football.R;
import com.bridevan.score.common.SegmentedView;
import com.bridevan.score.common.YSBaseActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.link.SignedHttpClient;
import betlist.BetListAdapter;
import http.RequestParams;
import model.Bet;
import util.AppExecutors;
import util.Logger;

/**
 * Lists the user's bets under a status filter picked by segment, loads further pages on scroll to
 * the bottom, and shows win/loss stats above the list.
 */
public class WalletBetsActivity extends YSBaseActivity
{
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public BetListAdapter adapter;
    public TextView winsText;
    public TextView pointsText;
    public TextView rateText;
    public TextView lossesText;
    public final ArrayList bets=new ArrayList();
    public int page=1;
    public LinearLayoutManager layoutManager;
    /**
     * An empty status means no filter (segment 0); it is sent as the "status" request parameter on
     * every page.
     */
    public String status="";
    public boolean hasMore=false;
    /**
     * Set before a request is queued and cleared when its answer reaches the main thread, so only
     * one page request runs at a time.
     */
    public boolean loading=false;
    /**
     * A reload from page 1 asked for while a page loads. It runs once that page's answer is in,
     * and that answer is dropped; reloadClears is the load flag it runs with.
     */
    public boolean reloadPending=false;
    public boolean reloadClears=false;
    
    public final SegmentedView.SegmentedViewListener segmentListener=new SegmentedView.SegmentedViewListener()
    {
        @Override
        public void onSegmentSelected(int index)
        {
            // An index outside 0–2 keeps the current status but still reloads from page 1.
            switch(index) {
                case 0:
                    status = "";
                    break;
                case 1:
                    status = "accepted";
                    break;
                case 2:
                    status = "settled";
                    break;
            }
            page=1;
            // Passing true clears the list and shows the loading overlay, at once or once a running
            // request is in, so rows from the old filter do not stay on screen.
            loadBets(page, true);
        }
    };

    // what 1: bet list loaded, arg1 holds the list size before loading; what 2: stats loaded
    public final Handler handler= new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    loading = false;
                    if (reloadPending) {
                        reloadPending = false;
                        loadBets(1, reloadClears);
                        reloadClears = false;
                        break;
                    }
                    if (loadingLayout.getVisibility() != View.GONE) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    refreshLayout.setRefreshing(false);
                    // The rows are changed here, on the main thread, so the list never lays out
                    // rows it was not told of. A page 1 replaces them.
                    if (msg.obj != null) {
                        if (page < 2) {
                            bets.clear();
                        }
                        bets.addAll((ArrayList) msg.obj);
                    }
                    adapter.setLoading(hasMore);
                    int itemCount = adapter.getItemCount();
                    // arg1 is the list size captured when the request was queued.
                    int old= msg.arg1;
                    // A page 1 reload replaced the rows, so a ranged update cannot describe the
                    // change.
                    if (old!= 0 && page < 2) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Page 1 reports the whole list from 0, and later pages only the appended
                        // rows. With old=20 and 30 items on page 2, the range is offset 20 with
                        // count 10 (the footer row was there before).
                        int offset= page >= 2 ? old : 0;
                        adapter.notifyItemRangeInserted(offset, itemCount - 1 - offset);
                    }
                    // Page 1 goes in above the footer, so the list is taken back to its top.
                    if (page < 2) {
                        layoutManager.scrollToPosition(0);
                    }
                    // A failed page is asked for again on the next scroll.
                    if (msg.obj == null && page > 1) {
                        page--;
                    }
                    break;
                case 2:
                    Hashtable stats=(Hashtable) msg.obj;
                    // A count the answer lacks keeps its layout text.
                    if (stats.containsKey("loss")) {
                        lossesText.setText(stats.get("loss")+" Losses");
                    }
                    if (stats.containsKey("win")) {
                        winsText.setText(stats.get("win")+" Wins");
                    }
                    pointsText.setText((String) stats.get("winPoint"));
                    rateText.setText((String) stats.get("winRate"));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w);
        initViews();
    }
    
    private void initViews()
    {
        loadingLayout=findViewById(R.id.D2);
        loadingLayout.setVisibility(View.INVISIBLE);
        winsText=findViewById(R.id.n5);
        pointsText=findViewById(R.id.m5);
        rateText=findViewById(R.id.T4);
        lossesText=findViewById(R.id.e5);
        SegmentedView segmentView=findViewById(R.id.q3);
        segmentView.setSegmentedViewListener(segmentListener);
        recyclerView=findViewById(R.id.L2);
        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new BetListAdapter(this, bets);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state)
            {
                super.onScrollStateChanged(view, state);
                // load the next page once the list is scrolled to the bottom and stopped
                if (!view.canScrollVertically(1) && state == RecyclerView.SCROLL_STATE_IDLE) {
                    if (hasMore && !loading) {
                        page++;
                        loadBets(page, false);
                    }
                }
            }
        });
        refreshLayout=findViewById(R.id.F3);
        refreshLayout.setOnRefreshListener(() -> {
            page = 1;
            // Unlike a segment change, this passes false, so the current rows stay visible until
            // the worker replaces them.
            loadBets(1, false);
        });
        // Stats are loaded once here and are not reloaded when the segment changes.
        loadStats();
        ArrayList<String> tabs=new ArrayList();
        tabs.add(getString(R.string.t));
        tabs.add(getString(R.string.s));
        tabs.add(getString(R.string.u));
        // Tab order must match the indexes 0–2 handled in segmentListener.
        segmentView.setDataList(tabs);
    }
    
    public final void loadStats()
    {
        AppExecutors.getInstance().networkIO.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String url="https://api.service.example/api/bet_stats/my";
                    String json= SignedHttpClient.getInstance().get(url, null);
                    // On an empty response or a missing "data" object, no message is sent and the
                    // stats views keep their layout text.
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject data=(new JSONObject(json)).optJSONObject("data");
                        if (data!= null) {
                            Hashtable<String, String> stats=new Hashtable();
                            if (data.has("winPoint")) {
                                stats.put("winPoint", data.optString("winPoint", ""));
                            }
                            if (data.has("winRate")) {
                                stats.put("winRate", data.optString("winRate", ""));
                            }
                            if (data.has("lossNum")) {
                                // Counts are stored as strings so the handler can append its
                                // labels.
                                stats.put("loss", String.valueOf(data.optInt("lossNum", 0)));
                            }
                            if (data.has("winNum")) {
                                stats.put("win", String.valueOf(data.optInt("winNum", 0)));
                            }
                            Message msg=new Message();
                            msg.what = 2;
                            msg.obj = stats;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        });
    }
    
    /**
     * Pages are 1-based. A later page asked for while another request is running is ignored; a
     * page 1, from a segment change or a refresh, waits for that request and then runs.
     */
    public final void loadBets(int page, boolean load)
    {
        if (!loading) {
            this.page = page;
            if (page <= 1) {
                if (load) {
                    if (!bets.isEmpty()) {
                        bets.clear();
                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (load) {
                loadingLayout.setVisibility(RelativeLayout.VISIBLE);
            }
            loading = true;
            // Captured before the request, so the handler can work out which rows are new.
            int listSize=bets.size();
            AppExecutors.getInstance().networkIO.execute(() -> {
                ArrayList loaded = null;
                try {
                    String url="https://api.service.example/api/bets/my";
                    RequestParams params=new RequestParams();
                    // The request reads the field, not the parameter, although both hold the same
                    // value at this point.
                    params.put("page", "" + this.page);
                    params.put("status", status);
                    String json= SignedHttpClient.getInstance().get(url, params);
                    if (!TextUtils.isEmpty(json)) {
                        // The list is only replaced after a non-empty response, so a failed
                        // refresh keeps the old rows.
                        loaded = new ArrayList();
                        JSONArray arr=(new JSONObject(json)).optJSONArray("data");
                        int limit = arr != null? arr.length(): 0;
                        for (int i=0; i < limit; i++) {
                            loaded.add(new Bet(arr.getJSONObject(i)));
                        }
                        // Five or more rows counts as a full page. An empty response leaves
                        // hasMore at its previous value.
                        hasMore = limit > 4;
                    }
                } catch (Exception e) {
                    loaded = null;
                    Logger.log(e);
                } finally {
                    // This runs even on failure, so the refresh spinner and the overlay are always
                    // cleared.
                    Message msg=new Message();
                    msg.what = 1;
                    msg.arg1 = listSize;
                    msg.obj = loaded;
                    handler.sendMessage(msg);
                }
            });
        } else if (page <= 1) {
            reloadPending = true;
            reloadClears = reloadClears || load;
        }
    }
}

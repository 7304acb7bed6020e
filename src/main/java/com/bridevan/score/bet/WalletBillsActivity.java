/*
 * Shows the user's wallet balance and a paged list of wallet bills grouped under month headers. A
 * bills load runs on the network executor, parses the JSON into BillItem rows and posts them to
 * the main-thread handler, which merges them into items, sets hasMore and redraws the list. The
 * busy flag, set by loadBills and cleared by the handler, allows one bills request at a time, and
 * page and items are shared between the loader and the handler. onResume reloads page 1 and the
 * balance, swipe-to-refresh reloads page 1, and stopping at the bottom of the list loads the next
 * page.
 */
package com.bridevan.score.bet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.link.SignedHttpClient;
import http.RequestParams;
import model.BillDetail;
import util.AppConfigManager;
import util.AppExecutors;
import util.Logger;

public class WalletBillsActivity extends YSBaseActivity
{
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout loadingLayout;
    public BillsAdapter adapter;
    public TextView balanceText;
    public boolean hasMore;
    /**
     * Set while a bills request is running, until its answer reaches the main thread, so
     * overlapping page loads are dropped.
     */
    public boolean busy;
    /**
     * View types: each BillItem carries monthType or billType, and footerType is returned only for
     * the extra row after the items.
     */
    public final int monthType=1;
    public final int billType=2;
    public final int footerType=3;
    public int page=1;
    /**
     * Seeded from AppConfigManager in initViews, then overwritten on the network thread by
     * loadBalance and shown by handler message 2.
     */
    public int balance=0;
    public ArrayList<BillItem> items= new ArrayList<>();

    // what 1: bills loaded; what 2: balance loaded
    public final Handler handler=new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The rows and the footer change here, on the main thread, where the list
                    // reads them. A page 1 answer with "data" replaces the list.
                    if (msg.obj != null) {
                        if (page <= 1) {
                            items.clear();
                        }
                        items.addAll((ArrayList<BillItem>) msg.obj);
                    }
                    busy = false;
                    // arg1 counts bill rows only, not month headers, so more than 10 bills keeps
                    // the footer and further paging; a failed load sends 0, which hides the footer
                    // and stops paging.
                    hasMore = msg.arg1 > 10;
                    refreshLayout.setRefreshing(false);
                    // A full refresh is used because page 1 replaces rows and the footer row may
                    // appear or vanish with hasMore.
                    adapter.notifyDataSetChanged();
                    // Only a page 1 answer hides the loading overlay; later pages leave it as it
                    // is.
                    if (page < 2) {
                        if (loadingLayout.getVisibility() != View.GONE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    // Runs whether or not the request changed balance, so a failed request shows
                    // the last known value again.
                    balanceText.setText(String.valueOf(balance));
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x);
        initViews();
    }
    
    private void initViews()
    {
        // The stored balance is shown at once, before loadBalance answers.
        balance=AppConfigManager.getInstance(context).getBalance();
        loadingLayout=findViewById(R.id.s1);
        balanceText=findViewById(R.id.P4);
        balanceText.setText(String.valueOf(balance));
        recyclerView=findViewById(R.id.L2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new BillsAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout=findViewById(R.id.F3);
        // A refresh while a request runs is dropped by loadBills; the spinner still stops when
        // that running request's answer reaches the handler.
        refreshLayout.setOnRefreshListener(() -> loadBills(1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i)
            {
                super.onScrollStateChanged(recyclerView, i);
                if (recyclerView.canScrollVertically(1)) {
                    return;
                }
                // load the next page once the list is scrolled to the bottom and stopped
                if (i == RecyclerView.SCROLL_STATE_IDLE && hasMore && !busy) {
                    // ++page moves the field to the next page before the call; loadBills then
                    // stores the same value again.
                    loadBills(++page);
                }
            }
        });
    }
    
    /**
     * Fetches one 1-based page of bills. Calls made while busy are ignored entirely, page 1
     * included; every accepted call answers through handler message 1 with the bill count in arg1
     * and the rows, or null, in obj.
     */
    public final void loadBills(final int page)
    {
        if (!busy) {
            // Stored on the main thread before the request, so the handler knows which page the
            // answer belongs to.
            this.page = page;
            busy = true;
            AppExecutors.getInstance().networkIO.execute(() -> {
                int count=0;
                ArrayList<BillItem> loaded = null;
                try {
                    RequestParams params=new RequestParams();
                    String url = "https://api.service.example/api/wallet_bills/group_by_month/my";
                    params.put("page", page + "");
                    String json = SignedHttpClient.getInstance().get(url, params);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("data")) {
                            JSONArray groupArr = jsonObject.optJSONArray("data");
                            // Page 1 replaces the list only when the response has "data", so a
                            // failed refresh keeps the old rows.
                            loaded = new ArrayList<>();
                            String monthStr="";
                            // For later pages, starting from the last shown row's month means a
                            // page that continues that month adds no second header. On page 1
                            // monthStr stays empty, so the first group gets a header unless its
                            // month is also empty.
                            if (page > 1 && !items.isEmpty()) {
                                BillItem last = items.get(items.size() - 1);
                                monthStr = last.month;
                            }
                            int total = groupArr != null ? groupArr.length() : 0;
                            for (int i = 0; i < total; i++) {
                                JSONObject group=groupArr.getJSONObject(i);
                                String curMonth=group.optString("month", "");
                                // add a month header when a new month starts
                                if (!monthStr.equals(curMonth)) {
                                    BillItem monthItem=new BillItem(monthType);
                                    monthItem.month = curMonth;
                                    loaded.add(monthItem);
                                    monthStr = curMonth;
                                }
                                JSONArray bills=group.optJSONArray("bills");
                                int billCount=bills != null? bills.length(): 0;
                                for (int j=0; j < billCount; j++) {
                                    JSONObject billObj=bills.optJSONObject(j);
                                    BillDetail detail=new BillDetail();
                                    detail.amount = billObj.optInt("amount", 0);
                                    detail.isBetWin = billObj.optInt("isBetWin", 0);
                                    detail.description = billObj.optString("description", "");
                                    detail.displayTime = billObj.optString("displayTime", "");
                                    BillItem billItem=new BillItem(billType);
                                    billItem.month = curMonth;
                                    billItem.detail = detail;
                                    loaded.add(billItem);
                                    // Only bills are counted; this count drives hasMore in the
                                    // handler.
                                    count++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    // Sent from finally so busy is cleared even after an exception; obj stays null
                    // when the response was empty or had no "data" key.
                    handler.sendMessage(handler.obtainMessage(1, count, 0, loaded));
                }
            });
        }
    }
    
    public final void loadBalance()
    {
        final String urlStr="https://api.service.example/api/user/wallet";
        AppExecutors.getInstance().networkIO.execute(() -> {
                try {
                    String json = SignedHttpClient.getInstance().get(urlStr, null);
                    if (TextUtils.isEmpty(json)) {
                        // Returning here still runs the finally block, so message 2 is sent and
                        // the old balance is shown again.
                        return;
                    }
                    JSONObject resObj = new JSONObject(json);
                    JSONObject dataObj = resObj.optJSONObject("data");
                    if (dataObj != null) {
                        // Written on the network thread and read by handler message 2 on the main
                        // thread.
                        balance = dataObj.optInt("balance", 0);
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                } finally {
                    handler.sendEmptyMessage(2);
                }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each time the activity comes back to the front, page 1 and the balance are fetched
        // again; page 1 replaces the list when it arrives with data.
        loadBills(1);
        loadBalance();
    }
    
    public static class MonthViewHolder extends RecyclerView.ViewHolder
    {
        public TextView monthText;

        public MonthViewHolder(View view)
        {
            super(view);
            monthText=view.findViewById(R.id.k5);
        }

        public void bind(String month)
        {
            monthText.setText(month);
        }
    }
    
    /**
     * Not static, so bind can use the activity's application context to resolve colours.
     */
    public class BillViewHolder extends RecyclerView.ViewHolder
    {
        public TextView amountText;
        public TextView descriptionText;
        public TextView timeText;
        public TextView winBadge;

        public BillViewHolder(View view)
        {
            super(view);
            amountText=view.findViewById(R.id.O4);
            descriptionText=view.findViewById(R.id.a5);
            timeText=view.findViewById(R.id.j5);
            winBadge=view.findViewById(R.id.M4);
        }

        public void bind(BillDetail detail)
        {
            // Positive amounts get a "+" sign, negative ones carry their own "-", and zero shows
            // as plain 0: 50 shows "+50", -20 shows "-20".
            StringBuilder amountStr = new StringBuilder(detail.amount > 0 ? "+" : "");
            amountStr.append(detail.amount);
            amountText.setText(amountStr.toString());
            // Positive amounts use colour k; zero and negative amounts use n.
            int colorRes = detail.amount > 0 ? R.color.k : R.color.n;
            amountText.setTextColor(getApplicationContext().getColor(colorRes));
            descriptionText.setText(detail.description);
            timeText.setText(detail.displayTime);
            // The badge shows only when isBetWin is exactly 1.
            int showWinBadge = detail.isBetWin == 1 ? View.VISIBLE : View.GONE;
            winBadge.setVisibility(showWinBadge);
        }
    }
    
    /**
     * Inner class, so it reads the activity's items and hasMore directly; both change only in the
     * handler, on the main thread, before notifyDataSetChanged.
     */
    public class BillsAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemCount()
        {
            // One extra footer row is counted while hasMore is true: with 12 items and hasMore
            // there are 13 positions, and position 12 is the footer.
            return items.size() + (hasMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position < items.size()) {
                return items.get(position).type;
            }
            return footerType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            int type=getItemViewType(position);
            // The footer has nothing to bind.
            if (type == billType) {
                ((BillViewHolder) holder).bind(items.get(position).detail);
            } else if (type == monthType) {
                ((MonthViewHolder) holder).bind(items.get(position).month);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type)
        {
            if (type == billType) {
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.Y1, parent, false);
                return new BillViewHolder(view);
            } else if (type == monthType) {
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.Z1, parent, false);
                return new MonthViewHolder(view);
            } else {
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.C0, parent, false);
                return new FooterViewHolder(view);
            }
        }
    }
    
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }
    
    /**
     * One list row, either a month header or a bill. month is set on both, so the next page can
     * tell which month the list ended on; detail is set only for bills.
     */
    public static class BillItem
    {
        public int type;
        public String month;
        public BillDetail detail;

        public BillItem(int type)
        {
            // Starts empty rather than null, so the header comparison in loadBills can call equals
            // on a last row's month.
            this.month = "";
            this.type = type;
        }
    }
}

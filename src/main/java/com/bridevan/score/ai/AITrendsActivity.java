/*
 * Loads prediction statistics from a signed HTTP request and shows them in a list as either a
 * privileges offer or line and bar charts. loadData clears the list, then fetches and parses on a
 * network thread. It hands the parsed lists to the main thread, then sends a loaded message that
 * notifies the adapter and shows or hides the period tabs. Chart rows are kept per period, and
 * segmentListener copies the chosen period into items, which is the only list the adapter reads.
 * The privileges button leads to login or upgrade, and loadData runs again after a login return or
 * a successful upgrade.
 */
package com.bridevan.score.ai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.common.SegmentedView;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.purchase.UpgradeActivity;

import binding.ActivityAiTrendsBinding;
import app.link.SignedHttpClient;
import core.AppConfig;
import util.AppExecutors;
import util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AITrendsActivity extends YSBaseActivity {
    public ActivityAiTrendsBinding binding;
    public TrendsAdapter adapter;

    /**
     * One list row. Which fields are filled depends on type: a privilege header uses title,
     * description and buttonText, a privilege item uses title, description and image, and a chart
     * row uses only chartData.
     */
    public static class TrendItem {
        public int type;
        public String title;
        public String description;
        public String buttonText;
        public String image;
        public JSONObject chartData;

        public TrendItem(int type) {
            this.type = type;
        }
    }

    /**
     * Row kinds. These values are stored in TrendItem.type, returned by getItemViewType and
     * switched on in onCreateViewHolder and onBindViewHolder, so they must stay distinct.
     */
    public final int viewTypePrivilegeHeader = 1;
    public final int viewTypePrivilegeItem = 2;
    public final int viewTypeLine = 3;
    public final int viewTypeBar = 4;

    /**
     * Stays empty until a response other than 405 arrives, then holds the three period labels.
     * While it is empty the loaded message hides the segmented view.
     */
    public final ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Chart rows for each period, replaced on the main thread after a successful response that is
     * not 405. segmentListener copies one of them into items.
     */
    public final ArrayList<TrendItem> weekItems = new ArrayList<>();
    public final ArrayList<TrendItem> monthItems = new ArrayList<>();
    public final ArrayList<TrendItem> threeMonthItems = new ArrayList<>();
    /**
     * Rows the adapter shows. The adapter reads it by position, so each change on the main thread
     * is followed by a notify call.
     */
    public final ArrayList<TrendItem> items = new ArrayList<>();
    /**
     * Set when the privileges button sends the user to login, and consumed once by onResume so the
     * list reloads on return.
     */
    public boolean pendingRefresh = false;

    /**
     * The value of msg.what for the message sent from loadData's finally block, so it arrives
     * after success, an empty response or an exception alike.
     */
    public final int messageLoaded = 1;

    /**
     * Runs on the main looper. Both the posted list update and the loaded message run here, in the
     * order they were queued.
     */
    @SuppressLint("HandlerLeak")
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == messageLoaded) {
                // arg1 holds the item count from before the load
                int count = adapter.getItemCount();
                // A list that was empty before, or has grown, has its old rows changed and the rest
                // inserted. A list that shrank or kept its size gets a full data-set refresh.
                // loadData empties items before starting the worker, so arg1 is normally 0.
                if (msg.arg1 == 0 || count > msg.arg1) {
                    // Example: arg1 0 and count 3 give an empty changed range (0, 0) and then rows
                    // 0 to 2 inserted.
                    adapter.notifyItemRangeChanged(0, msg.arg1);
                    adapter.notifyItemRangeInserted(msg.arg1, count - msg.arg1);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // The loading view is hidden on every loaded message, including those sent after a
                // failure.
                if (binding.loadingView.getVisibility() != View.GONE) {
                    binding.loadingView.setVisibility(View.GONE);
                }

                // A 405 response does not touch tabTitles, so the tabs hide only while no other
                // kind of response has been loaded.
                if (tabTitles.isEmpty()) {
                    if (binding.segmentedView.getVisibility() != View.GONE) {
                        binding.segmentedView.setVisibility(View.GONE);
                    }
                } else {
                    if (binding.segmentedView.getVisibility() != View.VISIBLE) {
                        binding.segmentedView.setVisibility(View.VISIBLE);
                    }
                    binding.segmentedView.setDataList(tabTitles);
                }
            }
        }
    };

    /**
     * Index 0 selects the week rows, 1 the month rows, and any other index the three-month rows.
     */
    public final SegmentedView.SegmentedViewListener segmentListener = new SegmentedView.SegmentedViewListener() {
        @Override
        public void onSegmentSelected(int index) {
            // The count is read before clearing, because it decides between a ranged update and a
            // full refresh below.
            int previousCount = items.size();
            items.clear();
            if (index == 0) {
                items.addAll(weekItems);
            } else if (index == 1) {
                items.addAll(monthItems);
            } else {
                items.addAll(threeMonthItems);
            }
            int newCount = items.size();
            // Same rule as the loaded message: a previously empty or grown list has its old rows
            // changed and the rest inserted, anything else takes a full refresh.
            if (previousCount == 0 || newCount > previousCount) {
                // Example: going from 3 rows to 5 marks rows 0 to 2 changed and inserts rows 3 and
                // 4. Going from 5 to 3 takes notifyDataSetChanged.
                adapter.notifyItemRangeChanged(0, previousCount);
                adapter.notifyItemRangeInserted(previousCount, newCount - previousCount);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAiTrendsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new TrendsAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.segmentedView.setSegmentedViewListener(segmentListener);

        // loadData runs last because it uses binding.loadingView and the adapter set up above.
        loadData();
    }

    @Override
    public void onDestroy() {
        // Drops runnables and loaded messages that are still queued, so none of them touch the
        // views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once after returning from the login screen opened by the privileges button.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadData();
        }
    }

    /**
     * Built in a field initializer, so it is registered while the activity is constructed, which
     * the Activity Result API requires before the activity starts. Only RESULT_OK reloads, so a
     * cancelled upgrade keeps the current rows.
     */
    public final ActivityResultLauncher<Intent> upgradeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    loadData();
                }
            });

    /**
     * Called on the main thread. It shows the loading view and clears the current rows, then
     * fetches and parses on the networkIO executor.
     */
    public final void loadData() {
        if (binding.loadingView.getVisibility() != View.VISIBLE) {
            binding.loadingView.setVisibility(View.VISIBLE);
        }
        // Old rows are removed at once so they do not stay visible under the loading view.
        if (!items.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        AppExecutors.getInstance().networkIO.execute(() -> {
            // Read on the worker after the clear above and passed as arg1 of the loaded message.
            int previousCount = items.size();
            try {
                String response = SignedHttpClient.getInstance().get("https://stats.example/api/prediction_statistics", null);
                // A null or empty response skips parsing and the post, but the finally block still
                // sends the loaded message.
                if (!TextUtils.isEmpty(response)) {
                    // Parsed into these lists here. The main thread puts them in place before the
                    // loaded message, as the list and the tabs read them there.
                    ArrayList<TrendItem> loaded = new ArrayList<>();
                    ArrayList<TrendItem> week = new ArrayList<>();
                    ArrayList<TrendItem> month = new ArrayList<>();
                    ArrayList<TrendItem> threeMonths = new ArrayList<>();
                    JSONObject root = new JSONObject(response);
                    // A missing code defaults to 1 and takes the chart branch.
                    int code = root.optInt("code", 1);
                    JSONObject data = root.optJSONObject("data");

                    // Code 405: show the privileges offer instead of the charts
                    if (code == 405) {
                        if (data != null) {
                            // The header row comes first, then one row for each morePrivileges
                            // entry. If data is null, loaded stays empty.
                            TrendItem header = new TrendItem(viewTypePrivilegeHeader);
                            header.title = data.optString("title", "");
                            header.description = data.optString("description", "");
                            header.buttonText = data.optString("buttonText", "");
                            loaded.add(header);

                            JSONArray morePrivileges = data.optJSONArray("morePrivileges");
                            int count = morePrivileges != null ? morePrivileges.length() : 0;
                            for (int i = 0; i < count; i++) {
                                JSONObject privilege = morePrivileges.optJSONObject(i);
                                TrendItem item = new TrendItem(viewTypePrivilegeItem);
                                item.title = privilege.optString("title", "");
                                item.description = privilege.optString("description", "");
                                item.image = privilege.optString("image", "");
                                loaded.add(item);
                            }
                        }
                    } else {
                        if (data != null) {
                            // parseItems turns a missing array into an empty list, so any period
                            // can end up with no rows.
                            week.addAll(parseItems(data.optJSONArray("days_week")));
                            month.addAll(parseItems(data.optJSONArray("days_month")));
                            threeMonths.addAll(parseItems(data.optJSONArray("days_3_months")));
                        }
                    }
                    // This runnable is queued on uiHandler before the finally block sends its
                    // message, so the lists are filled before the loaded message notifies the
                    // adapter.
                    uiHandler.post(() -> {
                        items.clear();
                        // After a response other than 405, loaded is empty, so items stays empty
                        // here. Chart rows reach items only through segmentListener.
                        items.addAll(loaded);
                        // A 405 response leaves the period lists and the tab labels as they were.
                        if (code != 405) {
                            weekItems.clear();
                            monthItems.clear();
                            threeMonthItems.clear();
                            weekItems.addAll(week);
                            monthItems.addAll(month);
                            threeMonthItems.addAll(threeMonths);
                            tabTitles.clear();
                            tabTitles.add("Past Week");
                            tabTitles.add("Past Month");
                            tabTitles.add("Past 3 Months");
                        }
                    });
                }
            } catch (Exception e) {
                // An exception before the post skips it, so the lists keep their current content
                // and only the loaded message runs.
                Logger.log(e);
            } finally {
                Message msg = new Message();
                msg.arg1 = previousCount;
                msg.what = messageLoaded;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds one chart row for each object in the array. A null array gives an empty list.
     */
    public final ArrayList<TrendItem> parseItems(@Nullable JSONArray array) {
        ArrayList<TrendItem> result = new ArrayList<>();
        try {
            int count = array != null ? array.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject data = array.optJSONObject(i);
                // A missing type counts as "line", and any value other than "bar" also gives a
                // line chart.
                String type = data.optString("type", "line");
                int viewType = type.equals("bar") ? viewTypeBar : viewTypeLine;
                TrendItem item = new TrendItem(viewType);
                // The whole object is kept, and the chart view later reads title, series, xAxis
                // and yAxisTicks from it.
                item.chartData = data;
                result.add(item);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return result;
    }

    /**
     * Serves the activity's items list directly. Each row's view type is its TrendItem.type.
     */
    public class TrendsAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == viewTypePrivilegeHeader) {
                // The privilege rows are inflated against the parent for layout params but not
                // attached. RecyclerView attaches them itself.
                View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.z0, parent, false);
                return new PrivilegeHolder(layout);
            } else if (viewType == viewTypePrivilegeItem) {
                View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.B0, parent, false);
                return new PrivilegeItemHolder(layout);
            } else if (viewType == viewTypeLine) {
                // Chart rows are built in code, and each chart view inflates its own layout.
                return new LineChartHolder(new AITrendsLineChartView(getApplicationContext()));
            } else if (viewType == viewTypeBar) {
                return new BarChartHolder(new AITrendsBarChartView(getApplicationContext()));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == viewTypePrivilegeHeader) {
                PrivilegeHolder h = (PrivilegeHolder) holder;
                h.bind(position);
            } else if (viewType == viewTypePrivilegeItem) {
                PrivilegeItemHolder h = (PrivilegeItemHolder) holder;
                h.bind(position);
            } else if (viewType == viewTypeLine) {
                LineChartHolder h = (LineChartHolder) holder;
                h.bind(position);
            } else if (viewType == viewTypeBar) {
                BarChartHolder h = (BarChartHolder) holder;
                h.bind(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            TrendItem item = items.get(position);
            return item.type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PrivilegeHolder extends RecyclerView.ViewHolder {
            @NonNull
            public final TextView titleView;
            @NonNull
            public final TextView descriptionView;
            @NonNull
            public final Button actionButton;

            public PrivilegeHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.D5);
                descriptionView = view.findViewById(R.id.V);
                actionButton = view.findViewById(R.id.L5);

                // A user who is not logged in is sent to login and the list reloads in onResume. A
                // logged-in user gets the upgrade screen through upgradeLauncher.
                actionButton.setOnClickListener(v -> {
                    if (!AppConfig.isLoggedIn) {
                        pendingRefresh = true;
                        AITrendsActivity.this.startActivity(new Intent(AITrendsActivity.this, LoginActivity.class));
                    } else {
                        Intent intent = new Intent(AITrendsActivity.this, UpgradeActivity.class);
                        upgradeLauncher.launch(intent);
                    }
                });
            }

            public void bind(int position) {
                TrendItem item = items.get(position);
                titleView.setText(item.title);
                descriptionView.setText(item.description);
                actionButton.setText(item.buttonText);
            }
        }

        public class PrivilegeItemHolder extends RecyclerView.ViewHolder {
            @NonNull
            public final TextView titleView;
            @NonNull
            public final TextView descriptionView;
            @NonNull
            public final YSNetImageView imageView;

            public PrivilegeItemHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.D5);
                descriptionView = view.findViewById(R.id.V);
                imageView = view.findViewById(R.id.k6);
            }

            public void bind(int position) {
                TrendItem item = items.get(position);
                titleView.setText(item.title);
                descriptionView.setText(item.description);
                imageView.loadImage(item.image);
            }
        }

        public class LineChartHolder extends RecyclerView.ViewHolder {
            @NonNull
            public final AITrendsLineChartView chartView;

            public LineChartHolder(View view) {
                super(view);
                chartView = (AITrendsLineChartView) view;
            }

            public void bind(int position) {
                TrendItem item = items.get(position);
                // setData returns early when given the same object, so rebinding the same row does
                // not rebuild the chart.
                chartView.setData(item.chartData);
            }
        }

        public class BarChartHolder extends RecyclerView.ViewHolder {
            @NonNull
            public final AITrendsBarChartView chartView;

            public BarChartHolder(View view) {
                super(view);
                chartView = (AITrendsBarChartView) view;
            }

            public void bind(int position) {
                TrendItem item = items.get(position);
                chartView.setData(item.chartData);
            }
        }
    }
}

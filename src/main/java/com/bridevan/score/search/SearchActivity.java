/*
 * Runs a keyword search on the network executor and shows the parsed results in a list, and
 * tapping a row opens the detail screen for that result's type. search() reads and trims the
 * input, bumps searchSeq and starts the request. The worker builds a fresh list and posts it back
 * through the main-thread handler, which drops it unless its sequence number is still the latest.
 * The adapter reads the shared results list, which only changes on the main thread, and each row's
 * holder calls open() with the result it was last bound to.
 */
package com.bridevan.score.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.team.TeamDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.link.SignedHttpClient;
import http.RequestParams;
import util.AppExecutors;
import util.Logger;

/**
 * Searches teams, leagues and matches by keyword. A result opens the team, league or match
 * screen with its id.
 */
public class SearchActivity extends YSBaseActivity {

    /** One search result. type is "team", "league" or "event" (a match). */
    public static class SearchResult {
        public String type = "";
        public String id = "";
        public String name = "";
        public String logo = "";

        /**
         * Missing keys become empty strings, so no field is ever null after parse and open() can
         * test id with isEmpty.
         */
        public void parse(JSONObject obj) {
            type = obj.optString("type", "");
            id = obj.optString("id", "");
            name = obj.optString("name", "");
            logo = obj.optString("logo", "");
        }
    }

    private EditText searchInput;
    private TextView emptyText;
    private View loadingView;
    /**
     * Backing list of the adapter; it is replaced as a whole on the main thread, and only after a
     * search answer passes the sequence check.
     */
    private final ArrayList<SearchResult> results = new ArrayList<>();
    private final ResultAdapter adapter = new ResultAdapter();
    /**
     * Main-thread handler that delivers worker results; its queued posts are cleared in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Counts searches so that only the answer to the latest one is shown. */
    private int searchSeq = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.a_search));
        }
        searchInput = findViewById(R.id.search_input);
        emptyText = findViewById(R.id.search_empty);
        loadingView = findViewById(R.id.search_loading);
        RecyclerView recyclerView = findViewById(R.id.search_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The button and the keyboard's search action both go through search(), so both get the
        // same trimming and empty check.
        findViewById(R.id.search_button).setOnClickListener(v -> search());
        searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            // Returning false for other actions leaves them to the field's default handling.
            return false;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops result posts already queued when the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void search() {
        String keyword = searchInput.getText().toString().trim();
        // Input of only spaces trims to empty and starts nothing, so the previous results stay on
        // screen.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        // Each search gets the next number: if the user searches "a" (seq 1) and then "ab" (seq
        // 2), a late answer for seq 1 fails the check in the post and is ignored, so the "ab"
        // results stay.
        final int seq = ++searchSeq;
        loadingView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // The request and the parsing run off the main thread; only the posted block touches
        // views.
        AppExecutors.getInstance().networkIO.execute(() -> {
            ArrayList<SearchResult> parsed = new ArrayList<>();
            try {
                RequestParams params = new RequestParams();
                params.put("keyword", keyword);
                String res = SignedHttpClient.getInstance().get("https://api.scores.example/api/search", params);
                // An empty reply, a missing data array or a parse error all leave parsed empty,
                // which the posted block shows as the empty text.
                if (!TextUtils.isEmpty(res)) {
                    JSONArray arr = new JSONObject(res).optJSONArray("data");
                    int count = arr != null ? arr.length() : 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        // Entries of the array that are not objects are skipped instead of failing
                        // the whole list.
                        if (obj == null) continue;
                        SearchResult item = new SearchResult();
                        item.parse(obj);
                        parsed.add(item);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            handler.post(() -> {
                // Stale answers return before anything changes, including the loading view, which
                // stays up until the newest search answers.
                if (seq != searchSeq) return;
                loadingView.setVisibility(View.GONE);
                results.clear();
                results.addAll(parsed);
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    /**
     * Items without an id open nothing. Any type other than team or league opens the match screen,
     * including event, empty and unknown types.
     */
    private void open(SearchResult item) {
        if (TextUtils.isEmpty(item.id)) return;
        Intent intent;
        if ("team".equals(item.type)) {
            intent = new Intent(this, TeamDetailActivity.class);
        } else if ("league".equals(item.type)) {
            intent = new Intent(this, LeagueDetailActivity.class);
        } else {
            intent = new Intent(this, MatchDetailActivity.class);
        }
        intent.putExtra("id", item.id);
        startActivity(intent);
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The holder keeps the bound result, so its click listener, set once at creation,
            // opens whatever row it shows now.
            holder.bind(results.get(position));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private final YSNetImageView logo;
            private final TextView nameText;
            private final TextView typeText;
            private SearchResult item;

            Holder(View v) {
                super(v);
                logo = v.findViewById(R.id.search_result_logo);
                nameText = v.findViewById(R.id.search_result_name);
                typeText = v.findViewById(R.id.search_result_type);
                // item is null until the first bind, so a click before then is ignored.
                v.setOnClickListener(view -> {
                    if (item != null) open(item);
                });
            }

            void bind(SearchResult r) {
                item = r;
                logo.loadImage(r.logo, R.drawable.ic_placeholder);
                nameText.setText(r.name);
                typeText.setText(r.type);
            }
        }
    }
}

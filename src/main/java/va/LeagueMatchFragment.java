/*
 * Shows one league page in a list, fetched off the main thread and shown back on it. onCreateView
 * reads the league id, attaches the adapter that listAdapter() returns and calls load(). load()
 * builds the URL from leagueId and page(), takes the reply's "data" object and posts it to the
 * main-looper handler. There show() fills the list and reports emptiness, the empty text is
 * toggled, and the host gets the name and logo and hides its loading indicator. A subclass reuses
 * this whole flow by overriding page(), listAdapter() and show() together.
 */
package va;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.match.MatchDetailActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.link.SignedHttpClient;
import base.BaseFragment;
import model.LeagueData;
import model.MatchData;
import util.AppExecutors;
import util.Logger;

/**
 * Schedule page of a league: its matches, one row each. The league id comes from the "id"
 * argument. The league's name and logo are handed to the hosting LeagueView.
 */
public class LeagueMatchFragment extends BaseFragment {
    /**
     * With no arguments this stays "", and the request then goes to /api/league/ followed directly
     * by the page path.
     */
    private String leagueId = "";
    private final MatchAdapter adapter = new MatchAdapter();
    private TextView emptyText;
    /**
     * Carries the worker's result to the main thread; its pending posts are dropped in
     * onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            leagueId = getArguments().getString("id", "");
        }
        View root = inflater.inflate(R.layout.fragment_league_list, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.league_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // listAdapter() is called rather than using the field, so a subclass's adapter is
        // attached; field initializers have already run by now, so it is non-null.
        recyclerView.setAdapter(listAdapter());
        emptyText = root.findViewById(R.id.league_list_empty);
        // Started last, after emptyText is assigned, because the posted result sets its
        // visibility.
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops results already posted; a worker that finishes later can still post, which is why
        // the callback also checks getView().
        handler.removeCallbacksAndMessages(null);
    }

    private LeagueView host() {
        // Null when the activity is not a LeagueView, including when the fragment is detached and
        // getActivity() gives null.
        return getActivity() instanceof LeagueView ? (LeagueView) getActivity() : null;
    }

    /** The league's page this fragment shows, after /api/league/{id}. */
    protected String page() {
        return "/matches";
    }

    protected RecyclerView.Adapter<?> listAdapter() {
        return adapter;
    }

    /** Shows the page's data (with the league's name and logo); returns whether the list is empty. */
    protected boolean show(JSONObject data) {
        // Runs on the main thread with a non-null object, which is empty when the load failed.
        LeagueData league = new LeagueData();
        league.parse(data);
        adapter.setData(league.matches);
        return league.matches.isEmpty();
    }

    private void load() {
        LeagueView host = host();
        if (host != null) host.showLoading();
        // The request blocks, so it runs on the network executor and never on the main thread.
        AppExecutors.getInstance().networkIO.execute(() -> {
            JSONObject data = null;
            try {
                String res = SignedHttpClient.getInstance()
                        .get("https://api.league-feed.example/api/league/" + leagueId + page(), null);
                // A null or empty reply, or a reply without a "data" object, leaves data null.
                if (!TextUtils.isEmpty(res)) {
                    data = new JSONObject(res).optJSONObject("data");
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // The empty object stands in for no data, so show() and optString always get a
            // non-null object; the host then receives "" for name and logo.
            JSONObject shown = data == null ? new JSONObject() : data;
            handler.post(() -> {
                // The view may be gone when the post runs; touching emptyText or the adapter then
                // would act on a destroyed view.
                if (getView() == null) return;
                // A failed load also goes through show(), so the previous rows are replaced rather
                // than left showing.
                emptyText.setVisibility(show(shown) ? View.VISIBLE : View.GONE);
                LeagueView h = host();
                if (h != null) {
                    h.showLeagueInfo(shown.optString("name", ""), shown.optString("logo", ""));
                    // Called only if a host exists now; showLoading was likewise called only if a
                    // host existed when the load began.
                    h.hideLoading();
                }
            });
        });
    }

    /**
     * Plain match rows (time or status, the two teams, the score); a tap opens the match.
     */
    public static class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.Holder> {
        /**
         * Owns its own list; setData replaces the contents rather than keeping the caller's list.
         */
        private final ArrayList<MatchData> matches = new ArrayList<>();

        public void setData(List<MatchData> data) {
            matches.clear();
            // A null list clears the rows.
            if (data != null) matches.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_league_match, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.bind(matches.get(position));
        }

        @Override
        public int getItemCount() {
            return matches.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            private final TextView timeText;
            private final TextView homeText;
            private final TextView scoreText;
            private final TextView awayText;
            private MatchData match;

            Holder(View v) {
                super(v);
                timeText = v.findViewById(R.id.league_match_time);
                homeText = v.findViewById(R.id.league_match_home);
                scoreText = v.findViewById(R.id.league_match_score);
                awayText = v.findViewById(R.id.league_match_away);
                // The listener is set once per holder and reads the match field set by bind, so a
                // recycled row opens the match it shows now.
                v.setOnClickListener(view -> {
                    // A tap before any bind, or on a match without an id, does nothing.
                    if (match == null || TextUtils.isEmpty(match.id)) return;
                    Context context = view.getContext();
                    Intent intent = new Intent(context, MatchDetailActivity.class);
                    intent.putExtra("id", match.id);
                    context.startActivity(intent);
                });
            }

            void bind(MatchData m) {
                match = m;
                homeText.setText(m.homeName);
                awayText.setText(m.awayName);
                // Not-started matches show the pre-match text and "-"; every other status shows
                // the status text and the score, e.g. 2 and 1 give "2 - 1".
                if (MatchData.STATUS_NOT_STARTED.equals(m.status)) {
                    timeText.setText(m.preMatchStatusText);
                    scoreText.setText("-");
                } else {
                    timeText.setText(m.matchStatusText);
                    scoreText.setText(m.homeScore + " - " + m.awayScore);
                }
            }
        }
    }
}

/*
 * Standings page of a league, built on the parent's load flow by overriding its three hooks.
 * page() points the request at /standings, listAdapter() attaches TableAdapter, and show() turns
 * the reply's "standings" array into TableRow objects in the rows field. TableAdapter is an inner
 * class and reads that same rows list, so show() rebuilds the list and then notifies the adapter.
 * Tapping a row opens the team's detail screen with the team id.
 */
package va;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.team.TeamDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.framework.common.imageloader.YSNetImageView;

/**
 * Table page of a league: one row per team with rank, games played, goal difference and points.
 * The league id comes from the "id" argument.
 */
public class LeagueScoreFragment extends LeagueMatchFragment {

    /** One row of the table. */
    public static class TableRow {
        public int rank;
        public String teamId = "";
        public String teamName = "";
        public String teamLogo = "";
        public int played;
        public int goalDiff;
        public int points;

        /**
         * Every key is read with a default, so a missing key gives 0 or "" instead of throwing.
         */
        public void parse(JSONObject obj) {
            rank = obj.optInt("rank", 0);
            teamId = obj.optString("teamId", "");
            teamName = obj.optString("teamName", "");
            teamLogo = obj.optString("teamLogo", "");
            played = obj.optInt("played", 0);
            goalDiff = obj.optInt("goalDiff", 0);
            points = obj.optInt("points", 0);
        }
    }

    /**
     * Written only by show() on the main thread and read by TableAdapter.
     */
    private final ArrayList<TableRow> rows = new ArrayList<>();
    private final TableAdapter adapter = new TableAdapter();

    @Override
    protected String page() {
        return "/standings";
    }

    @Override
    protected RecyclerView.Adapter<?> listAdapter() {
        return adapter;
    }

    @Override
    protected boolean show(JSONObject data) {
        // Cleared first, so a failed load, which arrives as an empty object, leaves an empty table
        // and returns true.
        rows.clear();
        JSONArray arr = data.optJSONArray("standings");
        // A missing or non-array "standings" gives a count of 0.
        int count = arr != null ? arr.length() : 0;
        for (int i = 0; i < count; i++) {
            JSONObject obj = arr.optJSONObject(i);
            // Non-object entries are skipped; the rank shown comes from the data, not from the
            // row's position.
            if (obj == null) continue;
            TableRow row = new TableRow();
            row.parse(obj);
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        return rows.isEmpty();
    }

    /**
     * Not static, so it reads the enclosing fragment's rows.
     */
    private class TableAdapter extends RecyclerView.Adapter<TableAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_league_score, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.bind(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private final TextView rankText;
            private final YSNetImageView logo;
            private final TextView nameText;
            private final TextView playedText;
            private final TextView goalDiffText;
            private final TextView pointsText;
            private TableRow row;

            Holder(View v) {
                super(v);
                rankText = v.findViewById(R.id.league_score_rank);
                logo = v.findViewById(R.id.league_score_logo);
                nameText = v.findViewById(R.id.league_score_team);
                playedText = v.findViewById(R.id.league_score_played);
                goalDiffText = v.findViewById(R.id.league_score_goal_diff);
                pointsText = v.findViewById(R.id.league_score_points);
                // As with match rows, the tap reads the row last bound, and rows without a team id
                // do nothing.
                v.setOnClickListener(view -> {
                    if (row == null || TextUtils.isEmpty(row.teamId)) return;
                    Context context = view.getContext();
                    Intent intent = new Intent(context, TeamDetailActivity.class);
                    intent.putExtra("id", row.teamId);
                    context.startActivity(intent);
                });
            }

            void bind(TableRow r) {
                row = r;
                rankText.setText(String.valueOf(r.rank));
                logo.loadImage(r.teamLogo, R.drawable.ic_team_placeholder);
                nameText.setText(r.teamName);
                playedText.setText(String.valueOf(r.played));
                // Positive differences get a "+": 5 gives "+5", 0 gives "0" and -3 gives "-3".
                goalDiffText.setText(r.goalDiff > 0 ? "+" + r.goalDiff : String.valueOf(r.goalDiff));
                pointsText.setText(String.valueOf(r.points));
            }
        }
    }
}

/*
 * Feeds a RecyclerView with one row per bet plus a single footer row after them. getItemViewType
 * marks positions inside the list as type 0 and the rest as type 1, and onCreateViewHolder and
 * onBindViewHolder use that type to choose between BetViewHolder and LoadingViewHolder. The caller
 * owns the items list and changes it in place, so new bets show once the adapter is notified.
 * setLoading only stores a flag that the footer reads on its next bind. Tapping a bet row opens
 * BetDetailActivity with that row's bet id.
 */
package betlist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.bet.BetDetailActivity;

import java.util.ArrayList;

import model.Bet;

public class BetListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<Bet> items;
    /**
     * Read only when the footer is bound, so a change shows after that row is rebound, for example
     * by a notify call that covers it.
     */
    public boolean loading = false;

    public BetListAdapter(Context context, ArrayList<Bet> items) {
        this.context = context;
        this.items = items;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // One extra row at the end for the loading footer
    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the footer. An empty list gives 1, just the
        // footer.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are bets. Position size, always the last one, is the footer: with
        // 3 bets, position 3 returns 1.
        if (position < items.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((BetViewHolder) holder).bind(items.get(position));
        } else {
            ((LoadingViewHolder) holder).setLoading(loading);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the bet row layout and any other type inflates the footer. Passing
        // attachToRoot as false leaves adding the view to RecyclerView.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.X1, parent, false);
            return new BetViewHolder(itemView);
        }
        View loadingView = LayoutInflater.from(context).inflate(R.layout.C0, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    /**
     * Declared as an inner class so the click listener and bind can reach the adapter's context.
     */
    public class BetViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView stakeText;
        public final TextView awayOddsText;
        public final TextView homeOddsText;
        public final TextView awayTeamText;
        public final TextView homeTeamText;
        public final YSNetImageView awayLogo;
        public final YSNetImageView homeLogo;
        public final TextView resultText;
        public final TextView dateText;
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView returnText;
        public final TextView amountText;
        public final TextView payoutLabel;
        public final ImageView statusIcon;
        public final LinearLayout statusBackground;
        public final TextView detailsText;

        /**
         * Overwritten on each bind. Because holders are reused, the click handler reads it at tap
         * time and opens the bet shown now, not the one the holder was first made for.
         */
        public String betId = "";

        public BetViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.c5);
            subtitleText = itemView.findViewById(R.id.b5);
            homeTeamText = itemView.findViewById(R.id.I4);
            awayTeamText = itemView.findViewById(R.id.J4);
            homeOddsText = itemView.findViewById(R.id.E4);
            awayOddsText = itemView.findViewById(R.id.F4);
            dateText = itemView.findViewById(R.id.Y4);
            detailsText = itemView.findViewById(R.id.f);
            homeLogo = itemView.findViewById(R.id.F0);
            awayLogo = itemView.findViewById(R.id.G0);
            stakeText = itemView.findViewById(R.id.K4);
            returnText = itemView.findViewById(R.id.D4);
            amountText = itemView.findViewById(R.id.L4);
            payoutLabel = itemView.findViewById(R.id.N4);
            statusIcon = itemView.findViewById(R.id.C0);
            resultText = itemView.findViewById(R.id.A4);
            statusBackground = itemView.findViewById(R.id.l1);
            itemView.setOnClickListener((view) -> {
                Intent intent = new Intent(context, BetDetailActivity.class);
                intent.putExtra("orderId", betId);
                context.startActivity(intent);
            });
        }

        public void bind(Bet bet) {
            betId = bet.id;
            // The details label is hidden when detailCount is zero.
            detailsText.setVisibility(bet.detailCount == 0 ? View.GONE : View.VISIBLE);
            titleText.setText(bet.title);
            subtitleText.setText(bet.subtitle);
            stakeText.setText(String.valueOf(bet.stake));
            returnText.setText(bet.returnAmount);
            amountText.setText(String.valueOf(bet.amount));
            // Only the status "accepted" gets "To Win"; any other status, including null, gets
            // "Payout". Calling equals on the literal keeps a null status from throwing.
            payoutLabel.setText("accepted".equals(bet.status)? "To Win": "Payout");
            dateText.setText(bet.date);
            // When flipped is 1, team B's name, odds and logo fill the home slots and team A's
            // fill the away slots. Any other value puts team A at home. Both branches use the same
            // placeholder drawable while a logo loads.
            if (bet.flipped == 1) {
                homeTeamText.setText(bet.teamB);
                homeOddsText.setText(String.valueOf(bet.oddsB));
                homeLogo.loadImage(bet.logoB, R.drawable.v);
                awayTeamText.setText(bet.teamA);
                awayOddsText.setText(String.valueOf(bet.oddsA));
                awayLogo.loadImage(bet.logoA, R.drawable.v);
            } else {
                awayTeamText.setText(bet.teamB);
                awayOddsText.setText(String.valueOf(bet.oddsB));
                awayLogo.loadImage(bet.logoB, R.drawable.v);
                homeTeamText.setText(bet.teamA);
                homeOddsText.setText(String.valueOf(bet.oddsA));
                homeLogo.loadImage(bet.logoA, R.drawable.v);
            }
            resultText.setText(bet.resultText);
            // An accepted status picks its own icon set whatever the outcome. Otherwise win or
            // win_half picks one set, lose or lose_half another, and any other outcome, null
            // included, a fallback. Every branch sets the icon, background and amount colour, so a
            // reused holder keeps nothing from its previous bet.
            if ("accepted".equals(bet.status)) {
                statusIcon.setImageResource(R.mipmap.b);
                statusBackground.setBackgroundResource(R.mipmap.g);
                amountText.setTextColor(context.getColor(R.color.c));
                resultText.setTextColor(context.getColor(R.color.n));
            } else {
                resultText.setTextColor(context.getColor(R.color.b));
                if ("win".equals(bet.outcome) || "win_half".equals(bet.outcome)) {
                    statusIcon.setImageResource(R.mipmap.e);
                    statusBackground.setBackgroundResource(R.mipmap.j);
                    amountText.setTextColor(context.getColor(R.color.e));
                } else if ("lose".equals(bet.outcome) || "lose_half".equals(bet.outcome)) {
                    statusIcon.setImageResource(R.mipmap.c);
                    statusBackground.setBackgroundResource(R.mipmap.h);
                    amountText.setTextColor(context.getColor(R.color.d));
                } else {
                    statusIcon.setImageResource(R.mipmap.d);
                    statusBackground.setBackgroundResource(R.mipmap.i);
                    amountText.setTextColor(context.getColor(R.color.n));
                }
            }
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.s1);
        }

        public void setLoading(boolean loading) {
            // GONE rather than INVISIBLE, so the bar takes no space when no more pages are
            // expected.
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}

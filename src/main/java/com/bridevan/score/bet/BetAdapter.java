/*
 * Shows a list of bets in a RecyclerView, followed by one extra row that holds a progress bar
 * driven by a loading flag. Positions inside the list get view type 0 and a BetViewHolder, and the
 * single position after the list gets type 1 and a LoadingViewHolder. onCreateViewHolder and
 * onBindViewHolder both branch on that type, so their casts depend on each other. A click on a bet
 * row, or on one control inside it, passes the bet id bound to that row to the BetItemListener.
 * setLoading only stores the flag, and the progress bar reads it when the last row is next bound.
 */
package com.bridevan.score.bet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;

import java.util.ArrayList;

import model.BetInfo;

public class BetAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * The caller's list is kept by reference and holds BetInfo objects, since bind casts each
     * element. Its size is read on every count and type call, so changes the caller makes to it
     * are seen there.
     */
    public final ArrayList items;
    public final BetItemListener listener;
    /**
     * Read only when the trailing row is bound. Changing it through setLoading does not redraw
     * that row by itself.
     */
    public boolean loading = false;

    public BetAdapter(Context context, ArrayList items, BetItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // One extra row at the end for the loading indicator
    @Override
    public int getItemCount() {
        // With no list there are no rows at all, not even the loading row. For example, 5 items
        // give 6 rows: positions 0–4 are bets and position 5 is the progress row.
        if (this.items != null) {
            return 1 + this.items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any index inside the list is a bet row, and the index just past the end is the loading
        // row. For example, with 3 items, position 3 returns 1.
        return position < this.items.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below are sound only because onCreateViewHolder built the holder class that
        // matches the same type value.
        if (getItemViewType(position) == 0) {
            ((BetViewHolder) holder).bind((BetInfo) this.items.get(position));
        } else {
            ((LoadingViewHolder) holder).setProgressVisible(loading);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // attachToRoot is false because RecyclerView attaches the row itself, while the parent
            // still supplies layout params.
            return new BetViewHolder(LayoutInflater.from(this.context).inflate(R.layout.O0, parent, false));
        }
        return new LoadingViewHolder(LayoutInflater.from(this.context).inflate(R.layout.C0, parent, false));
    }

    public class BetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Starts empty so that clicks made before the first bind fail the isEmpty check and are
         * ignored.
         */
        public String betId = "";
        public final TextView firstTagText;
        public final YSNetImageView leftImage;
        public final TextView firstValueText;
        public final TextView secondValueText;
        public final TextView thirdValueText;
        public final YSNetImageView rightImage;
        public final HotBetsSubBetListView subBetList;
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView secondTagText;

        public BetViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.V3);
            this.subtitleText = itemView.findViewById(R.id.h4);
            this.firstTagText = itemView.findViewById(R.id.Q3);
            this.secondTagText = itemView.findViewById(R.id.c4);
            this.leftImage = itemView.findViewById(R.id.T3);
            this.rightImage = itemView.findViewById(R.id.f4);

            this.firstValueText = itemView.findViewById(R.id.H5);
            this.secondValueText = itemView.findViewById(R.id.r5);
            this.thirdValueText = itemView.findViewById(R.id.L);

            this.subBetList = itemView.findViewById(R.id.r0);

            // Listeners are set once per holder and read betId when the click happens. A recycled
            // holder therefore reports the bet it was bound to most recently.
            itemView.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(this.betId) && BetAdapter.this.listener != null) {
                    BetAdapter.this.listener.onBetClick(this.betId);
                }
            });
            // This child gets its own click listener, so taps on it go to onBetDetailClick instead
            // of the row's onBetClick.
            itemView.findViewById(R.id.l).setOnClickListener(view -> {
                if (!TextUtils.isEmpty(this.betId) && BetAdapter.this.listener != null) {
                    BetAdapter.this.listener.onBetDetailClick(this.betId);
                }
            });
        }

        public void bind(BetInfo info) {
            this.betId = info.betId;
            this.leftImage.loadImage(info.leftImageUrl, R.drawable.v);
            this.rightImage.loadImage(info.rightImageUrl, R.drawable.v);
            this.titleText.setText(info.title);
            // Both tag views are made visible again explicitly because a recycled holder may have
            // hidden them for an earlier bet. GONE also removes the space they take when the tag
            // is empty or null.
            if (TextUtils.isEmpty(info.firstTag)) {
                this.firstTagText.setVisibility(View.GONE);
            } else {
                this.firstTagText.setVisibility(View.VISIBLE);
                this.firstTagText.setText(info.firstTag);
            }
            this.subtitleText.setText(info.subtitle);
            if (TextUtils.isEmpty(info.secondTag)) {
                this.secondTagText.setVisibility(View.GONE);
            } else {
                this.secondTagText.setVisibility(View.VISIBLE);
                this.secondTagText.setText(info.secondTag);
            }


            firstValueText.setText(info.firstValue);
            secondValueText.setText(info.secondValue);
            thirdValueText.setText(info.thirdValue);
            // The nested list receives this bet's sub bets on every bind, replacing those of any
            // earlier bet shown in the holder.
            this.subBetList.setDataList(info.subBets);
        }
    }

    public interface BetItemListener {
        void onBetClick(String betId);

        void onBetDetailClick(String betId);
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.s1);
        }

        public void setProgressVisible(boolean visible) {
            // GONE rather than INVISIBLE, so the row gives up the progress bar's space when
            // nothing is loading.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}

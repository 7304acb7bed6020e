/*
 * Shows bet rows three at a time in a fixed-height column and pages through them automatically.
 * setDataList inflates or removes one row view per item, binds them and works out the page count;
 * a main-thread handler then starts an 800 ms animation every 3 s while there is more than one
 * page. The animation drives setProgress through the "progress" property, which scrolls by one
 * page height, and the end listener advances currentPage, wrapping back to the top after the last
 * page. Attaching to the window restarts the timer and detaching stops it.
 */
package com.bridevan.score.bet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;

import util.DensityUtils;

import java.util.ArrayList;

import model.BetInfo;

public class HotBetsSubBetListView extends LinearLayout {

    /**
     * Held by reference; setDataList compares against it to skip rebinding the same list.
     */
    public ArrayList<BetInfo.BetItem> items;
    /**
     * Row views in the same order as items, reused across setDataList calls.
     */
    public final ArrayList<View> itemViews = new ArrayList<>();
    public int pageCount;
    /**
     * One-based page index, where page 1 is the top of the list.
     */
    public int currentPage;
    public final int scrollMessageWhat = 1;
    /**
     * True from the end of one scroll run until the start of the next; setProgress ignores values
     * while it is set.
     */
    public boolean idle = false;
    /**
     * Height of one page, set in onMeasure: three rows, or the row count times itemHeight when
     * there are fewer than three.
     */
    public int contentHeight;
    public int itemHeight;

    public final Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == scrollMessageWhat) {
                animateScroll();
                if (pageCount > 1) {
                    // Reposts itself, so one chain of messages keeps the scroll going every 3 s
                    // until the handler's messages are removed.
                    scrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, 3000L);
                }
            }
        }
    };

    public HotBetsSubBetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotBetsSubBetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        setOrientation(VERTICAL);
        itemHeight = DensityUtils.dpToPx(getContext(), 30.0f);
    }

    public final void animateScroll() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The animator reaches setProgress by reflection on the "progress" name, which is why that
        // setter is kept.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f);
        animator.setDuration(800L);
        animator.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!idle) {
                    // The page advances once per run. With 3 pages the view scrolls 0 to 90, then
                    // 90 to 180, then back to 0, and counting restarts at 1.
                    idle = true;
                    currentPage++;
                    if (currentPage > pageCount) {
                        currentPage = 1;
                        scrollTo(0, 0);
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                idle = false;
            }
        });
        animatorSet.start();
    }

    // Driven by the "progress" animator: scrolls to the next page, or back to the top after the last one
    @Keep
    public void setProgress(float progress) {
        if (idle) return;
        // With contentHeight 90 and 3 pages, progress 0.5 on page 2 gives 90 + 45 = 135, while on
        // page 3 it gives 180 × 0.5 = 90, halfway back to the top.
        int scrollY = currentPage == pageCount
                ? (int) (contentHeight * (pageCount - 1) * (1.0f - progress))
                : (int) (contentHeight * (currentPage - 1) + (contentHeight * progress));
        scrollTo(0, scrollY);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pageCount > 1) {
            // Clears pending messages first so reattaching never starts a second chain beside one
            // already queued.
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, 3000L);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int itemCount = items != null ? items.size() : 0;
        if (itemCount < 3) {
            // Fewer than three rows keep the height from super.onMeasure; pageCount is then at
            // most 1, so no scrolling happens.
            contentHeight = itemCount * itemHeight;
            return;
        }
        // At most three rows are visible at a time
        int height = itemHeight * 3;
        contentHeight = height;
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public final void bindItem(View root, BetInfo.BetItem item) {
        if (item.empty) {
            // INVISIBLE rather than GONE keeps the row's space, so the rows after it stay in their
            // page positions.
            root.setVisibility(View.INVISIBLE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        YSNetImageView imageView = root.findViewById(R.id.iv_icon);
        TextView title = root.findViewById(R.id.tv_title);
        TextView subtitle = root.findViewById(R.id.tv_subtitle);
        TextView secondary = root.findViewById(R.id.tv_secondary);
        TextView status = root.findViewById(R.id.tv_status);
        imageView.loadImage(item.iconUrl, R.drawable.ic_placeholder);
        title.setText(item.title);
        subtitle.setText(item.subtitle);
        secondary.setText(item.secondary);
        status.setText(item.status);
    }

    public void setDataList(ArrayList<BetInfo.BetItem> betItems) {
        // Compares references only, so passing the same list again after changing its contents
        // rebinds nothing.
        if (items != betItems) {
            // Stops the running timer chain before the rows change; a new one is started below
            // only if needed.
            scrollHandler.removeCallbacksAndMessages(null);
            items = betItems;
            int newSize = betItems.size();
            int currentSize = itemViews.size();
            if (currentSize < newSize) {
                for (int i = currentSize; i < newSize; i++) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_bet_sub_bet, this, false);
                    addView(view);
                    itemViews.add(view);
                }
            } else if (currentSize > newSize) {
                // Removes from the end until the counts match, taking each view out of both the
                // layout and itemViews.
                do {
                    removeView(itemViews.remove(currentSize - 1));
                    currentSize--;
                } while (currentSize > newSize);
            }
            for (int i = 0; i < newSize; i++) {
                bindItem(itemViews.get(i), betItems.get(i));
            }
            currentPage = 1;
            // Rounds up: 7 items give 2 + 1 = 3 pages, 6 give 2, and 0 give 0.
            pageCount = (newSize / 3) + (newSize % 3 != 0 ? 1 : 0);
            scrollTo(0, 0);
            if (pageCount > 1) {
                scrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, 3000L);
            }
        }
    }
}

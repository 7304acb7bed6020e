/*
 * Shows a vertical list of bet rows, each a user icon and a "+amount" label, and cycles through
 * them by scrolling the content one row height at a time. setDataList builds and binds the rows
 * and starts a main-thread Handler loop. Each message runs a 500 ms animation of the "progress"
 * property and, with more than one row, queues the next message 3 seconds later. setProgress turns
 * the animated fraction into a scroll offset from currentIndex, and the animator's end callback
 * advances that index, so the two share currentIndex and the idle flag. Attaching to a window
 * restarts the loop and detaching clears it.
 */
package com.bridevan.score.match;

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

import util.DensityUtils;

import com.bridevan.football.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Logger;

public class MatchPredictionBetListView extends LinearLayout {

    /**
     * Row views in display order: index i holds the view bound to entry i of dataList, and
     * setDataList grows or trims this list together with the children.
     */
    public final ArrayList<View> itemViews = new ArrayList<>();
    public JSONArray dataList;
    /**
     * One-based number of the row shown at the top while no scroll runs, from 1 to itemCount.
     */
    public int currentIndex;
    public int itemCount;
    public int scrollStep;
    /**
     * True from the end of one scroll animation until the next one starts; setProgress ignores
     * updates while it is set, so the offset cannot move after the index has advanced.
     */
    public boolean idle = false;
    public int itemHeight;
    public final int scrollMessage = 1;
    /**
     * Each message starts one scroll and reschedules itself, forming the auto-scroll loop on the
     * UI thread.
     */
    public final Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == scrollMessage) {
                startScrollAnimation();
                if (itemCount > 1) {
                    scrollHandler.sendEmptyMessageDelayed(scrollMessage, 3000);
                }
            }
        }
    };


    public MatchPredictionBetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MatchPredictionBetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public final void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Each row is taken as 30 dp tall; onMeasure copies this pixel value into scrollStep.
        itemHeight = DensityUtils.dpToPx(getContext(), 30);

    }

    // Animates the "progress" property, which drives setProgress
    public final void startScrollAnimation(){
        AnimatorSet animatorSet = new AnimatorSet();

        // @Keep on setProgress keeps code shrinking from removing or renaming that setter, which
        // this string lookup depends on.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f);
        upAnimator.setDuration(500);
        upAnimator.setInterpolator(new LinearInterpolator());

        animatorSet.play(upAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Advances the index once per run; the next onAnimationStart clears idle again.
                if (!idle) {
                    idle = true;
                    currentIndex++;
                    // Past the last row, whose run scrolled back to the top, the index returns
                    // to 1.
                    if (currentIndex > itemCount) {
                        currentIndex = 1;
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

    public final void bindItem(View item, JSONObject data) {

        try {
            YSNetImageView userIcon = item.findViewById(R.id.y0);
            TextView betAmountText = item.findViewById(R.id.D5);

            // A missing userIcon loads an empty URL with R.drawable.w as the placeholder; a null
            // entry throws here, which is only logged and leaves the row's earlier content.
            userIcon.loadImage(data.optString("userIcon", ""), R.drawable.w);
            // Locale.ENGLISH keeps ASCII digits, so a betAmount of 250 shows "+250" and a missing
            // one "+0".
            betAmountText.setText(String.format(Locale.ENGLISH, "+%d", data.optInt("betAmount", 0)));

        } catch (Exception e) {
            Logger.error(e);
        }

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (itemCount > 1) {
            // A scroll queued by setDataList before attaching is dropped, so one chain runs.
            scrollHandler.removeMessages(scrollMessage);
            scrollHandler.sendEmptyMessageDelayed(scrollMessage, 3000);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the pending message stops the loop while the view is off-screen.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // scrollStep gets its value only here, so setProgress scrolls by 0 until the view has been
        // measured.
        scrollStep = itemHeight;
    }

    public void setDataList(JSONArray data) {

        // The same array reference counts as unchanged and the running scroll continues; edits
        // made inside that same array are not rebound.
        if (this.dataList == data) {
            return;
        }

        this.dataList = data;

        // A null array counts as zero rows, which removes every row view.
        int newCount = dataList != null ? data.length() : 0;
        int oldCount = itemViews.size();

        if (oldCount < newCount) {
            for (int i = oldCount; i < newCount; i++) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.e1, this, false);
                addView(v);
                itemViews.add(v);
            }

        } else if (oldCount > newCount) {
            // Trims from the end so the remaining indices still line up with itemViews.
            for (int i = oldCount - 1; i >= newCount; i--) {
                View v = itemViews.remove(i);
                removeView(v);
            }
        }

        for (int i = 0; i < newCount; i++) {
            JSONObject info = data.optJSONObject(i);
            View item = itemViews.get(i);
            bindItem(item, info);
        }

        // Restarts at the first row and replaces any pending scroll, so a new list never inherits
        // the old position.
        currentIndex = 1;
        itemCount = newCount;
        scrollTo(0, 0);

        scrollHandler.removeMessages(scrollMessage);
        if (itemCount > 1) {
            scrollHandler.sendEmptyMessageDelayed(scrollMessage, 3000);
        }

    }

    @Keep
    public void setProgress(float v) {
        if (idle) {
            return;
        }

        float offset;
        // The last row scrolls back to the top: with 3 rows and a 90 px step, index 3 goes from
        // 180 to 0. Otherwise index k moves down one row, e.g. index 2 goes from 90 to 180.
        if (currentIndex == itemCount) {
            offset = scrollStep * (itemCount - 1) * (1.0f - v);
        } else {
            offset = scrollStep * (currentIndex - 1) + scrollStep * v;
        }

        scrollTo(0, (int) offset);
    }

}

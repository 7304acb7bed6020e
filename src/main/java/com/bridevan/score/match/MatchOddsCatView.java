/*
 * Renders a horizontal row of selectable text tabs from a JSON array of market objects, each with
 * "title" and "key". setDataList reuses, adds or removes TextViews to match the array length,
 * labels them, tags each with its index as a string, and then selects the first tab. A click
 * parses the tag back to an index and selects it. Selecting restyles every tab and passes the
 * chosen market's key to the listener.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtils;

import com.bridevan.football.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchOddsCatView extends LinearLayout {
    Context context;
    int itemSpacing;
    int itemPadding;
    /**
     * Holds the current tab index; setDataList sets it to -1 just before selecting tab 0.
     */
    int selectedIndex;
    JSONArray dataList;
    /**
     * Kept in step with the child order, so itemViews index i shows dataList element i.
     */
    ArrayList<TextView> itemViews = new ArrayList<>();

    private void init(Context context) {
        this.context = context;
        this.itemSpacing = DensityUtils.dpToPx(context, 8.0f);
        this.itemPadding = DensityUtils.dpToPx(this.context, 8.0f);
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                // The tag is the string index written in setDataList.
                int index = Integer.parseInt(((String) tag));
                MatchOddsCatView.this.select(index);
            }
        }
    };

    private void select(int newIndex) {

        int count = itemViews.size();
        // Any out-of-range index becomes 0. For example, select(5) with 3 tabs selects tab 0.
        if (newIndex < 0 || newIndex >= count) {
            newIndex = 0;
        }
        // Re-selecting the current tab returns early, so the listener fires only on a change.
        if (selectedIndex == newIndex) {
            return;
        }
        selectedIndex = newIndex;
        for (int i = 0; i < count; ++i) {
            TextView tv = itemViews.get(i);

            if (i == newIndex) {
                tv.setBackgroundResource(R.drawable.bg_odds_tab_selected);
                tv.setTextColor(Color.WHITE);

            } else {
                tv.setBackgroundResource(R.drawable.bg_odds_tab_normal);
                tv.setTextColor(context.getColor(R.color.odds_tab_text));
            }
        }

        if (listener != null && dataList != null) {
            // The key comes from the object at the new index; a missing key is reported as an
            // empty string.
            JSONObject market = dataList.optJSONObject(selectedIndex);
            if (market != null) {
                listener.onSelected(market.optString("key", ""));
            }
        }
    }

    public int getSelectIndex() {
        return selectedIndex;
    }

    public void setDataList(JSONArray data) {
        this.dataList = data;
        int newCount;
        if (data != null) {
            newCount = data.length();
        } else {
            newCount = 0;
        }
        int oldCount = itemViews.size();
        // Creates only the missing TextViews and keeps the existing ones for reuse.
        if (newCount > oldCount) { // 需要增加
            for (int i = oldCount; i < newCount; i++) {
                TextView tv = new TextView(context);
                tv.setTextColor(context.getColor(R.color.odds_tab_text));
                tv.setTextSize(13);
                tv.setGravity(Gravity.CENTER);
                LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                p.setMargins(0, 0, itemSpacing, 0);
                addView(tv, p);
                int pad = itemPadding;
                tv.setPadding(pad, pad / 4, pad, pad / 4);
                itemViews.add(tv);

                tv.setOnClickListener(itemClickListener);
            }
        } else if (oldCount > newCount) { // 需要移除
            // Removes from the end backwards so that the indices of the remaining items stay valid
            // while the list shrinks.
            for (int i = oldCount - 1; i >= newCount; --i) {
                TextView tv = itemViews.get(i);
                removeView(tv);
                itemViews.remove(i);
            }
        }

        for (int i = 0; i < newCount; i++) {
            TextView tv = itemViews.get(i);
            tv.setTag(String.valueOf(i));
            JSONObject market = data.optJSONObject(i);
            tv.setText(market.optString("title", ""));
        }
        // The reset to -1 stops select(0) from returning early, so the listener reports tab 0 for
        // every new data set, even if tab 0 was already selected.
        selectedIndex = -1;
        select(0);
    }

    public interface OnSegmentSelectListener {
        void onSelected(String key);
    }

    private OnSegmentSelectListener listener;

    public void setSegmentedViewListener(OnSegmentSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The same range rule applies here, so an out-of-range index selects tab 0.
     */
    public void setSelectIndex(int index) {
        select(index);
    }

    public MatchOddsCatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchOddsCatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

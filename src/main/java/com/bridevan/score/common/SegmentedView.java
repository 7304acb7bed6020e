/*
 * Builds a horizontal strip of equal-width text tabs from a list of strings and keeps exactly one
 * of them highlighted. setDataList grows or shrinks the pool of TextViews to the list size,
 * relabels them, tags each with its index as a string, then forces the first tab selected. Tab
 * clicks parse that tag back to an index and, like setSelectIndex, go through updateSelection.
 * That method range-checks the index, restyles every tab and notifies the listener only when the
 * selection changes, so a listener set before setDataList also hears the initial selection.
 */
package com.bridevan.score.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtils;

import com.bridevan.football.R;

import java.util.ArrayList;

public class SegmentedView extends LinearLayout {
    /**
     * TextViews in display order. setDataList keeps the list in step with the child views it adds
     * and removes.
     */
    public ArrayList tabViews ;
    public SegmentedViewListener listener;
    public Context context ;
    public int selectIndex ;
    public SegmentedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabViews = new ArrayList<>();
        init(context);
    }

    public SegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabViews = new ArrayList<>();
        init(context);
    }

    public final void init(Context context)
    {
        this.context = context ;
        // 2 dp of padding on every side, converted to pixels.
        int pix = DensityUtils.dpToPx(context, 2.0F);
        this.setPadding(pix, pix, pix ,pix);
    }

    public final void updateSelection(int index)
    {
        int total = tabViews.size() ;
        // Out-of-range values fall back to the first tab. With 3 tabs, both 5 and -1 become 0.
        // With no tabs the index still becomes 0, and the listener can be called with 0.
        if (index < 0 || index >= total)
            index = 0;

        // Choosing the tab that is already selected does nothing: no restyle and no callback.
        if (selectIndex == index)
            return ;

        selectIndex = index ;

        for (int i = 0; i < total; i++)
        {
            TextView tv = (TextView) tabViews.get(i);
            if (i == index)
            {
                tv.setBackgroundResource(R.drawable.f0);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setTextColor(context.getColor(R.color.q));
            }
            else
            {
                tv.setBackgroundResource(R.drawable.e);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextColor(context.getColor(R.color.n));
            }
        }

        if (listener != null)
            listener.onSegmentSelected(selectIndex);
    }

    public int getSelectIndex()
    {
        return selectIndex;
    }

    public void setDataList(ArrayList<String> dataList)
    {
        int totalCount = dataList.size() ;
        int oldCount = tabViews.size();

        // Existing tabs are reused, and only the difference in count is created or removed.
        if (totalCount > oldCount)
        {
            for (int i = oldCount; i < totalCount; i++)
            {
                TextView tv = new TextView(context);
                int color = context.getColor(R.color.n);
                tv.setTextColor(color);
                tv.setTextSize(13);

                tv.setGravity(Gravity.CENTER);
                // Every tab gets the same weight of 1, so each takes an equal share of the row's
                // width.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.weight = 1 ;
                this.addView(tv, lp);
                tabViews.add(tv);
                tv.setOnClickListener(tabClickListener);
            }
        }
        else if (totalCount < oldCount)
        {
            // Works down from the last tab, so each remove(i) takes the current tail of the list
            // and the views that remain keep their indices.
            for (int i = oldCount - 1; i >= totalCount; i--) {
                TextView tv = (TextView) tabViews.get(i);
                this.removeView(tv);
                tabViews.remove(i);
            }
        }

        for (int i = 0; i < totalCount; i++)
        {
            TextView tv = (TextView) tabViews.get(i);
            tv.setText(dataList.get(i));
            // tabClickListener reads this string back to find the tab's index.
            tv.setTag(String.valueOf(i));
        }

        // Reset so that updateSelection always applies the styling
        selectIndex = -1 ;
        updateSelection(0);
    }

    public final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A view without a String tag is ignored.
            if (tag instanceof String)
            {
                int index = Integer.parseInt((String) tag);
                onTabClicked(index);
            }
        }
    };

    private void onTabClicked(int index)
    {
        updateSelection(index);
    }
    public void setSegmentedViewListener(SegmentedViewListener listener) {
        this.listener = listener;
    }
    public  interface SegmentedViewListener
    {
        void onSegmentSelected(int selectIndex);
    }

    /**
     * Goes through the same range check, so an invalid index selects the first tab.
     */
    public void setSelectIndex(int selectIndex) {
        updateSelection(selectIndex);
    }
}

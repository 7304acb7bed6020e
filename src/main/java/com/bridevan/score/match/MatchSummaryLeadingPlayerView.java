/*
 * Lists leading players as stacked rows, each with a team logo, player name, photo and up to five
 * stat name/value pairs. setData stores the "items" array in a field and asks RowBinder to
 * reconcile the container's children with it. Rows are added or trimmed to match the count, and
 * then every row rebinds itself by reading its entry from that shared field. Rows are reused
 * across calls, so binding sets every stat slot again rather than assuming a fresh layout.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 焦点对比-领先球员
 */
public class MatchSummaryLeadingPlayerView extends RelativeLayout {
    public View rootView;

    public LinearLayout itemContainer;
    public Context context;
    /**
     * Read by PlayerRow.bind at bind time, so it must be assigned before refresh runs.
     */
    public JSONArray items;
    public RowBinder binder;

    public MatchSummaryLeadingPlayerView(Context context) {
        super(context);
        bindViews(context);
    }

    public MatchSummaryLeadingPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public MatchSummaryLeadingPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    /**
     * Keeps the context for building PlayerRow instances later, and creates the binder only after
     * itemContainer has been looked up, since refresh works on that container.
     */
    public final void bindViews(Context context) {
        // 页面
        rootView = LayoutInflater.from(context).inflate(R.layout.p1, this);
        this.context = context;
        // 父容器
        itemContainer = rootView.findViewById(R.id.I);

        binder = new RowBinder();
    }

    /**
     * A null object leaves the list untouched; a missing "items" array sets items to null, which
     * refresh treats as zero rows, emptying the container.
     */
    public void setData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            items = jsonObject.optJSONArray("items");
            binder.refresh();
        } catch (Exception e) {
            // Exceptions from refresh or binding are printed, leaving rows bound so far with their
            // new data.
            e.printStackTrace();
        }
    }

    public class RowBinder {

        /**
         * Brings the child count to the item count, then binds each child to its index. Every
         * child is cast to PlayerRow, so nothing else may be placed in itemContainer.
         */
        public void refresh() {
            final int targetRowCount = items != null ? items.length() : 0;
            final int currentRowCount = itemContainer.getChildCount();

            if (currentRowCount < targetRowCount) {
                // New rows only need creating here; their content is filled by the bind loop
                // below.
                for (int i = currentRowCount; i < targetRowCount; i++) {
                    final PlayerRow playerRow = new PlayerRow(context);
                    itemContainer.addView(playerRow, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (currentRowCount > targetRowCount) {
                for (int i = targetRowCount; i < currentRowCount; i++) {
                    // 后面的子项前移，始终移除同一位置
                    itemContainer.removeViewAt(targetRowCount);
                }
            }

            for (int i = 0; i < targetRowCount; i++) {
                final PlayerRow playerRow = (PlayerRow) itemContainer.getChildAt(i);
                // 数据绑定
                playerRow.bind(i);
            }
        }

        /**
         * One player entry. The three stat lists hold five slots in matching order, so slot i of
         * statRows, statNames and statValues belong together.
         */
        public class PlayerRow extends RelativeLayout {
            public Context context;
            public int index;

            // 球队队标
            public YSNetImageView teamLogo;
            // 球员姓名
            public TextView athleteName;
            // 球员照片
            public YSNetImageView athleteLogo;
            // 球员各项
            public final ArrayList<RelativeLayout> statRows = new ArrayList<>();
            public final ArrayList<TextView> statNames = new ArrayList<>();
            public final ArrayList<TextView> statValues = new ArrayList<>();

            public PlayerRow(Context context) {
                super(context);
                initViews(context);
            }

            public final void initViews(Context context) {
                this.context = context;
                View rootView = LayoutInflater.from(context).inflate(R.layout.q1, this);
                teamLogo = rootView.findViewById(R.id.u4);
                athleteName = rootView.findViewById(R.id.m2);
                athleteLogo = rootView.findViewById(R.id.l2);
                // 0~4
                statRows.add(rootView.findViewById(R.id.g2));
                statRows.add(rootView.findViewById(R.id.h2));
                statRows.add(rootView.findViewById(R.id.i2));
                statRows.add(rootView.findViewById(R.id.j2));
                statRows.add(rootView.findViewById(R.id.k2));
                // 0~4
                statNames.add(rootView.findViewById(R.id.t5));
                statNames.add(rootView.findViewById(R.id.v5));
                statNames.add(rootView.findViewById(R.id.x5));
                statNames.add(rootView.findViewById(R.id.y5));
                statNames.add(rootView.findViewById(R.id.z5));
                // 0~4
                statValues.add(rootView.findViewById(R.id.Q));
                statValues.add(rootView.findViewById(R.id.R));
                statValues.add(rootView.findViewById(R.id.S));
                statValues.add(rootView.findViewById(R.id.T));
                statValues.add(rootView.findViewById(R.id.U));
            }

            /**
             * Reads entry index of the outer items array; missing strings become empty.
             */
            public void bind(int index) {
                this.index = index;
                final JSONObject dataObject = items.optJSONObject(index);

                teamLogo.loadImage(dataObject.optString("teamLogo", ""));
                athleteName.setText(dataObject.optString("athleteName", ""));
                athleteLogo.loadAvatar(dataObject.optString("athleteLogo", ""));

                final JSONArray statsArray = dataObject.optJSONArray("stats");
                final int statCount = statsArray != null ? statsArray.length() : 0;
                final int statRowCount = statRows.size();

                // Stat entries beyond five are ignored, and unused slots are set GONE so their
                // space collapses; two stats show slots 0 and 1 and hide 2 to 4. Shown slots are
                // set VISIBLE again because a reused row may have hidden them earlier.
                for (int i = 0; i < statRowCount; i++) {
                    final TextView statName = statNames.get(i);
                    final TextView statValue = statValues.get(i);
                    final View statRow = statRows.get(i);
                    if (i < statCount) {
                        statRow.setVisibility(View.VISIBLE);
                        final JSONObject statObject = statsArray.optJSONObject(i);
                        statName.setText(statObject.optString("name", ""));
                        statValue.setText(statObject.optString("value", ""));
                    } else {
                        statRow.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}

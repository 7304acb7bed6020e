/*
 * Shows a score table: up to five header cells and one row per entry of "scores", each row with a
 * team logo, name and up to five score cells. setData fills the headers, stores the array in a
 * shared field and lets ScoreRowBinder grow, trim and rebind ScoreRow children to match. Unused
 * header and score cells are set GONE rather than blanked, so the table narrows to the number of
 * columns supplied.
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
 * 比分记录View
 */

public class MatchSummaryScoringView extends RelativeLayout {
    public View rootView;

    public LinearLayout itemContainer;
    public Context context;

    /**
     * Read by ScoreRow.bind by index at bind time, so it is set before refresh runs.
     */
    public JSONArray scores;
    public ScoreRowBinder binder;

    public final ArrayList<TextView> headTexts = new ArrayList<>();

    public MatchSummaryScoringView(Context context) {
        super(context);
        bindViews(context);
    }

    public MatchSummaryScoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public MatchSummaryScoringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    /**
     * Five header views in column order, matching the five score cells that each ScoreRow
     * collects.
     */
    public final void bindViews(Context context) {
        // 页面
        rootView = LayoutInflater.from(context).inflate(R.layout.w1, this);

        this.context = context;
        // 父容器
        itemContainer = rootView.findViewById(R.id.I);

        headTexts.add(rootView.findViewById(R.id.t5));
        headTexts.add(rootView.findViewById(R.id.v5));
        headTexts.add(rootView.findViewById(R.id.x5));
        headTexts.add(rootView.findViewById(R.id.y5));
        headTexts.add(rootView.findViewById(R.id.z5));

        binder = new ScoreRowBinder();
    }

    /**
     * A null object changes nothing; exceptions are printed, keeping whatever was written before
     * the failure.
     */
    public void setData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            final JSONArray headArray = jsonObject.optJSONArray("heads");
            final int headCount = headArray != null ? headArray.length() : 0;
            final int headTextCount = headTexts.size();
            for (int i = 0; i < headTextCount; i++) {
                final TextView headTextView = headTexts.get(i);
                // With three heads, cells 0 to 2 are shown and cells 3 and 4 collapse; shown cells
                // are made VISIBLE again because an earlier call may have hidden them.
                if (i < headCount) {
                    headTextView.setText(headArray.getString(i));
                    headTextView.setVisibility(VISIBLE);
                } else {
                    headTextView.setVisibility(GONE);
                }
            }

            scores = jsonObject.optJSONArray("scores");
            binder.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ScoreRowBinder {

        /**
         * Matches the child count to the score entries by removing from the end or appending new
         * rows, then rebinds all of them; every child must be a ScoreRow for the cast to succeed.
         */
        public void refresh() {
            final int targetRowCount = scores != null ? scores.length() : 0;
            final int currentRowCount = itemContainer.getChildCount();

            if (currentRowCount < targetRowCount) {
                for (int i = currentRowCount; i < targetRowCount; i++) {
                    final ScoreRow itemRow = new ScoreRow(context);
                    itemContainer.addView(itemRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (currentRowCount > targetRowCount) {
                for (int i = targetRowCount; i < currentRowCount; i++) {
                    // 后面的子项前移，始终移除同一位置
                    itemContainer.removeViewAt(targetRowCount);
                }
            }

            for (int i = 0; i < targetRowCount; i++) {
                final ScoreRow itemRow = (ScoreRow) itemContainer.getChildAt(i);
                itemRow.bind(i);
            }
        }

        public class ScoreRow extends RelativeLayout {
            public Context context;

            public int index;

            public YSNetImageView teamLogo;
            public TextView teamName;
            public final ArrayList<TextView> scoreTexts = new ArrayList<>();

            public ScoreRow(Context context) {
                super(context);
                initViews(context);
            }

            public final void initViews(Context context) {
                this.context = context;
                // 项模板
                View rootView = LayoutInflater.from(context).inflate(R.layout.x1, this);
                // 获取控件引用
                teamLogo = rootView.findViewById(R.id.u4);
                teamName = rootView.findViewById(R.id.w4);

                scoreTexts.add(rootView.findViewById(R.id.t5));
                scoreTexts.add(rootView.findViewById(R.id.v5));
                scoreTexts.add(rootView.findViewById(R.id.x5));
                scoreTexts.add(rootView.findViewById(R.id.y5));
                scoreTexts.add(rootView.findViewById(R.id.z5));
            }

            /**
             * Reads entry index of the outer scores array; a missing team name shows as empty
             * text.
             */
            public void bind(int index) {
                // 数据索引
                this.index = index;
                // 主、客
                final JSONObject dataObject = scores.optJSONObject(index);
                // 队徽
                teamLogo.loadImage(dataObject.optString("teamLogo", ""));
                // 队名
                teamName.setText(dataObject.optString("teamName", ""));

                // ---------------------------------------------------
                // 得分

                final JSONArray scoreArray = dataObject.optJSONArray("score");
                final int scoreCount = scoreArray != null ? scoreArray.length() : 0;
                final int scoreTextCount = scoreTexts.size();

                for (int i = 0; i < scoreTextCount; i++) {
                    final TextView scoreTextView = scoreTexts.get(i);

                    // Each score goes through optLong, so a non-numeric entry displays "0" and a
                    // fractional number loses its fraction, with 2.7 showing "2"; score entries
                    // past five are ignored.
                    if (i < scoreCount) {
                        scoreTextView.setVisibility(VISIBLE);
                        scoreTextView.setText(String.valueOf(scoreArray.optLong(i)));
                    } else {
                        scoreTextView.setVisibility(GONE);
                    }
                }
            }
        }
    }
}

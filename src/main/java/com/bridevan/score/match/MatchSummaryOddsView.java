/*
 * Shows an odds comparison: three header cells and one row per entry of "teamBestOdds", each row
 * with a team logo, name and three odds columns. setData fills the headers, stores the array in a
 * shared field and lets RowBinder add, trim and rebind OddsRow children to match it. Each column
 * formats a price and optional point according to the app-wide odds format, shows a bookmaker logo
 * and a win marker, and forwards taps to the bet click listener.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;

import config.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Logger;

/**
 * 焦点对比-赔率对比
 */

public class MatchSummaryOddsView extends RelativeLayout {
    /**
     * Read when a column is tapped rather than when it is bound, so setting it after setData still
     * takes effect; it must be set before any column can be tapped, as the handler calls it
     * directly.
     */
    public MatchPredictionFragment.BetClickListener betClickListener = null;
    public View rootView;

    public LinearLayout itemContainer;
    public Context context;

    /**
     * Read by OddsRow.bind by index at bind time, so it is assigned before refresh runs.
     */
    public JSONArray bestOdds;
    public RowBinder binder;

    public final ArrayList<TextView> headTexts = new ArrayList<>();

    public MatchSummaryOddsView(Context context) {
        super(context);
        bindViews(context);
    }

    public MatchSummaryOddsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public MatchSummaryOddsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    /**
     * Runs once per constructor; the three header views are collected in column order, matching
     * the order of priceTexts, pointTexts and bookmakerLogos in each row.
     */
    public final void bindViews(Context context) {
        // 页面
        rootView = LayoutInflater.from(context).inflate(R.layout.u1, this);

        this.context = context;
        // 父容器
        itemContainer = rootView.findViewById(R.id.I);

        headTexts.add(rootView.findViewById(R.id.t5));
        headTexts.add(rootView.findViewById(R.id.v5));
        headTexts.add(rootView.findViewById(R.id.x5));

        binder = new RowBinder();
    }

    public void setBetClickListener(MatchPredictionFragment.BetClickListener l) {
        betClickListener = l;
    }

    /**
     * A null object changes nothing. Header entries past three are ignored and missing ones blank
     * their cell; exceptions are logged via Logger.error, keeping whatever was written before the
     * failure.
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
                if (i < headCount) {
                    headTextView.setText(headArray.getString(i));
                } else {
                    headTextView.setText("");
                }
            }
            bestOdds = jsonObject.optJSONArray("teamBestOdds");
            binder.refresh();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public class RowBinder {

        /**
         * Grows or shrinks the container to the entry count, then rebinds every child; each child
         * is cast to OddsRow, so the container must hold nothing else.
         */
        public void refresh() {
            final int targetRowCount = bestOdds != null ? bestOdds.length() : 0;
            final int currentRowCount = itemContainer.getChildCount();

            if (currentRowCount < targetRowCount) {
                for (int i = currentRowCount; i < targetRowCount; i++) {
                    final OddsRow itemRow = new OddsRow(context);
                    itemContainer.addView(itemRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (currentRowCount > targetRowCount) {
                for (int i = targetRowCount; i < currentRowCount; i++) {
                    // 后面的子项前移，始终移除同一位置
                    itemContainer.removeViewAt(targetRowCount);
                }
            }

            for (int i = 0; i < targetRowCount; i++) {
                final OddsRow itemRow = (OddsRow) itemContainer.getChildAt(i);
                itemRow.bind(i);
            }
        }

        public class OddsRow extends RelativeLayout {
            public Context context;
            public int index;

            public YSNetImageView teamLogo;
            public TextView teamName;
            public final ArrayList<TextView> priceTexts = new ArrayList<>();
            public final ArrayList<TextView> pointTexts = new ArrayList<>();
            public final ArrayList<YSNetImageView> bookmakerLogos = new ArrayList<>();
            public final ArrayList<ImageView> winIcons = new ArrayList<>();

            public OddsRow(Context context) {
                super(context);
                initViews(context);
            }

            public final void initViews(Context context) {
                this.context = context;
                // 项模板
                View rootView = LayoutInflater.from(context).inflate(R.layout.v1, this);
                // 获取控件引用
                teamLogo = rootView.findViewById(R.id.u4);
                teamName = rootView.findViewById(R.id.w4);

                priceTexts.add(rootView.findViewById(R.id.t5));
                priceTexts.add(rootView.findViewById(R.id.v5));
                priceTexts.add(rootView.findViewById(R.id.x5));

                pointTexts.add(rootView.findViewById(R.id.Q));
                pointTexts.add(rootView.findViewById(R.id.R));
                pointTexts.add(rootView.findViewById(R.id.S));

                bookmakerLogos.add(rootView.findViewById(R.id.v0));
                bookmakerLogos.add(rootView.findViewById(R.id.w0));
                bookmakerLogos.add(rootView.findViewById(R.id.x0));

                winIcons.add(rootView.findViewById(R.id.g6));
                winIcons.add(rootView.findViewById(R.id.h6));
                winIcons.add(rootView.findViewById(R.id.i6));
            }

            public void bind(int index) {
                // 数据索引
                this.index = index;
                // 主、客
                final JSONObject dataObject = bestOdds.optJSONObject(index);
                // 队徽
                teamLogo.loadImage(dataObject.optString("teamLogo", ""),R.drawable.v);
                // 队名
                teamName.setText(dataObject.optString("teamName", ""));

                // ---------------------------------------------------
                // 各类赔率

                final JSONArray priceArray = dataObject.optJSONArray("odds");
                final int priceCount = priceArray != null ? priceArray.length() : 0;
                final int priceTextCount = priceTexts.size();

                // Read from the global setting on each bind, so a changed format shows only after
                // a rebind. Integer style formats with %.0f, otherwise with two decimals: price
                // 1.857 shows "2" or "1.86".
                final boolean isIntegerStyle = AppConstants.oddsFormat.equals(AppConstants.integerOddsFormat);

                boolean logoVisible = false;
                for (int i = 0; i < priceTextCount; i++) {
                    final TextView priceTextView = priceTexts.get(i);
                    final TextView pointTextView = pointTexts.get(i);
                    final YSNetImageView bookmakerLogoImageView = bookmakerLogos.get(i);
                    final ImageView winLogoImageView = winIcons.get(i);

                    if (i < priceCount) {
                        final JSONObject oddsPriceObject = priceArray.optJSONObject(i);
                        double priceValue = oddsPriceObject.optDouble("price", 0);
                        String displayPrice = String.format(isIntegerStyle ? "%.0f" : "%.2f", priceValue);
                        String displayPoint = oddsPriceObject.optString("displayPoint", "");
                        // An explicit displayPoint string wins; otherwise a numeric point is
                        // formatted, and a point of 0 or a missing one yields no point at all.
                        if (TextUtils.isEmpty(displayPoint)) {
                            double pointValue = oddsPriceObject.optDouble("point", 0);
                            if (pointValue == 0) {
                                displayPoint = "";
                            } else {
                                displayPoint = String.format(isIntegerStyle ? "%.0f" : "%.2f", pointValue);
                            }
                        }

                        // Without a point, the price sits in the first text. With a point the two
                        // swap roles: point -0.5 and price 1.9 in decimal style show "-0.50" in
                        // priceTextView and "1.90" in pointTextView.
                        if (TextUtils.isEmpty(displayPoint)) {
                            priceTextView.setText(displayPrice);
                            pointTextView.setText("");
                        } else {
                            priceTextView.setText(displayPoint);
                            pointTextView.setText(displayPrice);
                        }
                        // Both texts of a column share one listener, which sends the fixed type
                        // "CUSTOM" with that entry's marketKey and name.
                        View.OnClickListener listener = new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                betClickListener.onBetClick("CUSTOM", oddsPriceObject.optString("marketKey", ""), oddsPriceObject.optString("name", ""));
                            }
                        };
                        priceTextView.setOnClickListener(listener);
                        pointTextView.setOnClickListener(listener);

                        // Only column 0 decides whether bookmaker logos show in this row. Later
                        // columns follow that decision whatever their own bookMarkerLogo holds, so
                        // a row whose first column lacks a logo hides the logo in every filled
                        // column.
                        if (i == 0) {
                            logoVisible = !TextUtils.isEmpty(oddsPriceObject.optString("bookMarkerLogo", ""));
                        }
                        if (logoVisible) {
                            bookmakerLogoImageView.setVisibility(VISIBLE);
                            bookmakerLogoImageView.loadImage(oddsPriceObject.optString("bookMarkerLogo", ""));
                        } else {
                            bookmakerLogoImageView.setVisibility(GONE);
                        }
                        if (oddsPriceObject.optInt("isWin", 0) != 0) {
                            winLogoImageView.setVisibility(VISIBLE);
                        } else {
                            // 占位，但不可见
                            winLogoImageView.setVisibility(INVISIBLE);
                        }
                    } else {
                        // 默认图
                        priceTextView.setText("");
                        pointTextView.setText("");
                        // An empty column keeps no listener from an earlier bind.
                        priceTextView.setOnClickListener(null);
                        pointTextView.setOnClickListener(null);
                        // Empty columns get drawable e in the bookmaker slot, and their win marker
                        // is set GONE rather than INVISIBLE, so it takes no space.
                        bookmakerLogoImageView.setImageResource(R.drawable.e);
                        winLogoImageView.setVisibility(GONE);
                    }
                }
            }
        }
    }
}

/*
 * Shows a two-side team comparison table: a title, five header cells, and for each of two sides a
 * rank, abbreviation, logo and three value cells. The constructors inflate the layout and collect
 * the cell views in a fixed order. setData then copies a JSON object into them by position, with
 * index 0 of "rows" going to the first side and index 1 to the second. Header and value cells
 * without matching data are blanked, so a reused view shows no stale text in them.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Logger;

/**
 * 球队数据对比view
 */
public class MatchPredictionsTeamDataView extends RelativeLayout {
    /**
     * Because inflate is given this view as parent, it returns this same view, so lookups through
     * rootView search this view's own children.
     */
    public View rootView;

    // title
    public TextView titleText;
    // header
    public final ArrayList<TextView> headTexts = new ArrayList<>();

    // 对阵双方球队logo
    public YSNetImageView logo1Image;
    public YSNetImageView logo2Image;
    // 对阵双方球队放在榜第几位
    public TextView rank1Text;
    public TextView rank2Text;
    // 主队缩写
    public TextView abbr1Text;
    // 客队缩写
    public TextView abbr2Text;
    // 对阵双方数据
    public final ArrayList<TextView> values1Texts = new ArrayList<>();
    /**
     * Filled by the same loop index as values1Texts, whose size bounds that loop, so both lists
     * must hold the same number of cells.
     */
    public final ArrayList<TextView> values2Texts = new ArrayList<>();

    public MatchPredictionsTeamDataView(Context context) {
        super(context);
        bindViews(context);
    }

    public MatchPredictionsTeamDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public MatchPredictionsTeamDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    /**
     * Runs once from each constructor. The add order fixes the mapping: JSON index i of "heads"
     * lands in headTexts.get(i), and index i of a row's "values" lands in the i-th value cell of
     * that side.
     */
    public final void bindViews(Context context) {
        // 页面
        rootView = LayoutInflater.from(context).inflate(R.layout.m1, this);

        // 标题
        titleText = rootView.findViewById(R.id.D5);
        // 名次
        rank1Text = rootView.findViewById(R.id.d1);
        rank2Text = rootView.findViewById(R.id.c3);
        // 简称
        abbr1Text = rootView.findViewById(R.id.c1);
        abbr2Text = rootView.findViewById(R.id.b3);
        // logo
        logo1Image = rootView.findViewById(R.id.b1);
        logo2Image = rootView.findViewById(R.id.a3);

        // 头
        headTexts.add(rootView.findViewById(R.id.p4));
        headTexts.add(rootView.findViewById(R.id.q4));
        headTexts.add(rootView.findViewById(R.id.r4));
        headTexts.add(rootView.findViewById(R.id.s4));
        headTexts.add(rootView.findViewById(R.id.t4));

        // 单元格
        values1Texts.add(rootView.findViewById(R.id.f1));
        values1Texts.add(rootView.findViewById(R.id.g1));
        values1Texts.add(rootView.findViewById(R.id.h1));

        values2Texts.add(rootView.findViewById(R.id.e3));
        values2Texts.add(rootView.findViewById(R.id.f3));
        values2Texts.add(rootView.findViewById(R.id.g3));
    }

    /**
     * A null object leaves every cell as it was.
     */
    public void setData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            // title
            titleText.setText(jsonObject.optString("title", ""));

            // header
            final JSONArray headArray = jsonObject.optJSONArray("heads");
            // A missing "heads" array counts as zero entries, so all five header cells are
            // cleared. With ["A","B"], cells 0 and 1 show A and B and cells 2 to 4 become empty;
            // entries beyond five are ignored.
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

            // values
            JSONArray rowsArray = jsonObject.optJSONArray("rows");
            JSONArray valueArray1 = null;
            JSONArray valueArray2 = null;
            final int rowCount = rowsArray != null ? rowsArray.length() : 0;
            if (rowCount > 0) {
                // The first row fills the first side; a row without "rank" shows "0", and the logo
                // call gets the URL together with drawable v.
                final JSONObject rowObject0 = rowsArray.optJSONObject(0);
                // 排名
                rank1Text.setText(String.valueOf(rowObject0.optInt("rank", 0)));
                // 简称
                abbr1Text.setText(rowObject0.optString("teamAbbr", ""));
                // logo
                logo1Image.loadImage(rowObject0.optString("teamIcon", ""), R.drawable.v);
                // 单元值
                valueArray1 = rowObject0.optJSONArray("values");
            }
            // With only one row, the second side's rank, abbreviation and logo keep their earlier
            // contents, while its value cells below are blanked because valueArray2 stays null.
            if (rowCount > 1) {
                final JSONObject rowObject1 = rowsArray.optJSONObject(1);
                // 排名
                rank2Text.setText(String.valueOf(rowObject1.optInt("rank", 0)));
                // 简称
                abbr2Text.setText(rowObject1.optString("teamAbbr", ""));
                // logo
                logo2Image.loadImage(rowObject1.optString("teamIcon", ""), R.drawable.v);
                // 单元值
                valueArray2 = rowObject1.optJSONArray("values");
            }
            final int textValueCount = values1Texts.size();
            final int valueCount1 = valueArray1 != null ? valueArray1.length() : 0;
            final int valueCount2 = valueArray2 != null ? valueArray2.length() : 0;
            // Each side is filled independently: with three values for the first side and one for
            // the second, the first side shows all three and the second shows one value followed
            // by two blanks.
            for (int i = 0; i < textValueCount; i++) {
                // 主队
                final TextView value1TextView = values1Texts.get(i);
                if (i < valueCount1) {
                    value1TextView.setText(valueArray1.optString(i, ""));
                } else {
                    value1TextView.setText("");
                }
                // 客队
                final TextView value2TextView = values2Texts.get(i);
                if (i < valueCount2) {
                    value2TextView.setText(valueArray2.optString(i, ""));
                } else {
                    value2TextView.setText("");
                }
            }

        } catch (Exception e) {
            // Any exception is logged; cells already written in this call keep their new text and
            // later ones keep their old text.
            Logger.error(e);
        }
    }

}

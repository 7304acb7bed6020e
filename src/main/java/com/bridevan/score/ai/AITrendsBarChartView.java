/*
 * Draws a titled stacked bar chart from one JSON object with title, series, xAxis and yAxisTicks.
 * The first two series are paired by index into one stacked bar per index. The second value is
 * negated so it grows below zero, and the left axis labels show absolute values. When at least two
 * ticks are given, the y range comes from the tick step, with separate rounding for the upper and
 * lower halves. The chart is static because touch, drag and zoom are disabled once in initView.
 */
package com.bridevan.score.ai;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.bridevan.football.R;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AITrendsBarChartView extends RelativeLayout {
    public TextView titleView;
    public BarChart chart;

    /**
     * The object last drawn, compared by reference in setData.
     */
    public JSONObject data;

    public AITrendsBarChartView(Context context) {
        super(context);
        initView();
    }

    public AITrendsBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AITrendsBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor. It inflates the layout into this view and finds the title and
     * the chart. The empty Description hides the chart's default description text.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.y0, this, true);

        titleView = findViewById(R.id.D5);

        chart = findViewById(R.id.j);
        Description descriptionObj = new Description();
        descriptionObj.setText("");
        chart.setDescription(descriptionObj);
        chart.setTouchEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
    }

    /**
     * Example with step 10: max 23 gives (int)(2.3 + 2) = 4, so 40, and max 20 gives (int)(2 + 2)
     * = 4, so also 40. When step is below 2, max is only rounded up.
     */
    public int computeAxisMax(float max, int step) {
        if (step < 2) {
            return (int) Math.ceil(max);
        }
        // Leaves at least one extra step above the largest value
        return (int) (max / step + 1.0F + 1.0F) * step;
    }

    public void setData(JSONObject data) {
        // Same reference means the same chart, so a repeated bind redraws nothing.
        if (data == this.data) return;
        this.data = data;

        titleView.setText(data.optString("title", ""));

        ArrayList sets = new ArrayList<>();

        JSONArray series = this.data.optJSONArray("series");
        int count = series != null ? series.length() : 0;
        float v0Max = 0;
        float v1Max = 0;
        // With fewer than two series no data set is added, so the chart gets empty BarData and
        // only the axes and title change.
        if (count > 1) {
            ArrayList<BarEntry> values = new ArrayList<>();
            JSONObject s0Object = series.optJSONObject(0);
            JSONArray s0 = s0Object.optJSONArray("data");
            int count0 = s0 != null ? s0.length() : 0;

            JSONObject s1Object = series.optJSONObject(1);
            JSONArray s1 = s1Object.optJSONArray("data");
            int count1 = s1 != null ? s1.length() : 0;
            // Bars are built only up to the shorter array, and extra values of the longer series
            // are dropped.
            int minCount = Math.min(count0, count1);
            for (int i = 0; i < minCount; i++) {
                // Missing or non-numeric values count as 0.
                float v0 = (float) s0.optDouble(i, 0);
                float v1 = (float) s1.optDouble(i, 0);

                // The second series is drawn below the axis
                values.add(new BarEntry(i, new float[]{v0, -v1}));

                // The maxima start at 0 and are rounded up. For example, 3.2 counts as 4 when
                // sizing the axis.
                v0Max = Math.max(v0Max, (float) Math.ceil(v0));
                v1Max = Math.max(v1Max, (float) Math.ceil(v1));
            }
            BarDataSet set = new BarDataSet(values, "");
            set.setDrawIcons(true);
            // Colors follow stack order: the first is used for the upper segment and the second
            // for the lower one.
            set.setColors(getContext().getColor(R.color.k), Color.parseColor("#D49E61"));
            set.setStackLabels(new String[]{s0Object.optString("name", ""), s1Object.optString("name", "")});
            set.setDrawValues(false);

            sets.add(set);
        }

        BarData barData = new BarData(sets);
        chart.setData(barData);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps labels on whole bar indices, which IndexAxisValueFormatter maps
        // to entries of labels.
        xAxis.setGranularity(1);

        int textColor = getContext().getColor(R.color.n);
        xAxis.setAxisLineColor(getContext().getColor(R.color.g));
        xAxis.setTextColor(textColor);
        xAxis.setAxisLineWidth(2);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);

        ArrayList<String> labels = new ArrayList<>();
        JSONArray xAxisLabels = this.data.optJSONArray("xAxis");
        int xAxisCount = xAxisLabels != null ? xAxisLabels.length() : 0;
        for (int i = 0; i < xAxisCount; i++) {
            labels.add(xAxisLabels.optString(i));
        }
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        textColor = getContext().getColor(R.color.h);
        leftAxis.setTextColor(textColor);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(textColor);
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // The lower half holds negated values, so labels drop the sign. For example, -20
                // is shown as "20".
                return String.valueOf(Math.abs((int) value));
            }
        });

        JSONArray ticks = this.data.optJSONArray("yAxisTicks");
        int tickCount = ticks != null ? ticks.length() : 0;
        // With fewer than two ticks the axis keeps any range set by an earlier call, or the
        // chart's automatic range if none was set.
        if (tickCount > 1) {
            JSONObject tick0 = ticks.optJSONObject(0);
            JSONObject tick1 = ticks.optJSONObject(1);
            int firstTick = tick0.optInt("value", 0);
            int secondTick = tick1.optInt("value", 10);
            // Example: ticks 0 and 10 give step 10. With v0Max 23 the top is 40, and with v1Max 8
            // the bottom is -(int)(0.8 + 2) * 10 = -20.
            int step = secondTick - firstTick;
            leftAxis.setAxisMinimum(-computeAxisMax(v1Max, step));
            leftAxis.setAxisMaximum(computeAxisMax(v0Max, step));
            leftAxis.setGranularity(step);
        }

        Legend legend = chart.getLegend();
        legend.setDrawInside(false);
        legend.setTextColor(getContext().getColor(R.color.n));
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setForm(Legend.LegendForm.LINE);
        legend.setFormLineWidth(2f);
        legend.setFormLineDashEffect(null);
        legend.setFormSize(25f);

        // Redraws the chart with the new data and axis settings.
        chart.invalidate();
    }
}

/*
 * Draws a titled line chart from one JSON object with title, series, xAxis and yAxisTicks. Each
 * series becomes one line over point indices, and its name is used as the legend label. A series
 * named "roi" in any case gets a fill under its line. When at least two ticks are given, the y
 * axis starts at the first tick and ends at the largest value rounded up to the tick step. The
 * legend is shown only when two or more lines exist.
 */
package com.bridevan.score.ai;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.bridevan.football.R;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AITrendsLineChartView extends RelativeLayout {
    public TextView titleView;
    public LineChart chart;

    /**
     * The object last drawn, compared by reference in setData.
     */
    public JSONObject data;

    public AITrendsLineChartView(Context context) {
        super(context);
        initView();
    }

    public AITrendsLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AITrendsLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor. It inflates the layout into this view, finds the title and
     * the chart, and turns off touch, drag and zoom so the chart is static.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.A0, this, true);

        titleView = findViewById(R.id.D5);

        chart = findViewById(R.id.j1);
        Description descriptionObj = new Description();
        descriptionObj.setText("");
        chart.setDescription(descriptionObj);
        chart.setTouchEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
    }

    /**
     * Example with step 10: max 37 gives r 3.7, which is bumped and truncated to 4, so 40. Max 40
     * gives r exactly 4, so it stays 40. When step is below 2, max is only rounded up.
     */
    public int computeAxisMax(float max, int step) {
        if (step < 2) {
            return (int) Math.ceil(max);
        }
        // Rounds max up to the next multiple of step
        double r = max / step;
        if ((int) r != r) {
            r += 1;
        }
        return (int) r * step;
    }

    public void setData(JSONObject data) {
        // Same reference means the same chart, so a repeated bind redraws nothing.
        if (data == this.data) return;
        this.data = data;

        titleView.setText(data.optString("title", ""));

        ArrayList sets = new ArrayList<>();
        // Starts at 0, so series that hold only negative values give a maximum of 0.
        float valueMaxAll = 0;

        JSONArray series = this.data.optJSONArray("series");
        int count = series != null ? series.length() : 0;
        // Each series becomes one data set, with the point's index as x and missing values as 0.
        for (int i = 0; i < count; i++) {
            ArrayList<Entry> values = new ArrayList<>();
            JSONObject sObject = series.optJSONObject(i);
            JSONArray s = sObject.optJSONArray("data");
            int pointCount = s != null ? s.length() : 0;
            for (int j = 0; j < pointCount; j++) {
                float v = (float) s.optDouble(j, 0);
                values.add(new Entry(j, v));
                valueMaxAll = Math.max(valueMaxAll, v);
            }
            String label = sObject.optString("name", "");
            LineDataSet set = new LineDataSet(values, label);
            int color = getContext().getColor(R.color.k);
            // Only the second series gets the parsed color. The first and any third or later
            // series share the resource color.
            if (i == 1) {
                color = Color.parseColor("#D49E61");
            }
            set.setColor(color);
            set.setLineWidth(2f);
            set.setDrawValues(false);

            set.setCircleColor(color);
            set.setCircleRadius(1f);
            set.setDrawCircles(true);
            set.setDrawCircleHole(false);

                set.setMode(LineDataSet.Mode.LINEAR);
                // Locale.ENGLISH keeps the lower-casing independent of the device locale, so "ROI"
                // or "Roi" also match.
                if (label.toLowerCase(Locale.ENGLISH).equals("roi")) {
                set.setDrawFilled(true);
                set.setFillColor(Color.parseColor("#7F16A05B"));
            }

            sets.add(set);
        }

        LineData lineData = new LineData(sets);
        chart.setData(lineData);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);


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
                // The value is truncated before "%" is added. For example, 37.8 is shown as "37%".
                return (int) value + "%";
            }
        });

        JSONArray ticks = this.data.optJSONArray("yAxisTicks");
        int tickCount = ticks != null ? ticks.length() : 0;
        if (tickCount > 1) {
            JSONObject tick0 = ticks.optJSONObject(0);
            JSONObject tick1 = ticks.optJSONObject(1);
            int firstTick = tick0.optInt("value", 0);
            int secondTick = tick1.optInt("value", 10);
            int step = secondTick - firstTick;
            // Example: ticks 0 and 20 with a largest value of 37 give an axis from 0 to 40,
            // because 37 / 20 = 1.85 is rounded up to 2.
            leftAxis.setAxisMinimum(firstTick);
            leftAxis.setAxisMaximum(computeAxisMax(valueMaxAll, step));
            leftAxis.setGranularity(step);
        }

        Legend legend = chart.getLegend();
        legend.setDrawInside(false);
        // The legend shows, styled and placed, only when at least two series exist.
        if (sets.size() < 2) {
            legend.setEnabled(false);
        } else {
            legend.setEnabled(true);
            legend.setTextColor(getContext().getColor(R.color.n));
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setForm(Legend.LegendForm.LINE);
            legend.setFormLineWidth(2f);
            legend.setFormLineDashEffect(null);
            legend.setFormSize(25f);
        }

        // Redraws the chart with the new data, axes and legend state.
        chart.invalidate();
    }
}

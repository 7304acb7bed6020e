// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1.0): only the members this app
// calls, under the library's names. Not the library itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars centred on their x value. A stacked bar piles its positive values up from 0 and its
 * negative values down from 0, the i-th value in the set's i-th colour.
 */
public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getXPadding() {
        return 0.5f;
    }

    /**
     * A stacked set gives one legend row per stack label.
     */
    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        // Only the stack labels get rows, and there is no row for the set's own label.
        // MPAndroidChart's legend also adds the set label after the stack rows.
        for (BarDataSet set : mData.getDataSets()) {
            String[] stackLabels = set.getStackLabels();
            if (set.isStacked() && stackLabels != null) {
                for (int i = 0; i < stackLabels.length; i++) {
                    labels.add(stackLabels[i]);
                    colors.add(set.getColor(i));
                }
            } else if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Only filled bar rectangles are painted here. MPAndroidChart's bar renderer also draws
        // values, shadows and highlights when those are enabled.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float halfWidth = mData.getBarWidth() / 2f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = toPixelX(e.getX() - halfWidth);
                float right = toPixelX(e.getX() + halfWidth);
                float[] vals = e.isStacked() ? e.getYVals() : new float[] {e.getY()};
                float positive = 0f;
                float negative = 0f;
                for (int k = 0; k < vals.length; k++) {
                    float from;
                    float to;
                    if (vals[k] >= 0f) {
                        from = positive;
                        positive += vals[k];
                        to = positive;
                    } else {
                        from = negative;
                        negative += vals[k];
                        to = negative;
                    }
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(left, Math.min(toPixelY(from), toPixelY(to)), right,
                            Math.max(toPixelY(from), toPixelY(to)), paint);
                }
            }
        }
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1.0): only the members this app
// calls, under the library's names. Not the library itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each data set as straight segments through its entries, with optional fill below and circles.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (LineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                } else {
                    line.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                // Filled down to the axis minimum, in the fill colour with the fill alpha.
                Path fill = new Path(line);
                // The fill always goes to the axis minimum; the library's default fill formatter
                // fills to 0 when the set crosses zero and to the axis maximum when it is all
                // negative.
                float baseY = toPixelY(mAxisLeft.getAxisMinimum());
                fill.lineTo(toPixelX(set.getEntryForIndex(count - 1).getX()), baseY);
                fill.lineTo(toPixelX(set.getEntryForIndex(0).getX()), baseY);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor((set.getFillAlpha() << 24) | (set.getFillColor() & 0xFFFFFF));
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                float radius = dp(set.getCircleRadius());
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = toPixelX(e.getX());
                    float y = toPixelY(e.getY());
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        // The hole is always white and half the radius here; the library uses the
                        // set's hole colour and hole radius.
                        canvas.drawCircle(x, y, radius / 2f, paint);
                    }
                }
            }
        }
    }
}

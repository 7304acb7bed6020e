// Stand-in for MPAndroidChart (com.github.mikephil.charting, v3.1.0): only the members this app
// calls, under the library's names. Not the library itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the legend, the left and right y axes with grid lines, the x axis with its labels and the
 * description, and leaves the data to the subclass. Drag, scale and pinch settings are only kept.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<?>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoom = false;

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mContent = new RectF();
    /** The x range drawn, in x units. */
    protected float mXMin;
    protected float mXMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    /**
     * Half an x unit of room on each side; bar charts need it for the outer bars.
     */
    protected float getXPadding() {
        return 0f;
    }

    /**
     * Fills labels and colors with the legend rows, one per labelled data set by default.
     */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (DataSet<?> set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }

    protected abstract void drawData(Canvas canvas);

    protected float toPixelX(float x) {
        float range = mXMax - mXMin;
        if (range <= 0f) {
            return mContent.centerX();
        }
        return mContent.left + (x - mXMin) / range * mContent.width();
    }

    protected float toPixelY(float y) {
        // Every data set is placed by the left axis range here, even one meant for the right axis;
        // the library maps each set through the axis it depends on.
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        return mContent.bottom - (y - mAxisLeft.getAxisMinimum()) / range * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(dp(12));
            mPaint.setColor(0xFFF7BD33);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        List<String> legendLabels = new ArrayList<>();
        List<Integer> legendColors = new ArrayList<>();
        if (mLegend.isEnabled()) {
            collectLegend(legendLabels, legendColors);
        }
        float legendHeight = legendLabels.isEmpty() ? 0f : dp(mLegend.getTextSize()) * 2f;
        boolean legendTop = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;

        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        mXMin = mData.getXMin() - getXPadding();
        mXMax = mData.getXMax() + getXPadding();

        float[] yValues = axisValues(mAxisLeft);
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        mPaint.setTypeface(mAxisLeft.getTypeface());
        float yLabelWidth = 0f;
        if (mAxisLeft.isEnabled()) {
            for (float v : yValues) {
                yLabelWidth = Math.max(yLabelWidth, mPaint.measureText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft)));
            }
            yLabelWidth += dp(6);
        }
        float xLabelHeight = mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) * 2f : 0f;
        // Every position but TOP draws the labels below the content here; the library draws
        // BOTH_SIDED on both edges and the _INSIDE positions inside the content area.
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        // This only reserves room, as wide as the left labels; nothing of the right axis is drawn,
        // while the library draws its labels and line when it is enabled.
        float rightRoom = mAxisRight.isEnabled() ? yLabelWidth : dp(8);

        mContent.set(getPaddingLeft() + yLabelWidth,
                getPaddingTop() + dp(8) + (legendTop ? legendHeight : 0f) + (xBottom ? 0f : xLabelHeight),
                getWidth() - getPaddingRight() - rightRoom,
                getHeight() - getPaddingBottom() - dp(4) - (legendTop ? 0f : legendHeight) - (xBottom ? xLabelHeight : 0f));
        if (mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }

        // y grid lines and labels
        mPaint.setStrokeWidth(dp(0.5f));
        for (float v : yValues) {
            float y = toPixelY(v);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (mAxisLeft.isEnabled()) {
                mPaint.setColor(mAxisLeft.getTextColor());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft),
                        mContent.left - dp(4), y + mPaint.getTextSize() / 3f, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }

        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();

        if (mXAxis.isEnabled()) {
            drawXAxis(canvas, xBottom);
        }
        if (!legendLabels.isEmpty()) {
            drawLegend(canvas, legendLabels, legendColors, legendTop, legendHeight);
        }
        String description = mDescription.getText();
        if (mDescription.isEnabled() && description != null && !description.isEmpty()) {
            mPaint.setTextSize(dp(mDescription.getTextSize()));
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, mContent.right, mContent.bottom - dp(4), mPaint);
        }
    }

    /**
     * Label values from the axis minimum to its maximum, one granularity step apart, or about
     * five steps when the granularity is unset, not positive or would give over 20 labels.
     */
    private float[] axisValues(YAxis axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        float step = axis.getGranularity();
        if (!axis.isGranularityEnabled() || step <= 0f || (max - min) / step > 20f) {
            // The step is not rounded here; the library spreads its label count, 6 by default, and
            // rounds the interval to a significant figure.
            step = (max - min) / 5f;
        }
        float first = (float) Math.ceil(min / step) * step;
        int count = labelCount(first, max + step / 1000f, step);
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            result[i] = first + i * step;
        }
        return result;
    }

    /**
     * How many steps fit from first to last, both included; 0 for an empty or unusable range,
     * and at most 100.
     */
    private static int labelCount(float first, float last, float step) {
        if (!(step > 0f) || Float.isInfinite(step) || !(last >= first) || Float.isInfinite(last - first)) {
            return 0;
        }
        return (int) Math.min(100f, (float) Math.floor((last - first) / step) + 1f);
    }

    /**
     * No vertical grid lines are drawn, though the x axis enables them by default; the library
     * draws one at each x label.
     */
    private void drawXAxis(Canvas canvas, boolean bottom) {
        float lineY = bottom ? mContent.bottom : mContent.top;
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
        }
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextAlign(Paint.Align.CENTER);
        float step = mXAxis.isGranularityEnabled() && mXAxis.getGranularity() > 0f ? mXAxis.getGranularity() : 1f;
        float first = (float) Math.ceil(mData.getXMin() / step) * step;
        float last = mData.getXMax();
        // Labels are thinned out so that neighbours do not overlap.
        int count = labelCount(first, last, step);
        float widest = 0f;
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, mPaint.measureText(mXAxis.getValueFormatter().getAxisLabel(first + i * step, mXAxis)));
        }
        float stepPixels = Math.abs(toPixelX(first + step) - toPixelX(first));
        int skip = stepPixels > 0f ? (int) Math.ceil((widest + dp(4)) / stepPixels) : 1;
        float textY = bottom ? mContent.bottom + mPaint.getTextSize() * 1.4f : mContent.top - mPaint.getTextSize() * 0.6f;
        for (int i = 0; i < count; i += Math.max(1, skip)) {
            float x = first + i * step;
            canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(x, mXAxis), toPixelX(x), textY, mPaint);
        }
    }

    private void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors, boolean top, float height) {
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(mLegend.getFormSize());
        float gap = dp(6);
        float total = 0f;
        for (String label : labels) {
            total += formSize + gap / 2f + mPaint.measureText(label) + gap;
        }
        float x;
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = getWidth() - getPaddingRight() - total;
        } else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
            x = (getWidth() - total) / 2f;
        } else {
            x = getPaddingLeft();
        }
        float centerY = top ? getPaddingTop() + height / 2f : getHeight() - getPaddingBottom() - height / 2f;
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setColor(colors.get(i));
            Legend.LegendForm form = mLegend.getForm();
            if (form == Legend.LegendForm.LINE) {
                mPaint.setStrokeWidth(dp(mLegend.getFormLineWidth()));
                mPaint.setPathEffect(mLegend.getFormLineDashEffect());
                canvas.drawLine(x, centerY, x + formSize, centerY, mPaint);
                mPaint.setPathEffect(null);
            } else if (form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, mPaint);
            } else if (form != Legend.LegendForm.NONE && form != Legend.LegendForm.EMPTY) {
                canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mPaint);
            }
            x += formSize + gap / 2f;
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(labels.get(i), x, centerY + mPaint.getTextSize() / 3f, mPaint);
            x += mPaint.measureText(labels.get(i)) + gap;
        }
    }
}

/*
 * Draws football pitch markings on a green background in portrait orientation, with the goals at
 * the top and bottom edges. The view draws the border inset by 5dp, the halfway line, the centre
 * circle, the penalty arcs, and the penalty and goal areas at both ends. Lengths use units of
 * width/64 across and height/100 along the pitch, while radii and box depths use the larger of the
 * two.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import util.DensityUtils;

public class MatchFootBallFieldView extends RelativeLayout {
    Paint paint;
    int fieldColor;
    int lineColor;
    int padding;
    Context context;

    /**
     * Both constructors call this method; the padding is converted from 5dp to pixels and insets
     * every marking from the edges.
     */
    private void init(Context context) {
        this.context = context;
        fieldColor = Color.parseColor("#0D8040");
        lineColor = Color.parseColor("#63A681");
        setBackgroundColor(fieldColor);
        padding = DensityUtils.dpToPx(this.context, 5.0f);
        paint = new Paint();
    }

    public MatchFootBallFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchFootBallFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        // For example, a 320×500 px view gives xUnit 5 and yUnit 5, so multipleUnit is 5 and the
        // centre circle radius is 45.75 px.
        float xUnit = width / 64f;
        float yUnit = height / 100f;
        float multipleUnit = Math.max(xUnit, yUnit);
        // 绘制线条
        paint.setColor(lineColor);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        // 绘制矩形边框
        canvas.drawRect(new Rect(padding, padding, (int) (width - padding), (int) (height - padding)), paint);
        // 中心线
        canvas.drawLine(padding, height / 2, width - padding, height / 2, paint);
        // 中心圆
        canvas.drawCircle(width / 2, height / 2, 9.15f * multipleUnit, paint);
        // 罚球弧
        canvas.drawCircle(width / 2, padding + 11.0f * multipleUnit, 9.5f * multipleUnit, paint);
        canvas.drawCircle(width / 2, height - padding - 11.0f * multipleUnit, 9.5f * multipleUnit, paint);

        paint.setColor(fieldColor);
        paint.setStyle(Paint.Style.FILL);

        // 绘制禁区，先填充底色遮住罚球弧，再描边
        int blockXUnit = (int) (15 * xUnit);
        Rect prohibitedAreaTop = new Rect(padding + blockXUnit, padding, (int) (width - padding - blockXUnit), (int) (padding + 16.5 * multipleUnit));
        canvas.drawRect(prohibitedAreaTop, paint);
        Rect prohibitedAreaBottom = new Rect(padding + blockXUnit, (int) (height - padding - 16.5 * multipleUnit), (int) (width - padding - blockXUnit), (int) (height - padding));
        canvas.drawRect(prohibitedAreaBottom, paint);
        // The paint is switched back to line colour and stroke so the boxes get an outline over
        // their fill.
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(prohibitedAreaTop, paint);
        canvas.drawRect(prohibitedAreaBottom, paint);

        // 小禁区
        int blockSmallXUnit = (int) (xUnit * 20.5);
        Rect prohibitedAreaTopSmall = new Rect(padding + blockSmallXUnit, padding, (int) (width - padding - blockSmallXUnit), (int) (padding + 5.5 * multipleUnit));
        Rect prohibitedAreaBottomSmall = new Rect(padding + blockSmallXUnit, (int) (height - padding - 5.5 * multipleUnit), (int) (width - padding - blockSmallXUnit), (int) (height - padding));
        canvas.drawRect(prohibitedAreaTopSmall, paint);
        canvas.drawRect(prohibitedAreaBottomSmall, paint);
    }
}

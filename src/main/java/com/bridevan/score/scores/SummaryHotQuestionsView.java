/*
 * Lays out question chips as TextViews in rows that wrap at the view's width, with a height of at
 * most two rows. setData grows or shrinks the chip list to match a JSON array, and sets each
 * chip's text and link tag. onMeasure records each chip's measured width and derives the row count
 * and height. onLayout places chips left to right using those recorded widths. A chip tap passes
 * its link string to the registered listener.
 */
package com.bridevan.score.scores;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.football.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DensityUtils;

/**
 * 热门问题标签的流式布局控件
 */
public class SummaryHotQuestionsView extends RelativeLayout {

    public interface OnQuestionClickListener {
        void onQuestionClick(String link);
    }

    private Context context;

    /**
     * onMeasure fills chipWidths in the same order as chipViews, and onLayout reads it by index.
     * Each layout pass therefore relies on a measure pass having run with the current chips.
     */
    private final ArrayList<TextView> chipViews = new ArrayList<>();
    private final ArrayList<Integer> chipWidths = new ArrayList<>();
    private int chipSpacing;  // 标签间距
    private int chipPaddingHorizontal;  // 标签内边距
    private int chipPaddingVertical;
    private int chipHeight; // 标签高度（可调整）

    public void setSummaryHotQuestionsViewListener(OnQuestionClickListener l){
        this.listener = l;
    }
    private OnQuestionClickListener listener = null;
    public SummaryHotQuestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SummaryHotQuestionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // 点击监听器（内部处理点击事件，并传递给外部）
    private final OnClickListener chipClickListener = view -> {
        // After setData every chip's tag is its link string. A click is dropped when there is no
        // tag or no listener.
        Object tag = view.getTag();
        if(tag != null){
            String link = tag.toString();
            if (listener != null) {
                listener.onQuestionClick(link);
            }
        }
    };

    /**
     * Converts spacing, horizontal padding and chip height from dp to pixels once, so they follow
     * the display density.
     */
    private void init(Context context) {
        this.context = context;
        // 初始化默认参数
        chipSpacing = DensityUtils.dpToPx(context, 5f);  // 标签间距
        chipPaddingHorizontal = DensityUtils.dpToPx(context, 10f);  // 标签内边距
        chipPaddingVertical = 0;
        chipHeight = DensityUtils.dpToPx(context, 24f);
    }

    /**
     * super.onLayout runs first, and the calls below then override each chip's position, measured
     * from this view's top-left corner. Take width 100, spacing 5, and chips 40 and 50 wide: the
     * second chip starts at x 45 and ends at 95, so it fits. A third chip 10 wide would start at
     * 100 and end at 110, so it wraps to x 0 one row down.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int currentX = 0;
        int currentY = 0;
        int count = chipViews.size();

        for (int i = 0; i < count; i++) {
            TextView chipView = chipViews.get(i);
            int childWidth = chipWidths.get(i);
            int childHeight = chipHeight;

            // 检查是否需要换行
            if (currentX + childWidth > width) {
                currentX = 0;
                currentY += childHeight + chipSpacing;
            }

            // 计算布局位置
            chipView.layout(currentX, currentY, currentX + childWidth, currentY + childHeight);

            currentX += childWidth + chipSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures the chips as RelativeLayout children, which makes
        // getMeasuredWidth valid below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;

        int totalWidth = 0;
        int rowCount = 1;
        int count = chipViews.size();
        // With no chips the view takes zero height, whatever the height spec says.
        if(count == 0){
            setMeasuredDimension(width, 0);
            return;
        }
        chipWidths.clear();

        for (int i = 0; i < count; i++) {
            TextView chipView = chipViews.get(i);
            // 获取标签的测量宽度
            int childWidth = chipView.getMeasuredWidth();
            chipWidths.add(childWidth);

            // 计算当前标签是否需要换行
            if (totalWidth + childWidth > width) {
                rowCount++;
                totalWidth = 0;
            }

            totalWidth += childWidth + chipSpacing;
        }

        // 设置控件高度（考虑行数和间距，最多两行）
        rowCount = Math.min(rowCount, 2);
        // At 24 dp chips and 5 dp spacing, one row is 24 dp and two rows are 53 dp. An exact spec
        // size acts as a minimum height.
        int finalHeight = rowCount * chipHeight + (rowCount - 1) * chipSpacing;
        setMeasuredDimension(width, Math.max(finalHeight, height));
    }

    /**
     * 设置标签数据
     */
    public void setData(JSONArray array) {
        int childCount = array != null ? array.length() : 0;
        int currentChipCount = chipViews.size();

        // 1. 动态调整子View数量
        if (currentChipCount < childCount) {
            // 需要添加更多View
            for (int i = currentChipCount; i < childCount; i++) {
                TextView chipView = new TextView(context);
                chipView.setBackgroundResource(R.drawable.b0);
                chipView.setPadding(chipPaddingHorizontal, chipPaddingVertical, chipPaddingHorizontal, chipPaddingVertical);
                chipView.setGravity(Gravity.CENTER);
                chipView.setTextSize(12);
                chipView.setTextColor(context.getColor(R.color.n));
                // This index tag is temporary; the update loop below replaces it with the link.
                chipView.setTag(i);
                chipView.setSingleLine();
                // 将View添加到容器
                addView(chipView, new LayoutParams(
                        LayoutParams.WRAP_CONTENT, this.chipHeight
                ));
                chipViews.add(chipView);

                // 设置点击事件
                chipView.setOnClickListener(chipClickListener);
            }
        } else if (currentChipCount > childCount) {
            // 需要移除多余View
            for (int i = currentChipCount - 1; i >= childCount; i--) {
                removeView(chipViews.get(i));
                chipViews.remove(i);
            }
        }

        // 2. 更新所有子View内容
        for (int i = 0; i < childCount; i++) {
            TextView chipView = chipViews.get(i);
            // Each element must be a JSON object. label and link default to empty strings when
            // absent.
            JSONObject data = array.optJSONObject(i);

            chipView.setText(data.optString("label", ""));
            chipView.setTag(data.optString("link", ""));
        }

        // 3. 请求重新布局
        requestLayout();
    }
}

/*
 * A TextView that renders markdown through MarkDownConfig at a chosen width and padding, and
 * reports its height after each layout that changes it. The width starts at the screen width and
 * the padding at 8 dp. setWidthAndPadding affects only later setMarkDownText calls, because each
 * render reads the current values.
 */
package com.bridevan.score.common.markdown;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import config.AppConstants;
import util.DensityUtils;
import markdown.MarkDownConfig;

public class MarkDownTextViewInChat extends AppCompatTextView {
    public int widthPx = AppConstants.screenWidth;
    public int paddingPx;
    /**
     * Starting at 0 means the first layout with a non-zero height fires onHeightChanged, while a
     * zero-height layout does not.
     */
    public int lastHeight = 0;
    public MarkDownTextViewInChatListener listener;

    public MarkDownTextViewInChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public MarkDownTextViewInChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        widthPx = AppConstants.screenWidth;
        paddingPx = DensityUtils.dpToPx(getContext(), 8.0F);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int newHeight = getHeight();
        if (lastHeight != newHeight) {
            lastHeight = newHeight;
            if (listener != null) {
                listener.onHeightChanged(newHeight);
            }
        }

    }

    public void setWidthAndPadding(int widthPx, int paddingPx) {
        this.widthPx = widthPx;
        this.paddingPx = paddingPx;
    }

    public void setMarkDownTextViewInChatListener(MarkDownTextViewInChatListener listener)
    {
        this.listener = listener;
    }
    public void setMarkDownText(String text)
    {
        // A new MarkDownConfig is created for every call, using the width and padding as they are
        // at that moment.
        MarkDownConfig.create(getContext(), widthPx, paddingPx).render(this, text);
    }

    public interface MarkDownTextViewInChatListener {
        void onRendered(MarkDownTextViewInChat markDownTextViewInChat);

        /**
         * 当前View的高度变化时调用这个函数。
         * @param newHeight 新的高度。
         */
        void onHeightChanged(int newHeight);
    }
}

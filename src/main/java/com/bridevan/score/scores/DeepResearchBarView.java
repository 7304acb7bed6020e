/*
 * Plays a repeating pulse on one image from an inflated layout. Each cycle is a 1 s fade-in, then
 * a 1 s fade-out to 0.1 alpha, then a 1 s pause at zero alpha before the set starts again. The
 * main-thread handler starts the animation when the view is attached and after each end. Detaching
 * removes the handler's pending messages, which stops the loop.
 */
package com.bridevan.score.scores;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridevan.football.R;

public class DeepResearchBarView extends RelativeLayout {

    private ImageView barImage;
    private AnimationSet fadeAnimation;

    public DeepResearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeepResearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.F0, this, true);
        barImage = findViewById(R.id.y3);
        // 初始化AnimationSet
        fadeAnimation = new AnimationSet(true);

        // 创建淡入动画
        final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000); // 1秒
        fadeAnimation.addAnimation(fadeIn);

        // 创建淡出动画，并设置启动延迟（在fadeIn完成后立刻开始）
        Animation fadeOut = new AlphaAnimation(1.0f, 0.1f);
        fadeOut.setDuration(1000); // 1秒
        // The offset equals the fade-in's duration, so within the set the fade-out runs from 1000
        // ms to 2000 ms.
        fadeOut.setStartOffset(1000); // 在fadeIn完成后开始
        fadeAnimation.addAnimation(fadeOut);

        // 设置动画集合的监听器
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 动画开始时，确保视图可见
                barImage.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束后隐藏视图，1秒后再次播放
                barImage.setAlpha(0.0f);
                // Zero alpha keeps the image hidden during the 1 s gap. onAnimationStart sets
                // alpha back to 1, so the animation's own alpha acts on a fully opaque view.
                handler.sendEmptyMessageDelayed(refreshWhat, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 重复时不做处理
            }
        });
    }

    final int refreshWhat = 1;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == refreshWhat){
                barImage.startAnimation(fadeAnimation);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the first cycle at once. Each later cycle is started from onAnimationEnd.
        handler.sendEmptyMessage(refreshWhat);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null clears every message and callback of this handler, so no scheduled restart
        // runs after detach.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a message banner inside a RelativeLayout: bind fills its image, text and link, and showIn
 * records the container and calls show, which adds the view and animates progress from 1 to 0.
 * When that entry ends, a delayed message on the main-thread handler calls dismiss 4.5 seconds
 * later, which animates progress back to 1 and removes the view. Both animations drive setProgress
 * and share the animationEnded and hideScheduled flags, so a repeated show restarts cleanly.
 */
package com.bridevan.score;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import util.DensityUtils;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.mine.account.LoginActivity;

import app.link.DeepLinkOpener;

import core.AppConfig;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class MessagePopView extends RelativeLayout {
    public TextView textView;
    /**
     * Offset in pixels at progress 1, converted from 80dp in initView, so it depends on screen
     * density.
     */
    public int scrollDistance;
    /**
     * True from an animation's end until the next one starts; setProgress ignores calls while it
     * is set, and it makes each end listener act once per run.
     */
    public boolean animationEnded = false;
    /**
     * Set when an entry finishes and its hide is posted, cleared when the exit removes the view;
     * show reads it to tell whether the view is already attached.
     */
    public boolean hideScheduled = false;
    public YSNetImageView image;
    public String link = "";
    public RelativeLayout container;
    // The entry or exit animation last started.
    public AnimatorSet animator;

    public final int hideWhat = 1;
    /**
     * Bound to the main looper so the delayed dismiss, which starts an animator and removes the
     * view, runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == hideWhat){
                dismiss();
            }
        }
    };

    /**
     * Every constructor calls initView, so child views and scrollDistance exist however the view
     * is created.
     */
    public MessagePopView(Context context) {
        super(context);
        initView();
    }

    public MessagePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessagePopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // attachToRoot is true, so the layout's children become children of this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_message_pop, this, true);
        image = view.findViewById(R.id.iv_message_image);
        textView = view.findViewById(R.id.tv_message_text);
        scrollDistance = DensityUtils.dpToPx(getContext(), 80.0F);
        image.setImageRoundedPixel(DensityUtils.dpToPx(getContext(), 4.0F));
        view.findViewById(R.id.layout_message).setOnClickListener(v -> {
            // Covers a null or empty link from bind; the tap then does nothing.
            if (TextUtils.isEmpty(link)){
                return;
            }
            Context context = getContext();
            // in-app links require a logged-in user
            if (!AppConfig.isLoggedIn && link.startsWith("ofootball://")){
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            DeepLinkOpener.open(context, link);
            // Reached only after the opener is called; the login branch returns first.
            AppConfig.hasOpenedLink = true;
        });
    }

    public final void dismiss(){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", 0, 1);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.play(objectAnimator);
        animator = animatorSet;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!animationEnded){
                    animationEnded = true;
                    hideScheduled = false;
                    // Guarded because dismiss can run on a view that showIn never attached.
                    if (container != null) container.removeView(MessagePopView.this);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationEnded = false;
            }
        });
        animatorSet.start();
    }

    public final void show(){
        // A running entry or exit animation is ended first, so its end listener settles the state:
        // an entry schedules its hide, an exit removes the view.
        if (animator != null) {
            animator.cancel();
        }
        if (hideScheduled) {
            // The view already has a parent here, so only the pending hide is dropped instead of
            // adding it again.
            handler.removeCallbacksAndMessages(null);
        }else{
            // Requires container to be set, as showIn does.
            container.addView(MessagePopView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", 1, 0);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.play(objectAnimator);
        animator = animatorSet;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animationEnded) return;
                animationEnded = true;
                hideScheduled = true;
                // For example, an entry started at 0 ms ends at 500 ms, the exit starts at 5000 ms
                // and the view is removed at 5500 ms.
                handler.sendEmptyMessageDelayed(hideWhat, 4500);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationEnded = false;
            }
        });
        animatorSet.start();
    }

    public void cancelDismiss(){
        // A null token removes every pending callback and message on this handler, including the
        // scheduled hide.
        handler.removeCallbacksAndMessages(null);
    }

    public void bind(String imageUrl, String text, String link){
        // TextUtils.isEmpty is true for null as well as an empty string, so either hides the
        // image.
        if (TextUtils.isEmpty(imageUrl)){
            image.setVisibility(GONE);
        }else{
            image.setVisibility(VISIBLE);
            image.loadImage(imageUrl);
        }
        this.link = link;
        textView.setText(text);
    }

    public void showIn(RelativeLayout container){
        this.container = container;
        show();
    }

    // Animation target: 0 is fully shown, 1 is scrolled up and faded out
    @Keep
    public void setProgress(float progress){
        // The listeners clear animationEnded when an animation starts and set it again when it
        // ends, so progress is applied only while an animation runs.
        if (animationEnded) return;
        // With scrollDistance 160 px, progress 0.5 gives scrollTo(0, -80).
        scrollTo(0, (int) (-scrollDistance * progress));
        // Fades 1.25 times faster than it moves, reaching 0 at progress 0.8; at 0.5 alpha is 1 -
        // 0.625 = 0.375.
        float alpha = 1 - progress * 1.25f;
        if (progress > 0.8){
            alpha = 0;
        }
        // Keeps alpha within 0 to 1 whatever progress is passed.
        if (alpha < 0) alpha = 0;
        else if (alpha > 1) alpha = 1;

        setAlpha(alpha);
    }
}

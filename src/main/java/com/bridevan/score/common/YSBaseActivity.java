/*
 * Sets up a shared base for screens: status bar look, background colours, window-inset padding and
 * one reusable custom toast. onCreate turns off light status bar icons on API 29 and above, or
 * paints the status bar with the background colour on older versions. initView looks up the root
 * and content views by id, so it must run after the layout holding them is set. On API 29 and
 * above it adds an insets listener that pads the root by the status bar height and the content by
 * the navigation bar height, stores the keyboard inset, and then calls the onInsetsApplied hook
 * that subclasses can override.
 */
package com.bridevan.score.common;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.framework.base.activity.BaseActivity;

import com.bridevan.football.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import colors.AppColors;

public class YSBaseActivity extends BaseActivity {
    public ViewGroup rootView;
    public ViewGroup contentView;

    /**
     * Pixel sizes refreshed on every insets dispatch. They stay 0 until the first dispatch and
     * below API 29.
     */
    public int statusBarHeight;
    public int navigationBarHeight;
    public int bottomInset;

    public Toast toast = null ;
    public TextView toastTextView = null ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        if (win != null) {
            if (isEdgeToEdge()) {
                // Passing false requests light status bar icons, which contrast with the app's
                // background.
                new WindowInsetsControllerCompat(win, win.getDecorView()).setAppearanceLightStatusBars(false);
            } else {
                win.setStatusBarColor(getColor(AppColors.background));
            }

        }

    }

    @Override
    public void initView() {
        super.initView();

        rootView = findViewById(R.id.i3);
        contentView = findViewById(R.id.I);
        // When the root is missing the error is logged, and the insets listener below is also
        // skipped because of its null check.
        if (rootView == null) {
            Log.e("Error", "Can't Find rootView");
        } else {
            rootView.setBackgroundColor(getColor(AppColors.background));
        }
        if (contentView != null) {
            contentView.setBackgroundColor(getColor(R.color.b));
        }
        // titleBar is inherited from BaseActivity.
        if (titleBar != null) {
            titleBar.setLeftButtonBackgroundResource(R.drawable.g0);
        }

        if (isEdgeToEdge() && rootView != null)
        {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
                int statusTypeMask = WindowInsetsCompat.Type.statusBars();
                // toPlatformInsets needs API 29, which isEdgeToEdge guarantees inside this
                // listener.
                statusBarHeight = insets.getInsets(statusTypeMask).toPlatformInsets().top;
                int navTypeMask = WindowInsetsCompat.Type.navigationBars();
                navigationBarHeight = insets.getInsets(navTypeMask).toPlatformInsets().bottom;
                // Only top padding is set here, so any left, right or bottom padding on the root
                // is reset to 0.
                rootView.setPadding(0, statusBarHeight, 0, 0);

                // The keyboard height is stored but not applied to a view here; subclasses can
                // read it in onInsetsApplied.
                bottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).toPlatformInsets().bottom;

                if (shouldApplyContentPadding() && contentView != null) {
                    // Keeps the content's existing left, top and right padding and replaces only
                    // the bottom.
                    contentView.setPadding(
                            contentView.getPaddingLeft(),
                            contentView.getPaddingTop(),
                            contentView.getPaddingRight(),
                            navigationBarHeight
                    );
                }

                onInsetsApplied();

                // Consuming the insets stops them from reaching child views, so the children do
                // not add the same padding again.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    public final boolean isEdgeToEdge() {
        // Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean shouldApplyContentPadding() {
        return true;
    }

    public void onInsetsApplied() {
        // default: do nothing
    }

    public void showToast(String title)
    {
        // The toast view is built once and reused. Later calls only change the text and show it
        // again.
        if (toast == null)
        {
            View v = getLayoutInflater().inflate(R.layout.u0, null);
            toastTextView =  v.findViewById(R.id.k5);
            toast = new Toast(this);
            toast.setView(v);
            // Anchored at the bottom and shifted 500 px upward.
            toast.setGravity(Gravity.BOTTOM, 0, 500);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toastTextView.setText(title);
        toast.show();
    }
}

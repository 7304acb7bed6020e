package cn.framework.base.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain title bar of BaseActivity: a back button that finishes the screen, and a title.
 */
public class TitleBar extends LinearLayout {
    public final Button backButton;
    public final TextView titleView;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        backButton = new Button(context);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> {
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        });
        addView(backButton);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF212121);
        titleView.setPadding(pad, 0, pad, 0);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftButtonBackgroundResource(int resId) {
        backButton.setBackgroundResource(resId);
    }
}

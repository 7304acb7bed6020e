/*
 * RelativeLayout that carries a string id and reports clicks through Analytics with that id.
 * setTjId stores null as an empty string, so getTjId and reportClick never see null. Nothing in
 * the layout calls reportClick on its own.
 */
package com.bridevan.tjpaul.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import analytics.Analytics;

/**
 * A layout tagged with the id of the item it shows, so clicks on it can be reported through
 * analytics.Analytics.
 */
public class TJLayout extends RelativeLayout {
    private String tjId = "";

    public TJLayout(Context context) {
        super(context);
    }

    public TJLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TJLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTjId(String tjId) {
        this.tjId = tjId == null ? "" : tjId;
    }

    public String getTjId() {
        return tjId;
    }

    public void reportClick() {
        Analytics.getInstance(getContext()).reportClick(tjId);
    }
}

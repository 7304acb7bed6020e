/*
 * Builds a RecyclerView in its constructor that spans the full width and wraps its height, with a
 * vertical LinearLayoutManager and a MarkwonAdapter. Each setMarkDownString call hands the text to
 * that adapter. The adapter's render configuration comes from a MarkDownConfig that is created
 * lazily on the first call and reused after that.
 */
package com.bridevan.score.common.markdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConstants;
import util.DensityUtils;

import com.bridevan.football.R;

import markdown.MarkDownConfig;

import io.noties.markwon.recycler.MarkwonAdapter;

/**
 * Renders a markdown string through a RecyclerView filled by MarkwonAdapter.
 */
public class MarkDownView extends RelativeLayout {
    public RecyclerView recyclerView ;
    public MarkwonAdapter adapter ;
    public MarkDownConfig renderer ;
    public MarkDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public MarkDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public final void setup()
    {
        // add RecyclerView
        recyclerView = new RecyclerView(getContext());
        RelativeLayout.LayoutParams rp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(recyclerView,rp);

        // add layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // add adapter
        adapter = MarkwonAdapter.builder(R.layout.f1, R.id.s5).build();
        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMarkDownString(String md)
    {
        // Sizes are computed on the first call only, and every later string uses the same
        // renderer.
        if (renderer == null) {
            Context context = getContext();

            // The render width is the screen width minus 30 dp, and the font size is 15 dp, both
            // converted to pixels.
            int widthPx = AppConstants.screenWidth - DensityUtils.dpToPx(context, 30.0F);
            int fontSize = DensityUtils.dpToPx(context, 15.0F);

            renderer = new MarkDownConfig(context, widthPx, DensityUtils.dpToPx(context, 1.0F), fontSize);
        }

        adapter.setMarkdown(renderer.createRenderConfig(), md);
        // setMarkdown replaces the adapter's blocks, and the full refresh makes every row rebind
        // to the new content.
        adapter.notifyDataSetChanged();
    }
}

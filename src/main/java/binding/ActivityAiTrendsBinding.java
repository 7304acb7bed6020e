package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.common.SegmentedView;

/**
 * View binding of R.layout.activity_ai_trends.
 */
public final class ActivityAiTrendsBinding {
    private final LinearLayout rootView;
    public final SegmentedView segmentedView;
    public final RecyclerView recyclerView;
    public final View loadingView;

    private ActivityAiTrendsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        segmentedView = rootView.findViewById(R.id.ai_trends_segmented_view);
        recyclerView = rootView.findViewById(R.id.ai_trends_recycler_view);
        loadingView = rootView.findViewById(R.id.ai_trends_loading_view);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiTrendsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiTrendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_ai_trends, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityAiTrendsBinding((LinearLayout) root);
    }
}

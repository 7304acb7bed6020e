/*
 * Inflates activity_upgrade and looks up its background, panel, content, list, two link and
 * loading views once. The layout root must be a RelativeLayout, since inflate casts it. The first
 * and second links are exposed as termsLink and privacyLink.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;

/**
 * View binding of R.layout.activity_upgrade.
 */
public final class UpgradeBinding {
    private final RelativeLayout rootView;
    public final View backgroundView;
    public final View panelView;
    public final View contentView;
    public final RecyclerView recyclerView;
    public final TextView termsLink;
    public final TextView privacyLink;
    public final View loadingView;

    private UpgradeBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        backgroundView = rootView.findViewById(R.id.upgrade_background_view);
        panelView = rootView.findViewById(R.id.upgrade_panel_view);
        contentView = rootView.findViewById(R.id.upgrade_content_view);
        recyclerView = rootView.findViewById(R.id.upgrade_recycler_view);
        termsLink = rootView.findViewById(R.id.upgrade_first_link);
        privacyLink = rootView.findViewById(R.id.upgrade_second_link);
        loadingView = rootView.findViewById(R.id.upgrade_loading_view);
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpgradeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpgradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                         boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_upgrade, parent, false);
        // attachToParent adds the view after inflation, so the inflater's own attach path is never
        // used and the returned root stays the layout's root.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
        return new UpgradeBinding((RelativeLayout) root);
    }
}

/*
 * Wraps the hot-bets layout and finds its loading view, refresh layout and list once, when the
 * binding is built. Both inflate methods inflate without attaching, and the three-argument form
 * adds the view to the parent afterwards only when asked and a parent is given. The one-argument
 * form returns a binding whose root has no parent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridevan.football.R;

/**
 * View binding over R.layout.activity_hot_bets (HotBetsActivity).
 */
public final class HotBetsBinding {
    public final View root;
    public final View loadingView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView recyclerView;

    private HotBetsBinding(View root) {
        this.root = root;
        this.loadingView = root.findViewById(R.id.hot_bets_loading);
        this.swipeRefreshLayout = root.findViewById(R.id.hot_bets_refresh);
        this.recyclerView = root.findViewById(R.id.hot_bets_recycler);
    }

    public static HotBetsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HotBetsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // while a given parent still supplies its layout params.
        View view = inflater.inflate(R.layout.activity_hot_bets, parent, false);
        // Attaching needs both the flag and a parent; otherwise the root stays detached.
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return new HotBetsBinding(view);
    }

    public View getRoot() {
        return root;
    }
}

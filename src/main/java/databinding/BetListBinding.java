/*
 * Inflates layout_bet_list and keeps its close button, list and loading view as final fields. The
 * inflater never attaches the view itself; when asked, the view is added to the parent afterwards,
 * so the root is always the inflated view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;

/**
 * View binding over R.layout.layout_bet_list (the event bets sheet of BetListSheet).
 */
public final class BetListBinding {
    public final View root;
    public final View closeButton;
    public final RecyclerView recyclerView;
    public final View loadingView;

    private BetListBinding(View root) {
        this.root = root;
        this.closeButton = root.findViewById(R.id.bet_list_close);
        this.recyclerView = root.findViewById(R.id.bet_list_recycler);
        this.loadingView = root.findViewById(R.id.bet_list_loading);
    }

    public static BetListBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout root's own layout parameters are not resolved against a
        // container.
        return inflate(inflater, null, false);
    }

    public static BetListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.layout_bet_list, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(view);
        }
        return new BetListBinding(view);
    }

    public View getRoot() {
        return root;
    }
}

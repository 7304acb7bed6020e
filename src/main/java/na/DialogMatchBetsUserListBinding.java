/*
 * Inflates R.layout.dialog_match_bets_user_list and keeps its close button and list. inflate
 * creates the view without attaching it, optionally adds it to the parent, and then looks up the
 * children once in the constructor.
 */
package na;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;

/**
 * View binding of R.layout.dialog_match_bets_user_list.
 */
public final class DialogMatchBetsUserListBinding {
    public final RelativeLayout rootView;
    public final ImageView closeButton;
    public final RecyclerView recyclerView;

    /**
     * The views are looked up once here, so later changes to the layout are not seen.
     */
    private DialogMatchBetsUserListBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.closeButton = rootView.findViewById(R.id.close_button);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static DialogMatchBetsUserListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false, so the root is returned instead of the parent; layout
        // params come from the parent when one is given.
        View root = inflater.inflate(R.layout.dialog_match_bets_user_list, parent, false);
        // A true flag needs a non-null parent, because the view is added to it here.
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast needs the layout's root view to be a RelativeLayout.
        return new DialogMatchBetsUserListBinding((RelativeLayout) root);
    }
}

/*
 * A host activity reads a JSON array string from the "title" extra and shows it in a bottom sheet,
 * finishing itself when the sheet is dismissed. The sheet parses the array, drops its last element
 * when there is more than one, caps the list height when more than eight rows remain, and lists
 * each bet with avatar, name, team, amount and time. When more than nineteen entries remain, a
 * trailing "more" row is appended.
 */
package com.bridevan.score.match;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.framework.common.imageloader.YSNetImageView;

import util.DensityUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;

import na.DialogMatchBetsUserListBinding;

import util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchBetsUserListActivity extends YSBaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Despite its key, this extra carries the bet list as JSON array text; a missing or empty
        // value shows a toast and closes the activity.
        String betListValue = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(betListValue)) {
            showToast("data is empty");
            finish();
            return;
        }
        MatchBetsUserListDialog bottomSheet = new MatchBetsUserListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", betListValue);
        bottomSheet.setArguments(bundle);
        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
    }

    /**
     * 投注人员列表
     */
    public static class MatchBetsUserListDialog extends BottomSheetDialogFragment {
        private DialogMatchBetsUserListBinding binding;
        /**
         * Stays null when the arguments are absent or empty, in which case the adapter reports
         * zero items.
         */
        private JSONArray betList;

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            binding = DialogMatchBetsUserListBinding.inflate(inflater, container, false);
            binding.closeButton.setOnClickListener(view -> dismiss());
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            try {
                int betListCount = 0;
                Bundle bundle = getArguments();
                if (bundle != null) {
                    String betListValue = bundle.getString("title", "");
                    if (!TextUtils.isEmpty(betListValue)) {
                        // A parse failure jumps to the catch block, so no adapter is set and the
                        // list stays empty.
                        betList = new JSONArray(betListValue);
                        betListCount = betList.length();
                        // The last array element is dropped whenever the array has more than one
                        // element. For example, 5 entries show 4 rows, while a single entry is
                        // kept.
                        if (betListCount > 1) {
                            betList.remove(betListCount - 1);
                            betListCount--;
                        }
                    }
                }
                // More than eight rows fixes the list height at 460dp; otherwise the layout's own
                // height is kept.
                if (betListCount > 8) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.recyclerView.getLayoutParams();
                    params.height = DensityUtils.dpToPx(getContext(), 460.0f);
                    binding.recyclerView.setLayoutParams(params);
                }
                binding.recyclerView.setAdapter(new BetListAdapter());
            } catch (Exception e) {
                Logger.log(e);
            }
            return binding.rootView;
        }

        /**
         * 更多条目
         */
        public class MoreViewHolder extends RecyclerView.ViewHolder {
            public MoreViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * 投注列表适配器
         */
        class BetListAdapter extends RecyclerView.Adapter {

            @Override
            public int getItemCount() {
                if (betList != null) {
                    int size = betList.length();
                    // One extra item is added only above nineteen entries. For example, 20 entries
                    // give 21 items, with position 20 as the "more" row; 19 entries give 19 items.
                    return size > 19 ? size + 1 : size;
                }
                return 0;
            }

            @Override
            public int getItemViewType(int position) {
                // Type 0 is a bet row and type 1 is the trailing "more" row, which lies past the
                // array's end.
                return position < betList.length() ? 0 : 1;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 0) {
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_bet_user, parent, false);
                    return new BetUserViewHolder(itemView);
                }
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_bet_more, parent, false);
                return new MoreViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The "more" row is static and has no data bound to it.
                if (getItemViewType(position) == 0) {
                    BetUserViewHolder betUserViewHolder = (BetUserViewHolder) holder;
                    betUserViewHolder.bind(betList.optJSONObject(position));
                }
            }

            /**
             * 投注人员
             */
            public class BetUserViewHolder extends RecyclerView.ViewHolder {
                private final YSNetImageView avatarView;
                private final TextView nameView;
                private final TextView betTeamView;
                private final TextView amountView;
                private final TextView timeView;

                public BetUserViewHolder(@NonNull View itemView) {
                    super(itemView);
                    avatarView = itemView.findViewById(R.id.user_icon);
                    nameView = itemView.findViewById(R.id.user_name);
                    betTeamView = itemView.findViewById(R.id.bet_team);
                    amountView = itemView.findViewById(R.id.bet_amount);
                    timeView = itemView.findViewById(R.id.bet_time);
                }

                /**
                 * Missing fields fall back to empty text, the default avatar or an amount of 0.
                 */
                public void bind(JSONObject bet) {
                    avatarView.loadImage(bet.optString("userIcon", ""), R.drawable.default_avatar);
                    nameView.setText(bet.optString("userName", ""));
                    betTeamView.setText(bet.optString("displayBetTeam", ""));
                    amountView.setText(String.valueOf(bet.optInt("betAmount", 0)));
                    timeView.setText(bet.optString("betTime", ""));
                }
            }
        }
    }

}

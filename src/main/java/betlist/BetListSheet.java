/*
 * Shows the bets for one event in a bottom sheet and loads them one page at a time. onCreateView
 * reads the event id and wires the list. onViewCreated starts page 1 when nothing is held yet. The
 * scroll listener asks for the next page once the list rests at its bottom and more pages are
 * expected. loadPage fetches on a network thread and posts the parsed rows to a main-thread
 * Handler, which appends them to the list shared with the adapter and notifies it. Dismissing the
 * sheet also finishes the host activity.
 */
package betlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import http.RequestParams;

import app.link.SignedHttpClient;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import databinding.BetListBinding;

import util.AppExecutors;
import util.Logger;

import model.Bet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BetListSheet extends BottomSheetDialogFragment {
    public BetListBinding binding;
    public BetListAdapter adapter;

    /**
     * The adapter holds this same list. In this class only the main-thread handler adds to it.
     */
    public final ArrayList<Bet> bets = new ArrayList<>();
    /**
     * Set before a request starts and cleared in the finally block. A loadPage call in between is
     * ignored, and a failed request still frees the next one.
     */
    public boolean loading;
    public boolean hasMore;
    public int page;
    /**
     * Stays empty unless the "id" argument is present. It is appended to the request path.
     */
    public String eventId = "";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only when nothing is held, so recreating the view with bets already in memory
        // doesn't fetch page 1 again.
        if (bets.isEmpty()) {
            loadPage(1);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity != null) {
            // Any dismissal, including the close button, ends the host activity too.
            activity.finish();
        }
    }

    public final void loadPage(int target) {
        if (loading) {
            return;
        }
        // Set before the request, so the scroll listener's page + 1 moves on even when this
        // request fails.
        page = target;
        loading = true;
        AppExecutors.getInstance().networkIO.execute(() -> {
            // The rows are handed to the main thread, which adds them where the list sees it.
            final ArrayList<Bet> loaded = new ArrayList<>();
            try {
                RequestParams params = new RequestParams();
                params.put("page", "" + target);
                String response = SignedHttpClient.getInstance().get("https://bets.example/api/bets/my/event/" + eventId, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONArray dataArray = new JSONObject(response).optJSONArray("data");
                    int length = dataArray != null ? dataArray.length() : 0;
                    for (int i = 0; i < length; i++) {
                        loaded.add(new Bet(dataArray.getJSONObject(i)));
                    }
                    // A page of more than four rows means more may follow. A shorter page stops
                    // the scroll listener from asking again, and an empty response leaves hasMore
                    // as it was.
                    hasMore = length > 4;
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // Runs on success and on failure, so the handler always gets a message, with an
                // empty list after an error, and always hides the loading view.
                loading = false;
                Message message = new Message();
                message.what = loadMessageCode;
                message.obj = loaded;
                handler.sendMessage(message);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getString("id", "");
        }
        binding = BetListBinding.inflate(inflater, container, false);
        binding.closeButton.setOnClickListener((view) -> dismiss());
        adapter = new BetListAdapter(getContext(), bets);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means the list can't move further down, so
                // its bottom is showing.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE &&
                        hasMore && !loading) {
                    loadPage(page + 1);
                }
            }
        });
        return binding.getRoot();
    }

    public final int loadMessageCode = 1;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == loadMessageCode) {
                binding.loadingView.setVisibility(View.GONE);
                int posStart = bets.size();
                bets.addAll((ArrayList<Bet>) msg.obj);
                // The footer spinner stays visible only while more pages are expected.
                adapter.setLoading(hasMore);
                // This count includes the footer row, which was there before. With 3 earlier bets
                // and 5 new ones, posStart is 3 and posEnd is 9, so the range starts at 3 and spans 5.
                int posEnd = adapter.getItemCount();
                if (posStart != 0 && posEnd < posStart) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(posStart, posEnd - 1 - posStart);
                }
                // The first page goes in above the footer, so the list is taken back to its top.
                if (posStart == 0) {
                    binding.recyclerView.scrollToPosition(0);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Drops queued load messages so none reaches handleMessage after the binding's view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}

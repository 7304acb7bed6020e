package reminders;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.reminder.ReminderActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.link.SignedHttpClient;
import base.BaseFragment;
import util.AppExecutors;
import util.Logger;

/**
 * A plain list of the matches the user set a reminder for, either the upcoming or the past ones.
 * A tap opens the match. The upcoming page asks ReminderActivity for the notification permission
 * once it has reminders to deliver.
 */
public class ReminderListFragment extends BaseFragment {

    public static class Item {
        public String eventId = "";
        public String title = "";
    }

    private static final String ARG_UPCOMING = "upcoming";

    private boolean upcoming = true;
    private ReminderActivity reminderActivity;
    private final ArrayList<Item> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private RecyclerView recyclerView;
    private boolean loading = false;

    public ReminderListFragment() {
    }

    public ReminderListFragment(boolean upcoming) {
        this.upcoming = upcoming;
        Bundle args = new Bundle();
        args.putBoolean(ARG_UPCOMING, upcoming);
        setArguments(args);
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    public void setReminderActivity(ReminderActivity activity) {
        this.reminderActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            upcoming = getArguments().getBoolean(ARG_UPCOMING, upcoming);
        }
        if (reminderActivity == null && upcoming && getActivity() instanceof ReminderActivity) {
            reminderActivity = (ReminderActivity) getActivity();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        AppExecutors.getInstance().network.execute(() -> {
            ArrayList<Item> list = new ArrayList<>();
            try {
                String content = SignedHttpClient.getInstance().get(
                        "https://api.scores.example/api/user/reminders?type=" + (upcoming ? "upcoming" : "past"), null);
                if (!TextUtils.isEmpty(content)) {
                    JSONArray array = new JSONObject(content).optJSONArray("data");
                    int count = array != null ? array.length() : 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.optJSONObject(i);
                        if (object == null) {
                            continue;
                        }
                        Item item = new Item();
                        item.eventId = object.optString("eventId", "");
                        item.title = object.optString("title", "");
                        list.add(item);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            RecyclerView view = recyclerView;
            if (view == null) {
                loading = false;
                return;
            }
            view.post(() -> {
                loading = false;
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                if (upcoming && !items.isEmpty() && reminderActivity != null) {
                    reminderActivity.requestNotificationPermission();
                }
            });
        });
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Item item = items.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
            holder.itemView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(item.eventId)) {
                    Intent intent = new Intent(context, MatchDetailActivity.class);
                    intent.putExtra("id", item.eventId);
                    launch(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
